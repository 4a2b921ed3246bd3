/*
 * Runs doRun and reports any Throwable, Errors included, to CrashReporter instead of letting it
 * reach the thread running it.
 */
package com.lanvanex.fello_play.sdk;

/**
 * Runnable which protects the caller from crashing
 *
 */
abstract class SafeRunnable implements Runnable {
    
    @Override
    public final void run() {
        try {
            doRun();
        } catch (Throwable t) {
            CrashReporter.reportCrash(t);
        }
    }
    
    public abstract void doRun();

}
