/*
 * Bundles one synchronisation reply: plans grouped as changed, default, new and removed, the ids
 * of removed plans, the server's UTC time and pending friend requests.
 */
package com.syvatro.ezdo.model;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class SynchronizingPlanWrapper {
    ResultPlans ChangedPlans;
    ResultPlans DefaultPlans;
    ResultPlans NewPlans;
    ResultPlans RemovedPlans;
    /**
     * Removed plans arrive both as full ResultPlans and as a bare id list, exposed by separate
     * getters.
     */
    ArrayList<Long> RemovedPlansIds;
    /**
     * Server clock reading in UTC sent with the reply, held as a Joda DateTime.
     */
    DateTime ServerUTCTime;
    UserFriendRequests UserFriendRequests;

    public ResultPlans getChangedPlans() {
        return ChangedPlans;
    }

    public ResultPlans getNewPlans() {
        return NewPlans;
    }

    public ResultPlans getRemovedPlans() {
        return RemovedPlans;
    }

    public ResultPlans getDefaultPlans() {
        return DefaultPlans;
    }

    public DateTime getServerUTCTime() {
        return ServerUTCTime;
    }

    public ArrayList<Long> getRemovedPlansIds() {
        return RemovedPlansIds;
    }

    @Override
    public String toString() {
        return "SynchronizingPlanWrapper{" +
                "UserFriendRequests=" + UserFriendRequests +
                ", ServerUTCTime=" + ServerUTCTime +
                ", DefaultPlans=" + DefaultPlans +
                ", RemovedPlans=" + RemovedPlans +
                ", RemovedPlansIds=" + RemovedPlansIds +
                ", NewPlans=" + NewPlans +
                ", ChangedPlans=" + ChangedPlans +
                '}';
    }
}
