/*
 * Holds one user's account data: activation and registration dates, device type, email, id, name,
 * token and a new-user flag, each with a getter and setter.
 */
package com.syvatro.ezdo.model;

import org.joda.time.DateTime;

public class UserData {
    DateTime ActivationDate;
    String DeviceType;
    String Email;
    DateTime RegistrationDate;
    /**
     * A primitive long, so it reads 0 until set rather than null.
     */
    long UserId;
    String UserName;
    /**
     * Kept out of toString, so logging the object does not print the token.
     */
    String Token;
    /**
     * A boxed Boolean, so it can stay null when never set, and unboxing that null into a boolean
     * throws NullPointerException.
     */
    Boolean IsNewUser;

    public DateTime getActivationDate() {
        return ActivationDate;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public String getEmail() {
        return Email;
    }

    public DateTime getRegistrationDate() {
        return RegistrationDate;
    }

    public long getUserId() {
        return UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setActivationDate(DateTime activationDate) {
        ActivationDate = activationDate;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setRegistrationDate(DateTime registrationDate) {
        RegistrationDate = registrationDate;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public Boolean getIsNewUser() {
        return IsNewUser;
    }

    public void setIsNewUser(Boolean isNewUser) {
        IsNewUser = isNewUser;
    }

    /**
     * Quotes the string fields and leaves out IsNewUser along with Token.
     */
    @Override
    public String toString() {
        return "UserData{" +
                "ActivationDate=" + ActivationDate +
                ", DeviceType='" + DeviceType + '\'' +
                ", Email='" + Email + '\'' +
                ", RegistrationDate=" + RegistrationDate +
                ", UserId=" + UserId +
                ", UserName='" + UserName + '\'' +
                '}';
    }
}
