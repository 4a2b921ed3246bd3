/*
 * Queued task carrying a log tag and a JSON record, which ServerApi posts to the log host under
 * logs/ followed by the tag.
 */
package com.lanvanex.fello_play.sdk;

import org.json.JSONObject;

class LogEventTask extends BaseTask {
    private String tag;
    private JSONObject record;

    public LogEventTask(String tag, JSONObject record) {
        super();
        this.tag = tag;
        this.record = record;
    }

    @Override
    protected void onExecute() {
        ServerApi provider = SdkRegistry.createApi();
        provider.sendLog(tag, record);
    }
}
