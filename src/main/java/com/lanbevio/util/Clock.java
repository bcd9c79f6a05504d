/*
 * Keeps a cached wall-clock reading that a background thread, started by the constructor,
 * refreshes every sleepTime milliseconds, so getTime is at most about one interval stale until
 * stop ends the loop.
 */
package com.lanbevio.util;

public class Clock implements Runnable {
    private volatile long time = System.currentTimeMillis();
    private int sleepTime;
    private volatile Thread thread;

    public Clock(int sleepTime) {
        this.sleepTime = sleepTime;
        thread = new Thread(this);
        thread.start();
    }

    public long getTime() {
        return time;
    }

    public void run() {
        // Only the thread made in the constructor runs the loop, so a direct run() call from any
        // other thread returns at once.
        if (Thread.currentThread() != thread) return;
        while (thread != null) {
            try {
                Thread.sleep(sleepTime);
                time = System.currentTimeMillis();
            } catch (Exception e) {}
        }
    }

    public void stop() {
        thread = null;
    }
}
