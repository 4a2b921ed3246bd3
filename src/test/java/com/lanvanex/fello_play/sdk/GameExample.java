/*
 * Runs the whole SDK once, end to end, as a single JUnit test, and prints what happens instead of
 * asserting. It first holds a price list, a rewards count and a tracking address on a local HTTP
 * server. It then drives the payment calls in order, waiting with game.next() for each callback
 * before making the next call. After that it connects the PvP client to a local server and sends a
 * text and a text-encoded binary message. Finally it broadcasts a local push, prints the posted
 * notification, and lists every request the server received.
 */
package com.lanvanex.fello_play.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sg.meltavo.chainchronicleglobal.LocalPushNotificationActionReceiver;
import sg.meltavo.pvp.PVPClient;
import standin.BackendStandIn;
import standin.PvpServerStandIn;

/**
 * The start: does the game engine's part once, under Robolectric as the Android host, against
 * the stand-ins in stubs/. Run it with: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() throws Exception {
        BackendStandIn backend = new BackendStandIn();
        String host = backend.start();
        backend.holdPriceList("gold", "[{\"price_id\":\"p100\",\"price\":120,\"currency\":\"JPY\"}]");
        backend.holdRewardsCount("sword", 2);
        backend.holdTrackingUrl("app-1", "http://tracker.example/click?id=7");
        PvpServerStandIn pvpServer = new PvpServerStandIn();

        // Payments and rewards SDK
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Game game = Game.start(activity, host, "example");
        FelloPlayAPI.onResume();
        // This advances the main-looper clock so the launch log from onResume is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        FelloPlayAPI.requestItemPriceList("gold");
        // Each next() waits for the previous command's callback, so the calls run one at a time.
        game.next();
        FelloPlayAPI.requestRewardsCount("player-1", "sword");
        game.next();
        FelloPlayAPI.reportActivation("player-1");
        System.out.println("country code: " + FelloPlayAPI.getDeviceCountryCode());
        FelloPlayAPI.beginPayment(activity, "player-1", "p100");
        Intent payment = shadowOf(activity).getNextStartedActivity();
        // Closing the payment window without a completion page gives the cancel callback awaited
        // next.
        Robolectric.buildActivity(PaymentActivity.class, payment).setup().pause().stop();
        game.next();

        // PvP client
        PVPClient.connect(pvpServer.open());
        PVPClient.sendText("ready");
        PVPClient.sendTxtBytes("AAEC/w==");
        // The sleep gives the client time to receive both echoes before disconnecting; nothing
        // here waits for them directly.
        Thread.sleep(300);
        PVPClient.disconnect();
        pvpServer.stop();

        // Local push
        activity.sendBroadcast(new Intent(activity, LocalPushNotificationActionReceiver.class)
                .putExtra("EX_ID", 1)
                .putExtra("EX_TITLE", "Stamina full")
                .putExtra("EX_MSG", "Your party is ready")
                .putExtra("EX_ICON", android.R.drawable.ic_dialog_info)
                .putExtra("EX_TICKER", "Stamina"));
        // Broadcasts are delivered on the main looper, so it must be idled before the notification
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        System.out.println("notification 1: " + notification.extras.getString(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getString(Notification.EXTRA_TEXT) + " / " + notification.tickerText);

        // The activation post is sent in the background; waiting for it makes sure the printed
        // list includes it.
        Game.awaitRequests(backend, "apps/app-1/activations", 1);
        for (BackendStandIn.Received request : backend.received()) {
            System.out.println("back end received: " + request);
        }
        backend.stop();
    }
}
