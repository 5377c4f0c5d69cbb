/*
 * Reuses BaseConfirmationDialog's listener routing, but the dialog body is a two-line list over
 * mOptions instead of a message. A row tap passes its map as the value. Message and button-text
 * arguments are ignored here. setOptions must run before the dialog is created, since
 * onCreateDialog reads the list.
 */
package com.syvatro.ezdo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;

/**
 * Lists the device calendars, one row per option map ("text1" name, "text2" account). A tapped
 * row goes to the listener's onConfirm as the param; cancel goes to onCancel with null.
 */
@EFragment
public class CalendarsListDialog extends BaseConfirmationDialog {

    /**
     * Kept only in memory, not in the arguments, so a re-created dialog has no options unless they
     * are set again.
     */
    private List<Map<String, ?>> mOptions;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), getOptions(), android.R.layout.simple_list_item_2,
                new String[]{"text1", "text2"}, new int[]{android.R.id.text1, android.R.id.text2});
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titleId);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index in the same list the adapter shows; example: the third
                // row gives which 2 and that row's map.
                notifyConfirm(getOptions().get(which));
            }
        });
        // A fixed cancel text; negativeId is not consulted.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyCancel(param);
            }
        });
        return builder.create();
    }

    public List<Map<String, ?>> getOptions() {
        return mOptions;
    }

    public void setOptions(List<Map<String, ?>> options) {
        mOptions = options;
    }
}
