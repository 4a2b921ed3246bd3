/*
 * Contract the host app implements to give the SDK its current user and to receive results. The
 * four user getters are polled by the connect and profile flows, which wait until all four return
 * non-null, so returning null from any of them postpones those flows rather than failing them.
 * Payment and reward results arrive when the payment screen stops, with success false and reason
 * "cancel" when no completing page was reached. The SDK reaches these methods through
 * CallbackAdapter, which renames some SdkCallback calls.
 */
package com.lanvanex.fello_play.sdk;

import org.json.JSONArray;

public interface IFelloPlayCallback {
    /**
     * @return User id 
     */
	public String getUserId();
	
	/**
	 * @return Friend id
	 */
	public String getFriendId();

    /**
     * @return Current user name
     */
	public String getUserName();

    /**
     * @return Current user icon
     */
	public String getUserIcon();
    
    /**
     * Called when payment form is completed
     * @param transactionId - Transaction order number
     * @param reason - Status message
     * @param success - Whether the payment was completed
     * @param count - Count returned by the payment page
     * @param price - Transaction price
     * @param currency - Transaction currency
     * @param priceInUsd - Transaction price in USD
     */
	public void onPaymentComplete(String transactionId, String reason, boolean success, int count, String price, String currency, String priceInUsd);
    
    /**
     * Called when reward form is completed
     * @param transactionId - Transaction order number
     * @param reason - Status message
     * @param success - Whether the reward was completed
     */
	public void onRewardComplete(String transactionId, String reason, boolean success);
    
    /**
     * Called when price list is received from server
     * @param itemPriceList - Collection of prices
     * @param success - Whether the request succeeded
     */
	public abstract void onGetItemPriceList(JSONArray itemPriceList, boolean success);
    
	/**
	 * Show game user profile requested by a friend
	 * @param userId - Id of the user whose profile is requested
	 */
    public void showProfile(String userId);

    /**
     * Called when current rewards count is received
     * @param count - Number of rewards
     */
    public void onGetRewardsCount(int count);
    
}
