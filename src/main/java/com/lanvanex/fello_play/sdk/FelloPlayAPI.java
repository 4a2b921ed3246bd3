/*
 * Static entry points that a host app calls into the SDK. initialize must come first: it registers
 * the publisher callback in SdkRegistry through a CallbackAdapter and initializes the SdkCore
 * singleton, which the payment, reward, queue and event methods all delegate to. handleIntent
 * reacts to connect and profile requests by polling on timers until the publisher reports complete
 * user info. It then opens the confirmation screen or asks the publisher to show a profile.
 */
package com.lanvanex.fello_play.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FelloPlayAPI {
	/**
	 * Initialize the SDK.
	 * @param context - Context being initialized
	 * @param appId - Application id
	 * @param appToken - Application token
	 * @param isTest - Defines whether to use test data or live
	 * @param callback - Callback of in-game actions
	 * @param referer - Referer passed to the SDK
	 */
	public static void initialize(Context context, String appId, String appToken, boolean isTest, IFelloPlayCallback callback, String referer)
	{
	    // Any Throwable during setup, Errors included, is reported to CrashReporter and swallowed,
	    // so the host app keeps running; the other entry points below do not catch.
	    try {
	        SdkRegistry.setCallback(new CallbackAdapter(callback));
	        
	        SdkCore sdk = SdkCore.getInstance();
	        sdk.init(context, appId, appToken, isTest, referer);
	    } catch (Throwable t) {
	        CrashReporter.reportCrash(t);
	    }
	}
	
	/**
	 * Show Charge window.
	 * @param activity - An Activity that would open the Charge window
	 * @param userId - User identifier
	 * @param priceId - Price identifier
	 */
	public static void beginPayment(Activity activity, String userId, String priceId)
	{
		SdkCore sdk = SdkCore.getInstance();
		sdk.openPayment(activity, userId, priceId);
	}
	
	/**
	 * Show Reward window.
	 * @param activity - An Activity that would open the Reward window
	 * @param userId - User identifier
	 * @param itemId - Item identifier
	 */
	public static void showReward(Activity activity, String userId, String itemId)
	{
		SdkCore sdk = SdkCore.getInstance();
		sdk.openRewards(activity, userId, itemId);
	}

	/**
	 * @return country code associated with an "sim card" on a device
	 */
	public static String getDeviceCountryCode() {
		Context context = SdkCore.getInstance().getContext();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = "unknown";
		// A null or empty ISO code falls back to "unknown"; otherwise the code is upper-cased, so
		// "jp" becomes "JP".
		if (tm != null && tm.getSimCountryIso() != null && !tm.getSimCountryIso().equals("")) {
			countryCode = tm.getSimCountryIso().toUpperCase();
		}
		return countryCode;
	}
	
	/**
	 * Handle intent passed to an Activity. 
	 * This reacts to connect requests and profile requests
	 * @param intent - Intent received by the Activity
	 * @param activity - Activity that received the intent
	 */
	public static void handleIntent(final Intent intent, final Activity activity) {
	    // Channel connection request
        if (intent.hasExtra("referer_title")) {
            // A referer_title extra wins over profile_user_id when both are present. The title and
            // package are copied into an explicit intent for AcceptConnectionActivity, which reads
            // referer_title for its message.
            final Intent launchIntent = new Intent(activity, AcceptConnectionActivity.class);
            launchIntent.putExtra("referer_title", intent.getStringExtra("referer_title"));
            launchIntent.putExtra("referer_package", intent.getStringExtra("referer_package"));
            
            WaitForUserTask task = new WaitForUserTask(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(launchIntent);
                }
            });
            
            // The first check runs 100 ms later, then retries every 1000 ms with no limit until
            // buildUserInfo returns non-null. The action then runs on the Timer's background
            // thread, not the UI thread.
            task.timer.schedule(task, 100);
        } 
        // View profile request
        else if (intent.hasExtra("profile_user_id")) {
            WaitForUserTask task = new WaitForUserTask(new Runnable() {
                @Override
                public void run() {
                    String userId = intent.getStringExtra("profile_user_id");
                    SdkCallback callback = SdkRegistry.getCallback();
                    callback.showProfile(userId);
                }
            });
            
            task.timer.schedule(task, 100);
        }
	}
	
    /**
     * Holds the action and the Timer it belongs to; callers must schedule the task on its own
     * timer field.
     */
    static class WaitForUserTask extends TimerTask {
        Runnable action;
        // Each wait has its own timer, so that a later request can't cancel it.
        Timer timer = new Timer();
        
        public WaitForUserTask(Runnable runnable) {
            this.action = runnable;
        }

        @Override
        public void run() {
            // Waits until the user info is available, then runs the action;
            // otherwise retries after a second.
            Bundle userInfo = buildUserInfo();
            
            if (userInfo != null) {
                action.run();
                
                timer.cancel();
                timer = null;
            } else {
                // A TimerTask cannot be scheduled again after it has run, so a retry cancels this
                // timer, which ends its thread, and creates a new task with its own timer carrying
                // the same action.
                timer.cancel();
                WaitForUserTask retry = new WaitForUserTask(action);
                retry.timer.schedule(retry, 1000);
            }
        }
    }
	
	/**
	 * Request a list of prices.
	 * @param itemPriceListId - An identifier of price list to use
	 */
	public static void requestItemPriceList(String itemPriceListId) {
	    SdkCore sdk = SdkCore.getInstance();
	    sdk.queuePriceList(itemPriceListId);
	}
	
    /**
     * Request current rewards count.
     * @param userId - User identifier
     * @param itemId - Item identifier
     */
	public static void requestRewardsCount(String userId, String itemId) {
	    SdkCore sdk = SdkCore.getInstance();
	    sdk.queueCampaignCount(userId, itemId);
	}
	
	/**
	 * Report user activation.
	 * @param userId - An identifier of user using an app
	 */
	public static void reportActivation(String userId) {
        SdkCore sdk = SdkCore.getInstance();
        sdk.queueActivation(userId);
    }

    /**
     * Handle onResume event. This should be invoked from an Activity to report
     * user activity
     */
    public static void onResume() {
        // Before initialize sets the flag, resume events are dropped rather than queued. The
        // Handler binds to the calling thread's Looper, so this must be called from a thread that
        // has one, such as an Activity's main thread; the launch event is queued 100 ms later.
        if (SdkCore.initialized.get()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    trackAppLaunch();
                }
            }, 100);
        }
    }

    private static void trackAppLaunch() {
        try {
            // An app launch event carries no parameters, so null is passed as the payload.
            sendEvent("app_launch", null);
        } catch (Throwable t) {
            CrashReporter.reportCrash(t);
        }
    }

    private static void sendEvent(String tag, JSONObject param) {
        SdkCore sdk = SdkCore.getInstance();
        sdk.queueEvent(tag, param);
    }

    /**
     * Returns a Bundle only when the publisher's callback gives a non-null user id, friend id,
     * name and icon. If any of the four is null the result is null, which WaitForUserTask treats
     * as not ready yet.
     */
    static Bundle buildUserInfo() {
        Bundle userInfo = null;
        String userId = SdkRegistry.getCallback().getUserId();
        String friendId = SdkRegistry.getCallback().getFriendId();
        String userName = SdkRegistry.getCallback().getUserName();
        String userIcon = SdkRegistry.getCallback().getUserIcon();
        if (userId != null && userName != null && userIcon != null && friendId != null) {
            userInfo = new Bundle();
            userInfo.putString("user_id", userId);
            userInfo.putString("friend_id", friendId);
            userInfo.putString("user_name", userName);
            userInfo.putString("user_icon", userIcon);
        }
        return userInfo;
    }
    
    static void startAppOrStore(Activity activity, String packageName) {
        PackageManager pm = activity.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);

        // A null launch intent means the package is not installed or has no launcher activity, so
        // the web page is opened instead.
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle userInfo = buildUserInfo();
            // The user info and the SDK context's package name as referer are attached only
            // together; with incomplete user info the app is launched without any extras.
            if (userInfo != null) {
                intent.putExtras(userInfo);
                intent.putExtra("referer", SdkCore.getInstance().getContext().getPackageName());
            }
            activity.startActivity(intent);
        } else {
            Uri uri = Uri.parse("https://www.community-apps.example/apps/6/");
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            activity.startActivity(intent);
        }
    }
	
	/**
	 * Shows community app to a user, passing the user info to it.
	 * If it's not installed, a web page is opened instead
	 * @param activity - Current Activity to provide intent with 
	 */
    public static void startCommunityApp(Activity activity) {
        startAppOrStore(activity, "com.lanvanex.rockuapps.community");
    }
}
