/*
 * Queued task that asks the rewards server for the campaign count of a user, item and country;
 * ServerApi passes the count to the registered callback.
 */
package com.lanvanex.fello_play.sdk;

class CampaignCountTask extends BaseTask {
    String userId = null;
    String itemId = null;
    String countryCode = null;

    public CampaignCountTask(String userId, String itemId, String countryCode) {
        super();
        this.userId = userId;
        this.itemId = itemId;
        this.countryCode = countryCode;
    }

    @Override
    protected void onExecute() {
        ServerApi provider = SdkRegistry.createApi();
        provider.countCampaigns(userId, itemId, countryCode);
    }
}
