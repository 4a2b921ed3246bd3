/*
 * Hooks a queued command can report to when it starts and when it finishes.
 */
package com.lanvanex.fello_play.sdk;

interface CommandCallback {
    public void onStart(QueuedCommand cmd);

    public void onFinish(QueuedCommand cmd);
}
