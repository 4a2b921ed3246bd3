/*
 * Forwards debug log lines straight to Android's Log.d, with tag and message unchanged.
 */
package sg.meltavo.chainchronicleglobal;

public class DebugUtil
{
	public static class Log
	{
		public static void d(String tag, String msg)
		{
			android.util.Log.d(tag, msg);
		}
	}
}
