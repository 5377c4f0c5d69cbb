/*
 * Shows a plan's current state as a button: setPlan stores the plan, and bind asks PlanStateHelper
 * for a level id, then uses that one number three ways: as the level of the left compound
 * drawable, as an index into the plan_state string array and to pick a text color. Only the play,
 * stop and restart levels have a color; any other level throws AssertionError.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.widget.helper.PlanStateHelper;

import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.res.StringArrayRes;

@EView
public class PlanStateButton extends Button {

    private Plan mPlan;

    @StringArrayRes(R.array.plan_state)
    protected String[] mStateTexts;

    public PlanStateButton(Context context) {

        this(context, null);

    }

    public PlanStateButton(Context context, AttributeSet attrs) {

        // Passes planStateButtonStyle as the default style attribute, so a theme can style every
        // instance that has no explicit style of its own.
        this(context, attrs, R.attr.planStateButtonStyle);

    }

    public PlanStateButton(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

    }

    public Plan getPlan() {
        return mPlan;
    }

    public void setPlan(Plan plan) {

        mPlan = plan;

        bind();

    }

    private void bind() {

        int planLvlId = PlanStateHelper.getPlanLvlId(getPlan());

        PlanStateHelper.setImageLvl(getCompoundDrawables()[0], planLvlId);
        setText(getStateText(planLvlId));
        setTextColor(getStateColor(planLvlId));
    }

    private String[] getStateTexts() {

        return mStateTexts;

    }

    private String getStateText(int lvl) {

        String result;

        if (isInEditMode()) {

            result = "Demo";

        } else {

            final String[] stateTexts = getStateTexts();

            // The level is used directly as an array index, so it must lie within the plan_state
            // array; when the array is still null the button shows empty text.
            result = stateTexts != null ? stateTexts[lvl] : "";

        }

        return result;

    }

    private ColorStateList getStateColor(int lvl) {

        ColorStateList result;

        if (lvl == PlanStateHelper.LEVEL_PLAY) {

            result = getResources()
                .getColorStateList(R.color.button_play_start);

        } else
            if (lvl == PlanStateHelper.LEVEL_STOP) {

            result = getResources()
                .getColorStateList(R.color.button_play_stop);

        } else
                if (lvl == PlanStateHelper.LEVEL_RESTART) {

            result = getResources()
                .getColorStateList(R.color.button_play_start);

        } else {

            throw new AssertionError("Unknown level: " + lvl);

        }

        return result;

    }

    @Override
    public void setPressed(boolean pressed) {

        // Only a press that comes while the parent is pressed is skipped, so tapping the enclosing
        // row does not also draw this button pressed; releases always pass through.
        if (pressed
            && (getParent() instanceof View) && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);

    }
}
