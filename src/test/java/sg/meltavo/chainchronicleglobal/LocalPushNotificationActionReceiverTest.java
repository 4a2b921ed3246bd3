/*
 * Checks that a broadcast to LocalPushNotificationActionReceiver posts a notification built from
 * its extras. EX_ID becomes the notification id, and the other extras become the title, text,
 * flags, defaults, icon, sound name and ticker. Robolectric's shadow NotificationManager keeps
 * posted notifications by id, which is how the test reads the result back.
 */
package sg.meltavo.chainchronicleglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalPushNotificationActionReceiverTest {
    @Test
    public void broadcastPostsNotificationWithItsExtras() {
        Application context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, LocalPushNotificationActionReceiver.class)
                .putExtra("EX_ID", 42)
                .putExtra("EX_TITLE", "Stamina full")
                .putExtra("EX_MSG", "Your party is ready")
                .putExtra("EX_FLAGS", Notification.FLAG_AUTO_CANCEL)
                .putExtra("EX_DEFAULTS", Notification.DEFAULT_VIBRATE)
                .putExtra("EX_ICON", android.R.drawable.ic_dialog_info)
                .putExtra("EX_WAV", "chime")
                .putExtra("EX_TICKER", "Stamina");

        context.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so until it is idled the receiver has not
        // run.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(42);
        assertNotNull(notification);
        assertEquals("Stamina full", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your party is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Stamina", notification.tickerText.toString());
        // Only the auto-cancel bit is checked, because the caller's flags are ORed onto whatever
        // bits the builder already set.
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults);
        // The wav name becomes an android.resource URI under the package's raw folder.
        assertEquals("android.resource://sg.meltavo.chainchronicleglobal/raw/chime", notification.sound.toString());
    }
}
