/*
 * Base for queued SDK commands: run() is final and wraps the subclass's onExecute() between the
 * attached callback's onStart and onFinish notifications.
 */
package com.lanvanex.fello_play.sdk;

/**
 * Base class of queue commands used in the SDK
 * 
 */
abstract class BaseTask implements QueuedCommand {
    private CommandCallback listener;

    /**
     * Set command callback
     * @param listener - A callback instance
     */
    @Override
    public QueuedCommand attach(CommandCallback listener) {
        this.listener = listener;
        // Returns itself so attach can be chained onto construction.
        return this;
    }
    
    /**
     * @return Current command callback
     */
    public CommandCallback getListener() {
        return listener;
    }

    /**
     * Executes command. Derived command should implement onExecute, not run!
     */
    @Override
    public final void run() {
        // The listener is read once, so both notifications go to the same callback; if onExecute
        // throws, onFinish is not called.
        CommandCallback listener = this.getListener();
        
        if (listener != null) {
            listener.onStart(this);
        }
        
        onExecute();
        
        if (listener != null) {
            listener.onFinish(this);
        }
    }
    
    /**
     * The main command logic should be implemented here
     */
    protected abstract void onExecute();
}
