/*
 * Keeps one account in static fields shared by all callers; setAccount replaces login id and
 * password together, and each getter returns whatever was stored last.
 */
package com.galnenia.iruna_alpha.Scene;

/** The account the login scene signed in with. */
public final class CurrentScene {
    private static String loginId = "";
    private static String password = "";

    private CurrentScene() {
    }

    public static String getLoginId() {
        return loginId;
    }

    public static String getPassword() {
        return password;
    }

    public static void setAccount(String id, String pass) {
        loginId = id;
        password = pass;
    }
}
