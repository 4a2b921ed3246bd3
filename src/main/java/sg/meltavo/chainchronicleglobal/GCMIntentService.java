/*
 * Builds one notification from values the caller passes and posts it under the caller's id through
 * the system NotificationManager.
 */
package sg.meltavo.chainchronicleglobal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GCMIntentService
{
	/**
	 * Posts a notification built with exactly the given values; its tap opens the app's launch
	 * activity, and a set wav names the app's raw resource used as its sound.
	 */
	@SuppressWarnings("deprecation")
	public static void pushNotification_sub_discouraged(Context context, int id, String title, String msg, int flags, int defaults, int icon, String wav, String ticker)
	{
		Notification.Builder builder = new Notification.Builder(context)
			.setSmallIcon(icon)
			.setContentTitle(title)
			.setContentText(msg)
			.setTicker(ticker)
			.setDefaults(defaults);

		// This is null when the package has no launcher activity, and then the notification gets
		// no tap action at all.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launchIntent != null)
		{
			// The id is also the PendingIntent request code, so notifications with different ids
			// keep separate pending intents.
			builder.setContentIntent(PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_IMMUTABLE));
		}
		if (wav != null)
		{
			builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + wav));
		}

		Notification notification = builder.build();
		// Flags are ORed in after build(), so the caller's bits are added to the ones the builder
		// set rather than replacing them.
		notification.flags |= flags;

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the earlier notification.
		manager.notify(id, notification);
	}
}
