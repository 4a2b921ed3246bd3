/*
 * A unit of work the command queue runs, with an optional callback attached.
 */
package com.lanvanex.fello_play.sdk;

interface QueuedCommand {
    public QueuedCommand attach(CommandCallback cb);

    public void run();
}
