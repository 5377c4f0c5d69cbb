// Stand-in for appcompat-v7's android.support.v7.widget.PopupMenu: hands each call on to
// android.widget.PopupMenu.
package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu {

    private final android.widget.PopupMenu popupMenu;

    public PopupMenu(Context context, View anchor) {
        // The menu comes from the framework popup here, whereas appcompat's PopupMenu builds and
        // shows its own menu popup.
        popupMenu = new android.widget.PopupMenu(context, anchor);
    }

    public Menu getMenu() {
        return popupMenu.getMenu();
    }

    public void inflate(int menuRes) {
        popupMenu.inflate(menuRes);
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        popupMenu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return listener.onMenuItemClick(item);
            }
        });
    }

    public void show() {
        popupMenu.show();
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }
}
