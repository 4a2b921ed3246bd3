/*
 * Queued command that asks the server API for a tracking address. If one comes back, it records in
 * preferences that the conversion was sent, then opens the address with an ACTION_VIEW intent. A
 * null address leaves the preference untouched.
 */
package com.lanvanex.fello_play.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Queued command that opens the tracking address
 *
 */
class TrackingTask extends BaseTask {
    public TrackingTask() {
    }

    @Override
    protected void onExecute() {
        ServerApi api = SdkRegistry.createApi();
        String url = api.fetchTrackingAddress();
        
        if (url != null) {
            Context context = SdkCore.getInstance().getContext();
            PrefStorage storage = new PrefStorage(context);
            storage.setConversionSent(true);
            
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is required because the SDK context need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
