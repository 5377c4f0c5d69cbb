// Stand-in for the Facebook SDK 3.x com.facebook.SessionState: the states a stand-in Session goes
// through, with the isOpened/isClosed tests AuthActivity makes.
package com.facebook;

public enum SessionState {
    OPENED(true, false),
    CLOSED_LOGIN_FAILED(false, true),
    CLOSED(false, true);

    private final boolean opened;
    private final boolean closed;

    SessionState(boolean opened, boolean closed) {
        this.opened = opened;
        this.closed = closed;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isClosed() {
        return closed;
    }
}
