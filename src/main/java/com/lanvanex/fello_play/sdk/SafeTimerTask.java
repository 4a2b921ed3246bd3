/*
 * Runs doWork, always passes failures to the overridable onError hook, and reports them to
 * CrashReporter at most once per five seconds.
 */
package com.lanvanex.fello_play.sdk;

import java.util.TimerTask;

/**
 * Timer task which protects the caller from crashing
 *
 */
abstract class SafeTimerTask extends TimerTask {
    
    /**
     * Static, so the throttle is shared by every instance: errors at 20000 and 23000 ms report
     * only the first, while one at 26000 ms is reported again.
     */
    private static long lastErrorTime = 0;
    
	@Override
	public final void run() {
        try {
            doWork();
        } catch (Throwable t) {
        	onError(t);
        	long now = System.currentTimeMillis();
        	if (now > lastErrorTime + 5000) {
        		CrashReporter.reportCrash(t);
        		lastErrorTime = now;
        	}
        }
	}
	
    public void onError(Throwable t) {}
	
	public abstract void doWork();
}
