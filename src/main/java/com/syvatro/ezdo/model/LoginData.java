/*
 * Immutable pair of user name and password, set once by the constructor and read through getters.
 */
package com.syvatro.ezdo.model;

public class LoginData {
    private final String UserName;
    private final String Password;

    public LoginData(String userName, String password) {
        UserName = userName;
        Password = password;
    }

    @Override
    public String toString() {
        return "LoginData{" +
                "UserName='" + UserName + '\'' +
                ", Token='" + Password + '\'' +
                '}';
    }

    public String getUserName() {
        return UserName;
    }


    public String getPassword() {
        return Password;
    }
}
