/*
 * Implemented by the host app to receive SDK results and to supply user details.
 */
package com.lanvanex.fello_play.sdk;

import org.json.JSONArray;

public interface SdkCallback {
    /**
     * ServerApi passes a null list with success false whenever fetching or parsing the price list
     * fails.
     */
    public void onPrices(JSONArray list, boolean success);

    public void showProfile(String userId);

    public String getUserName();

    public String getUserIcon();

    public String getUserId();

    public String getFriendId();

    public void onCampaignCount(int count);

    public void onPaymentComplete(String transactionId, String reason, boolean success, int count, String price, String currency, String priceInUsd);

    public void onRewardComplete(String transactionId, String reason, boolean success);
}
