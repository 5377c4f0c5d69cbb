// Stand-in for the Facebook SDK 3.x com.facebook.Response: only its text is read (toString).
package com.facebook;

public class Response {

    private final String text;

    Response(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "Response{" + text + "}";
    }
}
