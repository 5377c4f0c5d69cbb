/*
 * Pairs a SocialProgressItem with a BaseUser. The only constructor takes the progress, so User
 * stays null until setUser is called.
 */
package com.syvatro.ezdo.model;

public class SocialPlanItem {
    SocialProgressItem Data;
    BaseUser User;

    public SocialPlanItem(SocialProgressItem data) {
        Data = data;
    }

    public SocialProgressItem getData() {
        return Data;
    }

    public void setData(SocialProgressItem data) {
        Data = data;
    }

    public BaseUser getUser() {
        return User;
    }

    public void setUser(BaseUser user) {
        User = user;
    }
}
