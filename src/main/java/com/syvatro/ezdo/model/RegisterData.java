/*
 * Immutable holder for the four registration inputs; each is set once in the constructor and only
 * read afterwards.
 */
package com.syvatro.ezdo.model;

public class RegisterData {

    private final String UserName;

    private final String Email;

    private final String Password;

    private final String RepeatedPass;

    /**
     * Values are stored as given, including null, and nothing here checks that the password and
     * repeated password match.
     */
    public RegisterData(String userName, String email, String password, String repeatedPass) {
        UserName = userName;
        Email = email;
        Password = password;
        RepeatedPass = repeatedPass;
    }

    @Override
    public String toString() {
        // Prints all four values, showing Password under the label Token.
        return "RegisterData{" +
                "UserName='" + UserName + '\'' +
                ", Email='" + Email + '\'' +
                ", Token='" + Password + '\'' +
                ", RepeatedPass='" + RepeatedPass + '\'' +
                '}';
    }

    public String getUserName() {
        return UserName;
    }

    public String getEmail() {
        return Email;
    }

    public String getPassword() {
        return Password;
    }

    public String getRepeatedPass() {
        return RepeatedPass;
    }
}
