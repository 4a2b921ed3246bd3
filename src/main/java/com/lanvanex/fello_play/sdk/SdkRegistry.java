/*
 * Static home for the app's callback, plus a factory that gives each task a new ServerApi bound to
 * SdkCore's current RequestTracker.
 */
package com.lanvanex.fello_play.sdk;

class SdkRegistry {
    private static SdkCallback callback;

    public static ServerApi createApi() {
        return new ServerApi(SdkCore.getInstance().getRequestTracker());
    }

    public static SdkCallback getCallback() {
        return callback;
    }

    public static void setCallback(SdkCallback callback) {
        SdkRegistry.callback = callback;
    }
}
