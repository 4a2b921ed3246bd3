package com.lanvanex.fello_play.sdk;

import org.json.JSONArray;

public interface SdkCallback {
    public void onPrices(JSONArray list, boolean success);

    public void onMessage(String message);

    public String getAppId();

    public String getReferer();

    public String getUserId();

    public String getMarket();

    public void onCampaignCount(int count);

    public void onReward(String campaignId, String type, boolean currencyType, int itemId, String createdDate, String desc, String parameters);

    public void onPurchase(String productId, String packageName, boolean currencyType);
}
