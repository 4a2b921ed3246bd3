package com.lanvanex.fello_play.sdk;

class SdkRegistry {
    private static SdkCallback callback;

    public static ServerApi createApi() {
        RequestTracker connectionManager = SdkCore.getInstance().getConnectionManager();
        return new ServerApi(connectionManager);
    }

    public static SdkCallback getCallback() {
        return callback;
    }

    public static void setCallback(SdkCallback callback) {
        SdkRegistry.callback = callback;
    }
}
