/*
 * Immutable bundle of the user name, provider, provider user id, redirect URL and access token for
 * a provider-based login, which can also pass between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must handle the five strings in the same order,
 * and CREATOR is how Android reaches that constructor.
 */
package com.syvatro.ezdo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginOAuthData implements Parcelable{
    private final String UserName;
    private final String Provider;
    private final String ProviderUserId;
    private final String RedirectUrl;
    private final String AccessToken;

    public LoginOAuthData(String userName, String provider, String providerUserId, String redirectUrl, String accessToken) {
        UserName = userName;
        Provider = provider;
        ProviderUserId = providerUserId;
        RedirectUrl = redirectUrl;
        AccessToken = accessToken;
    }

    public String getUserName() {
        return UserName;
    }

    public String getProvider() {
        return Provider;
    }

    public String getProviderUserId() {
        return ProviderUserId;
    }

    public String getRedirectUrl() {
        return RedirectUrl;
    }

    public String getAccessToken() {
        return AccessToken;
    }

    @Override
    public String toString() {
        return "LoginOAuthData{" +
                "UserName='" + UserName + '\'' +
                ", Provider='" + Provider + '\'' +
                ", ProviderUserId='" + ProviderUserId + '\'' +
                ", RedirectUrl='" + RedirectUrl + '\'' +
                ", AccessToken='" + AccessToken + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is UserName, Provider, ProviderUserId, RedirectUrl, AccessToken; writeString
     * accepts null, so null fields round-trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.UserName);
        dest.writeString(this.Provider);
        dest.writeString(this.ProviderUserId);
        dest.writeString(this.RedirectUrl);
        dest.writeString(this.AccessToken);
    }

    /**
     * Android finds this static field by name to unparcel instances; createFromParcel delegates to
     * the private constructor.
     */
    public static Parcelable.Creator<LoginOAuthData> CREATOR = new Parcelable.Creator<LoginOAuthData>() {
        @Override
        public LoginOAuthData createFromParcel(Parcel source) {
            return new LoginOAuthData(source);
        }

        @Override
        public LoginOAuthData[] newArray(int size) {
            return new LoginOAuthData[size];
        }
    };

    /**
     * Reached only through CREATOR; being a constructor, it can assign the final fields, and its
     * reads must follow writeToParcel's order.
     */
    private LoginOAuthData(Parcel in) {
        this.UserName = in.readString();
        this.Provider = in.readString();
        this.ProviderUserId = in.readString();
        this.RedirectUrl = in.readString();
        this.AccessToken = in.readString();
    }
}
