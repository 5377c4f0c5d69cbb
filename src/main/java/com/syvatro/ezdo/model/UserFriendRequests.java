/*
 * A concrete list of UserFriendRequest, used as the Items of ResultUserFriendRequests and as a
 * field of SynchronizingPlanWrapper.
 */
package com.syvatro.ezdo.model;

import java.util.ArrayList;

public class UserFriendRequests extends ArrayList<UserFriendRequest> {
}
