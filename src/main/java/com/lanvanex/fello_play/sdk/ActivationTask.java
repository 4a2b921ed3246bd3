/*
 * Queued task that, when run, sends an activation for the given user id through a new ServerApi.
 */
package com.lanvanex.fello_play.sdk;

public class ActivationTask extends BaseTask {
    String userId = null;

    public ActivationTask(String userId) {
        super();
        this.userId = userId;
    }

    @Override
    protected void onExecute() {
        ServerApi provider = SdkRegistry.createApi();
        provider.sendActivation(userId);
    }
}
