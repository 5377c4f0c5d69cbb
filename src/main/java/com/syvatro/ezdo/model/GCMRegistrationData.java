/*
 * Immutable registration payload holding a registration id and a user id, with Platform set to 1
 * by the only constructor.
 */
package com.syvatro.ezdo.model;

public class GCMRegistrationData {
    private final String RegistrationId;
    private final long UserId;
    private final int Platform;

    public GCMRegistrationData(String registrationId, long userId) {
        RegistrationId = registrationId;
        UserId = userId;
        // Fixed for every instance; no constructor or setter takes another value.
        this.Platform = 1;
    }

    @Override
    public String toString() {
        return "ClientRegistrationModel{" +
                "RegistrationId='" + RegistrationId + '\'' +
                ", UserId='" + UserId + '\'' +
                ", Platform='" + Platform + '\'' +
                '}';
    }

    public int getPlatform() {
        return Platform;
    }

    public String getRegistrationId() {
        return RegistrationId;
    }

    public long getUserId() {
        return UserId;
    }
}
