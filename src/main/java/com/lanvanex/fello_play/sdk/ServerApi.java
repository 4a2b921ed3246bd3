/*
 * Builds and sends the SDK's HTTP calls: log records, activations, price lists, campaign counts
 * and the tracking address. Credentials, package id, referer and log host sit in static fields
 * that SdkCore.init fills, while the payment, reward and web hosts are read from SdkCore on each
 * call. Each method builds a URI with UriBuilder, runs it through HttpRequester under the shared
 * RequestTracker, and either ignores failures or reports them through CrashReporter; results meant
 * for the app go to SdkRegistry's callback. The Play services and advertising-id lookups are
 * cached per instance, and SdkRegistry makes a new instance for every task.
 */
package com.lanvanex.fello_play.sdk;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerApi {

    private static String logHost;
    private static String appId;
    private static String appToken;
    private static String referer;
    private static String packageId;
    private RequestTracker requestTracker;

    /**
     * Holds 1 or 0 once checked; null means this instance has not looked it up yet.
     */
    private String googlePlayAvailable;
    /**
     * Cached advertising info; stays null when the lookup fails, so each later method on this
     * instance tries again.
     */
    private AdvertisingIdClient.Info adInfo;

    public ServerApi(RequestTracker requestTracker) {
        this.requestTracker = requestTracker;
    }

    public static void setCredentials(String appId, String appToken) {
        ServerApi.appId = appId;
        ServerApi.appToken = appToken;
    }

    public static void setPackageId(String packageId) {
        ServerApi.packageId = packageId;
    }

    public static void setLogHost(String logHost) {
        ServerApi.logHost = logHost;
    }

    public static void setReferer(String referer) {
        ServerApi.referer = referer;
    }

    /**
     * Send log to the server.
     */
    public void sendLog(String tag, JSONObject record) {
        // The stored install id, created on first use, goes both into the form and into the JSON
        // record.
        String userId = SdkCore.getInstance().getPrefStorage().getOrCreateUserId();

        UriBuilder builder = new UriBuilder();
        builder.setHost(logHost);
        // With a host ending in a slash and the tag crash.report, the URI becomes that host
        // followed by logs/crash.report.
        builder.setPath("logs/" + tag);

        String uri = "";
        try {
            uri = builder.build();
        }
        catch (URISyntaxException e) {
            CrashReporter.reportCrash(e);
        }

        try {
            HttpRequester client = new HttpRequester();
            HttpPost request = new HttpPost(uri);

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("viewer_id", userId));

            // A null record is replaced so that viewer_id can still be added and the json field
            // always holds an object.
            if (record == null) {
                record = new JSONObject();
            }

            params.add(new BasicNameValuePair("app_id", appId));
            // The os field is the constant 1, as in sendActivation.
            params.add(new BasicNameValuePair("os", "1"));
            params.add(new BasicNameValuePair("package_id", packageId));
            params.add(new BasicNameValuePair("referer", referer));
            record.put("viewer_id", userId);

            try {
                Context context = SdkCore.getInstance().getContext();
                if (googlePlayAvailable == null) {
                    // Kept in the field, so the Play services check runs at most once per instance
                    // when it succeeds.
                    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                    googlePlayAvailable = (resultCode == ConnectionResult.SUCCESS) ? "1" : "0";
                }
                params.add(new BasicNameValuePair("google_play_available", googlePlayAvailable));
            }
            catch (Throwable e) {
                // if exception occurred, send as not-available
                params.add(new BasicNameValuePair("google_play_available", "0"));
            }
            try {
                if (adInfo == null) {
                    // Any failure here leaves out the ad fields not yet added; the request still
                    // goes out without them.
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SdkCore.getInstance().getContext());
                }
                params.add(new BasicNameValuePair("google_ad_id", adInfo.getId()));
                params.add(new BasicNameValuePair("google_ad_id_limited", adInfo.isLimitAdTrackingEnabled() ? "1" : "0"));
            }
            catch (Throwable e) {
                // do not send any data
            }

            // The record travels as a JSON string in one form field, next to the flat parameters.
            params.add(new BasicNameValuePair("json", record.toString()));
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            // HTTP errors are dropped silently; any other failure, JSON errors included, goes to
            // CrashReporter, which itself queues a log task.
            client.execute(requestTracker, request);
        } catch (RequestException ex) {
        }
        catch (Throwable e) {
            CrashReporter.reportCrash(e);
        }
    }

    public void fetchPrices(String priceListId, String countryCode) {
        UriBuilder builder = new UriBuilder();
        builder.setHost(SdkCore.getInstance().paymentsHost);
        // Query values are joined as given without encoding, so priceListId and countryCode must
        // already be URL-safe.
        builder.setPath("prices.json?price_list_id=" + priceListId + "&app_id=" + appId + "&app_token=" + appToken + "&market=" + countryCode);

        String uri = "";
        try {
            uri = builder.build();
        }
        catch (URISyntaxException e) {
            CrashReporter.reportCrash(e);
        }

        try {
            HttpRequester client = new HttpRequester();
            HttpGet request = new HttpGet(uri);
            // The body must be a JSON array; anything else throws and takes the failure branch
            // below.
            JSONArray priceList = new JSONArray(client.execute(requestTracker, request));
            // The callback must be set before this runs, since it is used without a null check.
            SdkRegistry.getCallback().onPrices(priceList, true);
        } catch (RequestException ex) {
            // Every failure reaches the app as onPrices with a null list and success false; only
            // non-HTTP failures are also reported as crashes.
            SdkRegistry.getCallback().onPrices(null, false);
        }
        catch (Throwable e) {
            SdkRegistry.getCallback().onPrices(null, false);
            CrashReporter.reportCrash(e);
        }
    }

    public String fetchTrackingAddress() {
        String returnUrl = null;
        UriBuilder builder = new UriBuilder();
        builder.setHost(SdkCore.getInstance().webHost);
        builder.setPath("apps/" + appId + "/tracking?referer=" + Uri.encode(referer));

        String uri = "";
        try {
            uri = builder.build();
        }
        catch (URISyntaxException e) {
            CrashReporter.reportCrash(e);
        }

        try{
            HttpRequester client = new HttpRequester();
            HttpGet request = new HttpGet(uri);
            JSONObject postback = new JSONObject(client.execute(requestTracker, request));

            // Android's org.json returns a JSON null from getString as the text null, so that case
            // leaves the result null; a missing key throws and is reported below.
            if(!postback.getString("tracking_url").equals("null"))
                returnUrl = postback.getString("tracking_url");
        }
        catch (RequestException ex){

        }
        catch (Throwable e) {
            CrashReporter.reportCrash(e);
        }

        // null means no tracking URL: a failed request, bad JSON, or a null value sent by the
        // server.
        return returnUrl;
    }

    public void countCampaigns(String userId, String itemId, String countryCode) {
        UriBuilder builder = new UriBuilder();
        builder.setHost(SdkCore.getInstance().rewardsHost);

        // Collects optional query parts, each starting with an ampersand, appended after the fixed
        // parameters; for example &google_play_available=1&google_ad_id=ID&google_ad_id_limited=0
        // when both lookups succeed.
        String paramActual = "";

        try {
            Context context = SdkCore.getInstance().getContext();
            if (googlePlayAvailable == null) {
                int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                googlePlayAvailable = (resultCode == ConnectionResult.SUCCESS) ? "1" : "0";
            }
            paramActual = paramActual +  "&google_play_available=" + googlePlayAvailable;
        }
        catch (Throwable e) {
            // if exception occurred, send as not-available
            paramActual = paramActual +  "&google_play_available=0";
        }

        try {
            if (adInfo == null) {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SdkCore.getInstance().getContext());
            }
            paramActual = paramActual + "&google_ad_id=" + adInfo.getId();
            paramActual = paramActual + "&google_ad_id_limited=" + (adInfo.isLimitAdTrackingEnabled() ? "1" : "0");
        }
        catch (Throwable e) {
            // do not send any data
        }

        // userId, itemId and referer are encoded, but countryCode goes in as market_id without
        // encoding.
        builder.setPath("campaigns/count?app_id=" + appId + "&app_token=" + appToken + "&player_id=" + Uri.encode(userId) + "&market_id=" + countryCode + "&item_id=" + Uri.encode(itemId) + "&referer=" + Uri.encode(referer) + paramActual);

        String uri = "";
        try {
            uri = builder.build();
        }
        catch (URISyntaxException e) {
            CrashReporter.reportCrash(e);
        }

        try {
            HttpRequester client = new HttpRequester();
            HttpGet request = new HttpGet(uri);
            JSONObject campaigns = new JSONObject(client.execute(requestTracker, request));

            // A response without a count field triggers no callback at all.
            if(campaigns.has("count")) {
                int count = campaigns.getInt("count");
                SdkRegistry.getCallback().onCampaignCount(count);
            }
        }
        catch (RequestException ex){
            // HTTP errors are only printed; unlike fetchPrices, the app gets no callback on any
            // failure.
            ex.printStackTrace();
        }
        catch (Throwable e) {
            CrashReporter.reportCrash(e);
        }
    }

    public void sendActivation(String userId) {

        UriBuilder builder = new UriBuilder();
        builder.setHost(SdkCore.getInstance().webHost);
        // Posts to the web host, whereas logs go to the log host.
        builder.setPath("apps/" + appId + "/activations");

        String uri = "";
        try {
            uri = builder.build();
        }
        catch (URISyntaxException e) {
            CrashReporter.reportCrash(e);
        }

        try {
            HttpRequester client = new HttpRequester();
            HttpPost request = new HttpPost(uri);

            List<NameValuePair> params = new ArrayList<>();
            // userId is sent twice, as viewer_id here and again as user_id below.
            params.add(new BasicNameValuePair("viewer_id", userId));

            try {
                Context context = SdkCore.getInstance().getContext();
                if (googlePlayAvailable == null) {
                    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                    googlePlayAvailable = (resultCode == ConnectionResult.SUCCESS) ? "1" : "0";
                }
                params.add(new BasicNameValuePair("google_play_available", googlePlayAvailable));
            }
            catch (Throwable e) {
                // if exception occurred, send as not-available
                params.add(new BasicNameValuePair("google_play_available", "0"));
            }
            try {
                if (adInfo == null) {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SdkCore.getInstance().getContext());
                }
                params.add(new BasicNameValuePair("google_ad_id", adInfo.getId()));
                params.add(new BasicNameValuePair("google_ad_id_limited", adInfo.isLimitAdTrackingEnabled() ? "1" : "0"));
            }
            catch (Throwable e) {
                // do not send any data
            }

            params.add(new BasicNameValuePair("os", "1"));
            params.add(new BasicNameValuePair("user_id", userId));
            params.add(new BasicNameValuePair("referer", referer));
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            client.execute(requestTracker, request);
        } catch (RequestException ex) {
            ex.printStackTrace();
        }
        catch (Throwable e) {
            CrashReporter.reportCrash(e);
        }
    }
}
