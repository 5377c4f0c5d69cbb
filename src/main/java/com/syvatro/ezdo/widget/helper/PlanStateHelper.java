/*
 * Maps a plan's state to a drawable level and applies that level to an image view's drawable, so
 * one drawable can show play, stop or restart. A null view, drawable or plan is skipped or falls
 * back to play.
 */
package com.syvatro.ezdo.widget.helper;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.syvatro.ezdo.model.Plan;

public class PlanStateHelper
{
	public final static int LEVEL_PLAY = 0;
	public final static int LEVEL_STOP = 1;
	public final static int LEVEL_ADD = 2;
	public final static int LEVEL_RESTART = 3;

	public static void setImageLvl(Drawable d, int lvl)
	{
		if (d != null)
			d.setLevel(lvl);
	}

	public static void setImageLvl(ImageView iv, int lvl)
	{
		if (iv != null)
			setImageLvl(iv.getDrawable(), lvl);
	}

	public static void setupState(ImageView stateImageView, Plan plan)
	{
		PlanStateHelper.setImageLvl(stateImageView, getPlanLvlId(plan));
	}

	/**
	 * A plan in progress gives stop, and a finished or stopped plan gives restart. Anything else,
	 * including a null plan, gives play; LEVEL_ADD is never returned.
	 */
	public static int getPlanLvlId(Plan p)
	{
		if (p != null)
		{
			if (p.isPlanInProgress())
				return LEVEL_STOP;
			else if (p.isFinished() || p.isStopped())
				return LEVEL_RESTART;
			else if (p.getUsersPlanId() == 0)
				return LEVEL_PLAY;
		}
		return LEVEL_PLAY;
	}
}
