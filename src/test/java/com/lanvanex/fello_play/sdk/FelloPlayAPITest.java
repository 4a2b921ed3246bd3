/*
 * Robolectric tests of the SDK's public calls, each run against a local HTTP back end that records
 * every request it gets. setUp starts that server, builds a plain host activity and calls
 * Game.start, which initializes the SDK and points all its hosts at the server. The Game it
 * returns queues each callback as a line of text that next() waits for. Back-end effects are
 * checked with Game.awaitRequests, which polls the recorded requests while idling the main looper.
 * Windows the SDK opens are read as started intents and then built by the test from that same
 * intent.
 */
package com.lanvanex.fello_play.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class FelloPlayAPITest {
    /**
     * JUnit creates one instance per test method, so each test has its own server and sees only
     * its own requests.
     */
    private final BackendStandIn backend = new BackendStandIn();
    private String host;
    private Activity activity;
    private Game game;

    @Before
    public void setUp() throws Exception {
        // The server binds a free loopback port, so host changes between tests; it ends with a
        // slash, and the tests append paths to it, as in host + "payments".
        host = backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Later activation posts carry this referer, as activationIsReported checks.
        game = Game.start(activity, host, "ad-campaign");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Runs a command after the ones queued so far and waits for it, so that those are done. */
    private void awaitQueue(int activations) throws InterruptedException {
        FelloPlayAPI.reportActivation("player-1");
        Game.awaitRequests(backend, "apps/app-1/activations", activations);
    }

    /**
     * The id is looked up by name through SdkCore, so tests use the SDK layout's id names.
     * findViewById's generic return means a wrong T fails only where the result is assigned.
     */
    private static <T extends View> T view(Activity window, String name) {
        return window.findViewById(SdkCore.getResourceId(name, "id"));
    }

    @Test
    public void conversionIsTrackedOnceOnFirstStart() throws Exception {
        // The start in setUp found no tracking address: nothing is opened or marked.
        awaitQueue(1);
        // There is exactly one tracking request so far, from the start in setUp. With no address
        // held, the server answers with tracking_url null.
        assertEquals(1, Game.awaitRequests(backend, "apps/app-1/tracking", 1).size());
        assertFalse(new PrefStorage(activity).isConversionSent());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // From here the tracking answer has an address, so the next start is expected to open it
        // once and mark the conversion.
        backend.holdTrackingUrl("app-1", "http://tracker.example/click?id=7");
        // This start reuses the same activity, so the conversion flag read through PrefStorage
        // carries over from one start to the next.
        Game.start(activity, host, null);
        awaitQueue(2);
        // get(1) is the second tracking request, the one from this start. Its referer field is
        // empty because this start passed null.
        assertEquals("", Game.awaitRequests(backend, "apps/app-1/tracking", 2).get(1).fields.get("referer"));
        assertTrue(new PrefStorage(activity).isConversionSent());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://tracker.example/click?id=7", opened.getDataString());

        // A third start, after the conversion is marked, must not ask for tracking again.
        Game.start(activity, host, null);
        awaitQueue(3);
        // awaitQueue(3) made sure the third start's queued work has run. awaitRequests returns as
        // soon as 2 requests exist, so a size still at 2 rather than 3 shows that no new tracking
        // request was made.
        assertEquals(2, Game.awaitRequests(backend, "apps/app-1/tracking", 2).size());
    }

    @Test
    public void initializeUsesEncryptedHosts() {
        // initialize is called directly, without Game.start, so the hosts read next are the ones
        // initialize sets itself.
        FelloPlayAPI.initialize(activity, "app-1", "token-1", false, game, null);
        SdkCore sdk = SdkCore.getInstance();
        String hosts = sdk.paymentsHost + " " + sdk.rewardsHost + " " + sdk.webHost;
        // This points the SDK back at the local server after the hosts were captured, so anything
        // it sends later in the test goes there.
        Game.start(activity, host, null);
        // Each of the three hosts must be an https address with no whitespace. The joined string
        // doubles as the failure message.
        assertTrue(hosts, hosts.matches("https://\\S+ https://\\S+ https://\\S+"));
    }

    @Test
    public void resumeSendsAppLaunchLog() throws Exception {
        FelloPlayAPI.onResume();
        // idleFor advances the paused main-looper clock by 100 ms and runs anything that onResume
        // scheduled within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        BackendStandIn.Received log = Game.awaitRequests(backend, "logs/app_launch", 1).get(0);
        assertEquals("POST", log.method);
        assertEquals("app-1", log.fields.get("app_id"));
        // The package id is the application package under Robolectric; the test does not set it.
        assertEquals("sg.meltavo.chainchronicleglobal", log.fields.get("package_id"));
        // The top-level viewer_id field must equal the viewer_id inside the JSON text carried in
        // the json field.
        assertEquals(log.fields.get("viewer_id"), new JSONObject(log.fields.get("json")).getString("viewer_id"));
    }

    @Test
    public void priceListArrivesOrFails() throws Exception {
        // The server returns this exact text as the body of GET prices.json when price_list_id is
        // gold.
        backend.holdPriceList("gold", "[{\"price_id\":\"p100\",\"price\":120}]");
        FelloPlayAPI.requestItemPriceList("gold");
        // The callback prints JSONArray's compact form, which matches the held text because that
        // text has no spaces.
        assertEquals("onGetItemPriceList [{\"price_id\":\"p100\",\"price\":120}] true", game.next());

        // Nothing is held for silver, so the server answers 404 and the callback gets a null list
        // and false.
        FelloPlayAPI.requestItemPriceList("silver");
        assertEquals("onGetItemPriceList null false", game.next());
    }

    @Test
    public void failureInCommandIsReportedAsCrash() throws Exception {
        // This is an object where a list is expected, so reading it as a JSONArray throws
        // JSONException.
        backend.holdPriceList("broken", "{\"price\":120}");
        FelloPlayAPI.requestItemPriceList("broken");
        assertEquals("onGetItemPriceList null false", game.next());

        // The same failure is also posted to logs/crash.report on the log host, which Game.start
        // set to the server.
        BackendStandIn.Received crash = Game.awaitRequests(backend, "logs/crash.report", 1).get(0);
        JSONObject report = new JSONObject(crash.fields.get("json"));
        assertTrue(report.getString("description").startsWith("org.json.JSONException"));
        assertEquals("sg.meltavo.chainchronicleglobal", report.getString("app_package"));
    }

    @Test
    public void rewardsCountArrives() throws Exception {
        // The server answers GET campaigns/count for item_id sword with a body whose count is 3.
        backend.holdRewardsCount("sword", 3);
        FelloPlayAPI.requestRewardsCount("player-1", "sword");
        assertEquals("onGetRewardsCount 3", game.next());
        // The player id passed in goes out as the player_id field.
        assertEquals("player-1", Game.awaitRequests(backend, "campaigns/count", 1).get(0).fields.get("player_id"));
    }

    @Test
    public void activationIsReported() throws Exception {
        FelloPlayAPI.reportActivation("player-1");
        BackendStandIn.Received activation = Game.awaitRequests(backend, "apps/app-1/activations", 1).get(0);
        assertEquals("POST", activation.method);
        assertEquals("player-1", activation.fields.get("viewer_id"));
        assertEquals("player-1", activation.fields.get("user_id"));
        // This is the referer that setUp passed to Game.start.
        assertEquals("ad-campaign", activation.fields.get("referer"));
        // The test expects Google Play to be reported as unavailable, sent as "0", in this
        // environment.
        assertEquals("0", activation.fields.get("google_play_available"));
    }

    @Test
    public void paymentReportsPageValuesOrCancel() throws Exception {
        FelloPlayAPI.beginPayment(activity, "player-1", "p100");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The payment window is started with its page address, HTTP method and form body as the
        // url, method and param extras.
        assertEquals(host + "payments", intent.getStringExtra("url"));
        assertEquals("POST", intent.getStringExtra("method"));
        // The ampersands on both sides show that price_id sits between other fields in param.
        assertTrue(intent.getStringExtra("param").contains("&price_id=p100&"));

        // Robolectric starts nothing by itself, so the test launches the window from the started
        // intent.
        ActivityController<PaymentActivity> window = Robolectric.buildActivity(PaymentActivity.class, intent).setup();
        WebView web = view(window.get(), "com_lanvanex_konect_sdk_webview");
        // A finished page with complete=1 in its query carries the purchase's count, price,
        // currency, USD price and transaction id.
        shadowOf(web).getWebViewClient().onPageFinished(web,
                host + "payments?complete=1&count=3&price=120&currency=JPY&price_in_usd=0.80&transaction_id=T-1");
        // The callback is awaited only after the window is paused and stopped.
        window.pause().stop();
        // The fields in order are T-1, an empty reason (hence two spaces), true, 3, 120, JPY and
        // 0.80.
        assertEquals("onPaymentComplete T-1  true 3 120 JPY 0.80", game.next());

        // A second window is closed without any completion page.
        Robolectric.buildActivity(PaymentActivity.class, intent).setup().pause().stop();
        // An empty transaction id, reason cancel, false and count 0 are followed by three empty
        // strings, which is why the text ends in three spaces.
        assertEquals("onPaymentComplete  cancel false 0   ", game.next());
    }

    @Test
    public void paymentWindowFollowsPageLinksAndErrors() throws Exception {
        // The window's page request is made in place, so that its reload action is there at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FelloPlayAPI.beginPayment(activity, "player-1", "p100");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PaymentActivity window = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        WebView web = view(window, "com_lanvanex_konect_sdk_webview");
        // This is the client the window installed; the test calls its callbacks directly instead
        // of loading real pages.
        WebViewClient page = shadowOf(web).getWebViewClient();
        View error = view(window, "com_lanvanex_konect_sdk_system_loaderror");
        View overlay = view(window, "com_lanvanex_konect_sdk_system_progress");

        // A connection error on the page shows the load-error view.
        page.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", host + "payments");
        assertEquals(View.VISIBLE, error.getVisibility());
        // Clicking reload shows the progress overlay at once. Idling the looper afterwards lets
        // the reload's work finish.
        view(window, "com_lanvanex_konect_sdk_button_reload").performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // A finished page hides both the error view and the overlay, and clears the WebView
        // history.
        page.onPageFinished(web, host + "payments");
        assertEquals(View.INVISIBLE, error.getVisibility());
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertTrue(shadowOf(web).wasClearHistoryCalled());

        // When there is history to go back to, Back moves back one page and keeps the window open.
        shadowOf(web).setCanGoBack(true);
        window.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(window.isFinishing());

        // A link on the server's own host with outerlink=false, and a mailto link, both return
        // false, so the WebView handles them itself.
        assertFalse(page.shouldOverrideUrlLoading(web, host + "payments/confirm?outerlink=false"));
        assertFalse(page.shouldOverrideUrlLoading(web, "mailto:help@shop.example"));
        // A link with outerlink=true opens outside as a view intent with the link as its data, and
        // the window finishes.
        assertTrue(page.shouldOverrideUrlLoading(web, "http://shop.example/item?outerlink=true"));
        assertEquals("http://shop.example/item?outerlink=true", shadowOf(window).getNextStartedActivity().getDataString());
        assertTrue(window.isFinishing());

        // A fresh window is needed because the first one has finished.
        PaymentActivity closing = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        WebView closingWeb = view(closing, "com_lanvanex_konect_sdk_webview");
        // The close scheme is consumed and finishes the window.
        assertTrue(shadowOf(closingWeb).getWebViewClient().shouldOverrideUrlLoading(closingWeb, "close://payment"));
        assertTrue(closing.isFinishing());
    }

    @Test
    public void rewardWindowReportsRewardComplete() throws Exception {
        // showReward opens the same PaymentActivity, with the rewards page as url and the item id
        // in param.
        FelloPlayAPI.showReward(activity, "player-1", "sword");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(host + "rewards", intent.getStringExtra("url"));
        assertTrue(intent.getStringExtra("param").contains("&item_id=sword&"));

        ActivityController<PaymentActivity> window = Robolectric.buildActivity(PaymentActivity.class, intent).setup();
        WebView web = view(window.get(), "com_lanvanex_konect_sdk_webview");
        // count=1 is in the query, but only the transaction id and success reach onRewardComplete.
        shadowOf(web).getWebViewClient().onPageFinished(web, host + "rewards?complete=1&count=1&transaction_id=R-1");
        window.pause().stop();
        // The reason between R-1 and true is empty, hence the two spaces.
        assertEquals("onRewardComplete R-1  true", game.next());
    }

    @Test
    public void countryCodeComesFromSim() {
        // With no SIM country set, the SDK reports unknown.
        assertEquals("unknown", FelloPlayAPI.getDeviceCountryCode());
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("jp");
        // The SIM's lowercase jp comes back upper-cased.
        assertEquals("JP", FelloPlayAPI.getDeviceCountryCode());
    }

    @Test
    public void connectionRequestAsksTheUser() throws Exception {
        // The referer_title and referer_package extras make this intent a connection request from
        // another app.
        Intent request = new Intent().putExtra("referer_title", "Guild Chat").putExtra("referer_package", "com.example.guild");
        FelloPlayAPI.handleIntent(request, activity);
        // The popup may start later, so Game.await polls for it while idling the main looper.
        Intent started = Game.await("started activity", shadowOf(activity)::getNextStartedActivity);
        assertEquals(AcceptConnectionActivity.class.getName(), started.getComponent().getClassName());

        AcceptConnectionActivity popup = Robolectric.buildActivity(AcceptConnectionActivity.class, started).setup().get();
        TextView message = view(popup, "com_lanvanex_konect_sdk_confirm_connect_popup_text");
        // The message names the requesting app by referer_title and the host app by the test
        // application's label.
        assertEquals("Guild Chat asks to connect with Back end. Connect now?", message.getText().toString());
        assertNotNull(((ImageView) view(popup, "com_lanvanex_konect_sdk_connect_to")).getDrawable());

        // Yes, with the community app not installed, opens its web page.
        view(popup, "com_lanvanex_konect_sdk_popup_button_positive").performClick();
        assertEquals("https://www.community-apps.example/apps/6/", shadowOf(popup).getNextStartedActivity().getDataString());
        assertTrue(popup.isFinishing());

        // An app whose label is plain text, not a resource, is named by that text.
        activity.getApplicationInfo().labelRes = 0;
        activity.getApplicationInfo().nonLocalizedLabel = "Guild Game";
        // A new popup is built from the same intent after the label change, so its message uses
        // the new label.
        AcceptConnectionActivity declined = Robolectric.buildActivity(AcceptConnectionActivity.class, started).setup().get();
        message = view(declined, "com_lanvanex_konect_sdk_confirm_connect_popup_text");
        assertEquals("Guild Chat asks to connect with Guild Game. Connect now?", message.getText().toString());
        // No closes the popup without starting anything.
        view(declined, "com_lanvanex_konect_sdk_popup_button_negative").performClick();
        assertNull(shadowOf(declined).getNextStartedActivity());
        assertTrue(declined.isFinishing());
    }

    @Test
    public void profileRequestWaitsForUserInfo() throws Exception {
        game.userId = null;
        FelloPlayAPI.handleIntent(new Intent().putExtra("profile_user_id", "friend-9"), activity);
        // poll waits 300 ms for a callback and gives null if none came.
        assertNull(game.calls.poll(300, TimeUnit.MILLISECONDS));
        // A second request while the first still waits is kept too.
        FelloPlayAPI.handleIntent(new Intent().putExtra("profile_user_id", "friend-8"), activity);
        assertNull(game.calls.poll(300, TimeUnit.MILLISECONDS));

        game.userId = "player-1";
        // next() idles the main looper while it polls. Once userId is set, both waiting requests
        // are expected in the order they came.
        assertEquals("showProfile friend-9", game.next());
        assertEquals("showProfile friend-8", game.next());
    }

    @Test
    public void communityAppGetsUserInfo() {
        ComponentName community = new ComponentName("com.lanvanex.rockuapps.community", "com.lanvanex.rockuapps.community.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for the community package makes that app count as
        // installed. In connectionRequestAsksTheUser it is not installed, and Yes falls back to a
        // web page.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(community);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(community, launcher);

        // The started intent targets that component and carries the Game's user fields, plus the
        // host package as referer.
        FelloPlayAPI.startCommunityApp(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(community, started.getComponent());
        assertEquals("player-1", started.getStringExtra("user_id"));
        assertEquals("friend-1", started.getStringExtra("friend_id"));
        assertEquals("Aki", started.getStringExtra("user_name"));
        assertEquals("http://icons.example/aki.png", started.getStringExtra("user_icon"));
        assertEquals("sg.meltavo.chainchronicleglobal", started.getStringExtra("referer"));
    }
}
