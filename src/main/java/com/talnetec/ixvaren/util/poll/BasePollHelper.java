package com.talnetec.ixvaren.util.poll;

import com.talnetec.ixvaren.App;

/**
 * Runs poll() on a background thread at once and then every getInterval() ms, from startPoll until
 * stopPoll. A failed poll is logged and the next one runs on time.
 */
public abstract class BasePollHelper {
    private Thread pollThread;

    public synchronized void startPoll() {
        if (pollThread != null) {
            return;
        }
        pollThread = new Thread(getClass().getSimpleName()) {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    try {
                        poll();
                    } catch (Exception e) {
                        App.Logger.e(getName(), "poll failed: " + e.getMessage());
                    }
                    try {
                        Thread.sleep(getInterval());
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        pollThread.start();
    }

    public synchronized void stopPoll() {
        if (pollThread != null) {
            pollThread.interrupt();
            pollThread = null;
        }
    }

    protected abstract void poll() throws Exception;

    protected abstract long getInterval();
}
