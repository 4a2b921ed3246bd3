/*
 * Keeps queued commands in two first-in-first-out lists and runs them one at a time from a timer
 * that fires every 10 ms. enqueue and the polling share the object's lock, so callers on any
 * thread can add work while ticks take it out. Each tick prefers the priority list. An atomic flag
 * marks a command in progress, which keeps ticks from overlapping and lets stopTimer wait for it.
 * startTimer needs a Looper on its calling thread for its Handler.
 */
package com.lanvanex.fello_play.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

class CommandService extends Service {
    private Timer timer = new Timer();
    private AtomicBoolean running = new AtomicBoolean(false);
    private ArrayList<QueuedCommand> normalQueue = new ArrayList<QueuedCommand>();
    private ArrayList<QueuedCommand> priorityQueue = new ArrayList<QueuedCommand>();

    public CommandService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Priority 1 goes to the priority list and any other value to the normal list; a non-null
     * callback is attached before the command is stored.
     */
    public synchronized void enqueue(QueuedCommand command, CommandCallback cb, int priority) {
        if (cb != null) {
            command.attach(cb);
        }

        if (priority == 1) {
            priorityQueue.add(command);
        }
        else {
            normalQueue.add(command);
        }
    }

    /**
     * Empties the priority list completely before touching the normal list, oldest first within
     * each, and returns null when both are empty.
     */
    private synchronized QueuedCommand pollCommand() {
        QueuedCommand command = null;
        if (priorityQueue.size() > 0) {
            command = priorityQueue.remove(0);
        }
        else if (normalQueue.size() > 0) {
            command = normalQueue.remove(0);
        }
        return command;
    }

    public void runNext() {
        QueuedCommand command = pollCommand();
        if (command != null) {
            command.run();
        }
    }

    public void startTimer() {
        final TimerTask timerTask = new SafeTimerTask() {
            @Override
            public void doWork() {
                // A tick that finds the previous command still running does nothing rather than
                // starting a second one.
                if (!isRunning()) {
                    setRunning(true);
                    runNext();
                    setRunning(false);
                }
            }

            @Override
            public void onError(Throwable t) {
                // Clears the flag so that a failed command does not block every later tick or
                // leave stopTimer waiting.
                setRunning(false);
            }
        };

        final Handler handler = new Handler();

        Runnable startTimer = new SafeRunnable() {
            @Override
            public void doRun() {
                try {
                    timer.scheduleAtFixedRate(timerTask, 10, 10);
                }
                catch (IllegalStateException e) {
                    // the timer could not be scheduled; retry after one second
                    handler.postDelayed(this, 1000);
                }
            }
        };

        handler.post(startTimer);
    }

    public void stopTimer() {
        timer.cancel();
        // cancel stops further ticks but not a command already running, so this waits in 10 ms
        // steps until the flag clears; an interrupt is printed and the wait continues.
        while (isRunning()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void setRunning(boolean flag) {
        running.set(flag);
    }

    private boolean isRunning() {
        return running.get();
    }
}
