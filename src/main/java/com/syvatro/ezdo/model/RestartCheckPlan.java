/*
 * Mutable pair of a plan title and its auto-restart flag, set and read only through plain
 * accessors.
 */
package com.syvatro.ezdo.model;

public class RestartCheckPlan {
    String Title;
    boolean AutoRestart;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public boolean isAutoRestart() {
        return AutoRestart;
    }

    public void setAutoRestart(boolean autoRestart) {
        AutoRestart = autoRestart;
    }
}
