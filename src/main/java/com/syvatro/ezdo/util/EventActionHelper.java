/*
 * Builds the popup menu for an event and routes the chosen item to a listener. openMenu inflates
 * the menu and makes items visible according to the event's state and its parent plan. It then
 * attaches a MenuClickListener holding the event and the listener set at that moment. Each handled
 * menu id maps to one EventActionListener method, and nothing happens when no listener was set.
 */
package com.syvatro.ezdo.util;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.joda.time.DateTime;

@EBean
public class EventActionHelper {

    /**
     * Read when a menu opens, so setting a new listener afterwards does not affect a menu already
     * shown.
     */
    private EventActionListener mListener;

    @RootContext
    protected Context mContext;

    /**
     * Items are only made visible here, never hidden; a null event shows no menu at all.
     */
    public void openMenu(Event event, View view) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);

        popupMenu.inflate(R.menu.event_item_menu);
        if (event != null) {
            // Finished events offer undone while the plan is not stopped, and comment only while
            // no user comment exists yet.
            if (isFinished(event)) {
                if (canUndone(event)) {
                    MenuItem undone = popupMenu.getMenu().findItem(R.id.undone);
                    if (undone != null) {
                        undone.setVisible(true);
                    }
                }
                if (TextUtils.isEmpty(event.getUserComment())) {
                    MenuItem comment = popupMenu.getMenu().findItem(R.id.comment);
                    if (comment != null) {
                        comment.setVisible(true);
                    }
                }

            } else {
                // Unfinished events get actions only while the parent plan is in progress: done
                // always, and move unless the date is fixed.
                if (canBeModified(event)) {
                    MenuItem done = popupMenu.getMenu().findItem(R.id.done);
                    if (done != null) {
                        done.setVisible(true);
                    }
                    if (canBeMoved(event)) {
                        MenuItem move = popupMenu.getMenu().findItem(R.id.move);
                        if (move != null) {
                            move.setVisible(true);
                        }
                    }

                    DateTime snoozedTo = event.getSnoozedTo();
                    // Dismiss and undismiss are offered only for an event snoozed into the future;
                    // the dismissed flag picks which one, so at most one of them appears.
                    if(snoozedTo != null && snoozedTo.isAfterNow()) {
                        if (event.isDismissed()) {
                            MenuItem undismiss = popupMenu.getMenu().findItem(R.id.undismiss);
                            if (undismiss != null) {
                                undismiss.setVisible(true);
                            }
                        } else {
                            MenuItem dismiss = popupMenu.getMenu().findItem(R.id.dismiss);
                            if (dismiss != null) {
                                dismiss.setVisible(true);
                            }
                        }
                    }
                }
            }

            popupMenu.setOnMenuItemClickListener(new MenuClickListener(event, getListener()));

            popupMenu.show();
        }
    }

    /**
     * False when the event or its parent plan is null, or when the plan is stopped.
     */
    public boolean canUndone(Event event) {
        Plan plan = getPlanFromEvent(event);
        return plan != null && !plan.isStopped();
    }

    public Context getContext() {
        return mContext;
    }

    public EventActionListener getListener() {
        return mListener;
    }

    public void setListener(EventActionListener listener) {
        mListener = listener;
    }

    private boolean canBeMoved(Event event) {
        return !event.hasFixedDate();
    }

    private boolean isFinished(Event event) {
        return event.isFinished();
    }

    private boolean canBeModified(Event event) {
        return getPlanFromEvent(event).isPlanInProgress();
    }

    private Plan getPlanFromEvent(Event event) {
        return event == null ? null : event.getParentPlan();
    }

    /**
     * Static, so it keeps only the event and listener it was given and holds no reference to the
     * helper.
     */
    private static class MenuClickListener implements PopupMenu.OnMenuItemClickListener {
        private final Event mEvent;
        private final EventActionListener mListener;

        MenuClickListener(Event event, EventActionListener listener) {
            mEvent = event;
            mListener = listener;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            final int itemId = menuItem.getItemId();
            final EventActionListener listener = mListener;

            // Ids not listed here are ignored; each case forwards only if a listener was set when
            // the menu opened.
            switch (itemId) {
                case R.id.move:
                    if (listener != null) {
                        listener.onMoveClicked(mEvent);
                    }
                    break;
                case R.id.dismiss:
                    if (listener != null) {
                        listener.onDismissClicked(mEvent);
                    }
                    break;
                case R.id.comment:
                    if (listener != null) {
                        listener.onCommentClicked(mEvent);
                    }
                    break;
                case R.id.done:
                    if (listener != null) {
                        listener.onDoneClicked(mEvent);
                    }
                    break;
                case R.id.undone:
                    if (listener != null) {
                        listener.onUndoneClicked(mEvent);
                    }
                    break;
                case R.id.undismiss:
                    if (listener != null) {
                        listener.onUndismissClicked(mEvent);
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * One method per menu item handled in MenuClickListener, each receiving the event the menu was
     * opened for.
     */
    public static interface EventActionListener {
        public void onMoveClicked(Event event);

        public void onDismissClicked(Event event);

        public void onCommentClicked(Event event);

        public void onUndoneClicked(Event event);

        public void onUndismissClicked(Event event);

        public void onDoneClicked(Event event);
    }
}
