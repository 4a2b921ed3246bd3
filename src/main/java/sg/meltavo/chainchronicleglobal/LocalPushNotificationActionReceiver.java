/*
 * Reads a notification's id, title, message, flags, defaults, icon, sound and ticker text from the
 * broadcast's extras and passes them, with the receiving context, to
 * GCMIntentService.pushNotification_sub_discouraged.
 */
package sg.meltavo.chainchronicleglobal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

public class LocalPushNotificationActionReceiver extends WakefulBroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		DebugUtil.Log.d("Unity", "===========LocalPushNotificationActionReceiver.onReceive");
		
		String action_name = intent.getAction();
		// A key missing from the bundle reads as 0 for the int fields and as null for the strings,
		// and those values are passed on unchanged.
		Bundle extras = intent.getExtras();
		int notif_id = extras.getInt("EX_ID");
		String title = extras.getString("EX_TITLE");
		String msg = extras.getString("EX_MSG");
		int flags = extras.getInt("EX_FLAGS");
		int defaults = extras.getInt("EX_DEFAULTS");
		int icon = extras.getInt("EX_ICON");
		String str_wav = extras.getString("EX_WAV");
		String tickerText = extras.getString("EX_TICKER");

		DebugUtil.Log.d("Unity", "===========notif_id " + notif_id + " title : " + title + " action : " + action_name);

		GCMIntentService.pushNotification_sub_discouraged(context, notif_id, title, msg, flags, defaults, icon, str_wav, tickerText);
	}
}
