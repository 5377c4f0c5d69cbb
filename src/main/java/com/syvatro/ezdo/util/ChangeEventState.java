/*
 * No-argument callbacks for the snooze, move and decline actions on an event.
 */
package com.syvatro.ezdo.util;

public interface ChangeEventState {

    public void onSnoozeClicked(
    );

    public void onMoveClicked(
    );

    public void onDeclineClicked(
    );
}
