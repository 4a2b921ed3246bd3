/*
 * Adapts the publisher's IFelloPlayCallback to the SDK-internal SdkCallback interface by
 * forwarding each call unchanged. Most methods keep their names, but the price list and campaign
 * count results are renamed on the way through. It holds no state besides the wrapped callback and
 * does no checking or threading of its own, so each call runs on whatever thread the SDK invokes
 * it from.
 */
package com.lanvanex.fello_play.sdk;

import org.json.JSONArray;

/**
 * Supplementary adapter allowing to group all the callbacks of a publisher
 *
 */
public class CallbackAdapter implements SdkCallback {
    IFelloPlayCallback callback;
    
    public CallbackAdapter(IFelloPlayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPaymentComplete(String transactionId, String reason, boolean success, int count, String price, String currency, String priceInUsd) {
        callback.onPaymentComplete(transactionId, reason, success, count, price, currency, priceInUsd);
    }

    @Override
    public void onRewardComplete(String transactionId, String reason, boolean success) {
        callback.onRewardComplete(transactionId, reason, success);
    }

    @Override
    public void onPrices(JSONArray itemPriceList, boolean success) {
        callback.onGetItemPriceList(itemPriceList, success);
    }

    @Override
    public String getUserId() {
        return callback.getUserId();
    }

    @Override
    public String getUserName() {
        return callback.getUserName();
    }

    @Override
    public String getUserIcon() {
        return callback.getUserIcon();
    }

    @Override
    public void showProfile(String userId) {
        callback.showProfile(userId);
    }

    @Override
    public String getFriendId() {
        return callback.getFriendId();
    }

    /**
     * The SDK's campaign count is what publishers receive as a rewards count.
     */
    @Override
    public void onCampaignCount(int count) {
        this.callback.onGetRewardsCount(count);
    }

}
