/*
 * Implements the SDK callback interface for the tests and the example, and adds static waiting
 * helpers. Each callback becomes one line of text (its name, then its arguments joined by single
 * spaces), which is printed and put on a queue that next() takes from. The getters return public
 * fields that a test can change to steer the SDK, as setting userId to null does. Game.start must
 * come before any other SDK call, since it initializes the SDK and then replaces its hosts with
 * the given server address.
 */
package com.lanvanex.fello_play.sdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Supplier;

import org.json.JSONArray;

import standin.BackendStandIn;

/**
 * The game's part, for the tests and the example: the callback that the game hands the SDK.
 * It prints each callback that it gets and keeps it.
 */
public class Game implements IFelloPlayCallback {
    public String userId = "player-1";
    public String friendId = "friend-1";
    public String userName = "Aki";
    public String userIcon = "http://icons.example/aki.png";
    /**
     * It is package-private so tests in this package can poll it with a timeout. It is a blocking
     * queue, so callbacks added on any thread reach the polling test thread.
     */
    final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

    /**
     * Initializes the SDK as the game does and points it at the back end, before the main looper
     * starts its command timer.
     */
    public static Game start(Activity activity, String backend, String referer) {
        Game game = new Game();
        // referer goes straight to initialize; the tests pass null here as well as a name.
        FelloPlayAPI.initialize(activity, "app-1", "token-1", false, game, referer);
        SdkCore sdk = SdkCore.getInstance();
        // This overwrites the hosts that initialize chose, so payment, reward and web pages all go
        // to the given server.
        sdk.paymentsHost = backend;
        sdk.rewardsHost = backend;
        sdk.webHost = backend;
        // Logs, such as the crash report and app launch log, go to the same server.
        ServerApi.setLogHost(backend);
        return game;
    }

    /** What found gives once it gives anything, waited for up to 5 s while the main looper runs. */
    public static <T> T await(String what, Supplier<T> found) throws InterruptedException {
        // The deadline is 5000 ms. On timeout, result stays null and assertNotNull fails with "no
        // " plus what.
        long end = System.currentTimeMillis() + 5000;
        T result = null;
        while (result == null && System.currentTimeMillis() < end) {
            // Each pass first runs pending main-looper work, so work the SDK posted to the main
            // thread can produce the result being waited for.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            result = found.get();
        }
        assertNotNull("no " + what, result);
        return result;
    }

    /** The next callback. */
    public String next() throws InterruptedException {
        // poll gives null on an empty queue, which await treats as not yet.
        return await("callback", calls::poll);
    }

    /** The requests on the path, once at least count of them reached the back end. */
    public static List<BackendStandIn.Received> awaitRequests(BackendStandIn backend, String path, int count) throws InterruptedException {
        // This returns every matching request, in arrival order, not only count of them; it gives
        // null until enough have arrived.
        return await(count + " requests on " + path, () -> {
            List<BackendStandIn.Received> found = new ArrayList<>();
            for (BackendStandIn.Received request : backend.received()) {
                if (request.path.equals(path)) {
                    found.add(request);
                }
            }
            // For example, with count 2 and three matching requests it returns all three.
            return found.size() >= count ? found : null;
        });
    }

    private void called(String call) {
        System.out.println("game: " + call);
        calls.add(call);
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getFriendId() {
        return friendId;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getUserIcon() {
        return userIcon;
    }

    @Override
    public void onPaymentComplete(String transactionId, String reason, boolean success, int count, String price, String currency, String priceInUsd) {
        // Arguments are joined by single spaces, so an empty string shows as two spaces in a row,
        // which the payment assertions depend on.
        called("onPaymentComplete " + transactionId + " " + reason + " " + success + " " + count + " " + price + " " + currency + " " + priceInUsd);
    }

    @Override
    public void onRewardComplete(String transactionId, String reason, boolean success) {
        called("onRewardComplete " + transactionId + " " + reason + " " + success);
    }

    @Override
    public void onGetItemPriceList(JSONArray itemPriceList, boolean success) {
        // A null list prints as null.
        called("onGetItemPriceList " + itemPriceList + " " + success);
    }

    @Override
    public void showProfile(String userId) {
        called("showProfile " + userId);
    }

    @Override
    public void onGetRewardsCount(int count) {
        called("onGetRewardsCount " + count);
    }
}
