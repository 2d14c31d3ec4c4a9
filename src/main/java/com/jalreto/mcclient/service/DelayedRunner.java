package com.jalreto.mcclient.service;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks once after a delay or periodically, on the thread of a Handler (the main thread
 * unless a Handler is given). cancel() drops every task scheduled so far; tasks scheduled after
 * it run as usual.
 */
public final class DelayedRunner {

    private final Handler handler;

    /** The scheduled wrappers; a wrapper runs its task only while it is listed here. */
    private final List<Runnable> scheduled = new ArrayList<Runnable>();

    public DelayedRunner() {
        this(new Handler(Looper.getMainLooper()));
    }

    public DelayedRunner(Handler handler) {
        this.handler = handler;
    }

    /** Runs the task once after delayMs milliseconds. */
    public synchronized void schedule(final Runnable task, long delayMs) {
        Runnable once = new Runnable() {
            @Override
            public void run() {
                synchronized (DelayedRunner.this) {
                    if (!scheduled.remove(this)) {
                        return;
                    }
                }
                task.run();
            }
        };
        scheduled.add(once);
        handler.postDelayed(once, delayMs);
    }

    /** Runs the task after delayMs milliseconds and then every periodMs milliseconds. */
    public synchronized void schedule(final Runnable task, long delayMs, final long periodMs) {
        Runnable periodic = new Runnable() {
            @Override
            public void run() {
                synchronized (DelayedRunner.this) {
                    if (!scheduled.contains(this)) {
                        return;
                    }
                    // Posted again before the task runs, so the task's own running time does
                    // not stretch the period.
                    handler.postDelayed(this, periodMs);
                }
                task.run();
            }
        };
        scheduled.add(periodic);
        handler.postDelayed(periodic, delayMs);
    }

    /** Drops every task scheduled so far. */
    public synchronized void cancel() {
        for (Runnable r : scheduled) {
            handler.removeCallbacks(r);
        }
        scheduled.clear();
    }
}
