/*
 * Process-wide singleton that holds the SDK configuration and the services the tasks use. init
 * must run first: it stores credentials, fills ServerApi's static fields, picks hosts for test or
 * live mode and starts the command queue. After that the queue methods wrap requests in tasks and
 * enqueue them with priority 1, and openPayment and openRewards launch PaymentActivity with a POST
 * form for the payments or rewards host.
 */
package com.lanvanex.fello_play.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

class SdkCore {
    /**
     * Set true at the end of init, once the command queue is running.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public String appId = null;
    public String appToken = null;
    public String paymentsHost = null;
    public String rewardsHost = null;
    public String webHost = null;
    private Context context;
    private RequestTracker requestTracker;
    private CommandService commandQueue;
    private PrefStorage prefStorage;
    /**
     * Created when the singleton is first built, so it binds to that thread's Looper.
     */
    private Handler handler = new Handler();

    private String referer;

    private SdkCore() {
    }

    /**
     * The holder class is initialised on first use and creates the instance exactly once; if that
     * fails, for instance because the first caller's thread has no Looper for the Handler field,
     * the error is printed and null is returned.
     */
    public static SdkCore getInstance() {
        try {
            return InstanceHolder.INSTANCE;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    public void init(Context context, String appId, String appToken, boolean hasTestMode, String referer) {
        this.context = context;
        this.appId = appId;
        this.appToken = appToken;
        this.referer = referer;
        // A null referer becomes an empty string before it is handed to ServerApi.
        if (referer == null) {
            this.referer = "";
        }

        // Done first so that crash reports from the later steps have a Handler to post to.
        CrashReporter.initHandler();

        String packageId = context.getPackageName();

        requestTracker = new RequestTracker();
        requestTracker.reset();
        prefStorage = new PrefStorage(context);

        String hostLog = hasTestMode ? "https://logs.sdk-backend.example:9261/" : "https://logs.sdk-backend.example:9261/";
        // ServerApi keeps these in static fields, so they must be set before any task builds a
        // ServerApi.
        ServerApi.setLogHost(hostLog);
        ServerApi.setCredentials(appId, appToken);
        ServerApi.setPackageId(packageId);
        ServerApi.setReferer(this.referer);

        paymentsHost = hasTestMode ? "https://staging.payments.sdk-backend.example/" : "https://payments.sdk-backend.example/";
        rewardsHost = hasTestMode ? "https://staging.rewards.sdk-backend.example/" : "https://rewards.sdk-backend.example/";
        webHost = hasTestMode ? "https://staging.sdk-backend.example/" : "https://www.sdk-backend.example/";

        if(hasTestMode)
            Toast.makeText(context, "test mode", Toast.LENGTH_SHORT).show();

        commandQueue = new CommandService();
        commandQueue.startTimer();

        initialized.set(true);

        // The tracking task is queued on every init until the stored conversion flag reads true.
        if (!prefStorage.isConversionSent()) {
            commandQueue.enqueue(new TrackingTask(), null, 1);
        }
    }

    @Override
    public void finalize() {
        // Cancels outstanding requests and stops the queue's timer, waiting for a running command;
        // both fields are still null if init never ran.
        if (requestTracker != null) {
            requestTracker.cancel();
            requestTracker = null;
        }
        if (commandQueue != null) {
            commandQueue.stopTimer();
        }
    }

    public Context getContext() {
        return this.context;
    }

    public RequestTracker getRequestTracker() {
        return requestTracker;
    }

    public CommandService getCommandQueue() {
        return commandQueue;
    }

    public PrefStorage getPrefStorage() {
        return prefStorage;
    }

    // Looks up a resource id by name and type in the app's package.
    public static int getResourceId(String name, String type) {
        Context ctx = SdkCore.getInstance().getAppContext();
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public Context getAppContext() {
        return context.getApplicationContext();
    }

    /**
     * This and the other queue methods need init to have run, because commandQueue is null until
     * then.
     */
    public void queueEvent(String tag, JSONObject param) {
        LogEventTask command = new LogEventTask(tag, param);
        SdkCore.getInstance().getCommandQueue().enqueue(command, null, 1);
    }

    public void openPayment(Activity activity, String userId, String priceId) {
        TelephonyManager tm = (TelephonyManager) SdkCore.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String market = "unknown";
        // market is the SIM country in upper case, so us becomes US, or unknown when there is no
        // telephony service or no SIM country.
        if (tm != null && tm.getSimCountryIso() != null && !tm.getSimCountryIso().equals("")) {
            market = tm.getSimCountryIso().toUpperCase();
        }

        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("url", paymentsHost + "payments");
        // Only userId and referer are URL-encoded here; appToken, priceId and appId go in as
        // given.
        intent.putExtra("param", "app_token=" + appToken + "&player_id=" + Uri.encode(userId) + "&price_id=" + priceId + "&app_id=" + appId + "&market=" + market + "&referer=" + Uri.encode(referer));
        intent.putExtra("method", "POST");
        intent.putExtra("reward", false);
        activity.startActivity(intent);
    }

    public void openRewards(Activity activity, String userId, String itemId) {
        TelephonyManager tm = (TelephonyManager) SdkCore.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String market = "unknown";
        if (tm != null && tm.getSimCountryIso() != null && !tm.getSimCountryIso().equals("")) {
            market = tm.getSimCountryIso().toUpperCase();
        }

        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("url", rewardsHost + "rewards");
        intent.putExtra("param", "app_token=" + appToken + "&player_id=" + Uri.encode(userId) + "&item_id=" + Uri.encode(itemId) + "&app_id=" + appId + "&market=" + market + "&referer=" + Uri.encode(referer));
        intent.putExtra("method", "POST");
        // true marks this launch as the rewards flow; openPayment passes false.
        intent.putExtra("reward", true);
        activity.startActivity(intent);
    }

    public void queuePriceList(String itemPriceListId){
        PriceListTask command = new PriceListTask(itemPriceListId, FelloPlayAPI.getDeviceCountryCode());
        SdkCore.getInstance().getCommandQueue().enqueue(command, null, 1);
    }

    public void queueCampaignCount(String userId, String itemId){
        CampaignCountTask command = new CampaignCountTask(userId, itemId, FelloPlayAPI.getDeviceCountryCode());
        SdkCore.getInstance().getCommandQueue().enqueue(command, null, 1);
    }

    public void queueActivation(String userId){
        ActivationTask command = new ActivationTask(userId);
        SdkCore.getInstance().getCommandQueue().enqueue(command, null, 1);
    }

    private static class InstanceHolder {
        private static final SdkCore INSTANCE = new SdkCore();
    }
}
