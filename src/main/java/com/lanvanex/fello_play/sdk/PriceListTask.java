/*
 * Queued task that fetches a price list for a country; ServerApi hands the parsed list, or a
 * failure, to the callback's onPrices.
 */
package com.lanvanex.fello_play.sdk;

class PriceListTask extends BaseTask {
    String priceListId = null;
    String countryCode = null;

    public PriceListTask(String priceListId, String countryCode) {
        super();
        this.priceListId = priceListId;
        this.countryCode = countryCode;
    }

    @Override
    protected void onExecute() {
        ServerApi provider = SdkRegistry.createApi();
        provider.fetchPrices(priceListId, countryCode);
    }
}
