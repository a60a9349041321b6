/*
 * Ticks on the main looper. start posts the first tick after interval seconds. Each tick adds
 * interval to the count, tells every listener, and posts the next tick while still running. stop
 * clears the flag and the pending tick.
 */
package cn.m4399.operate.provider;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts seconds on the main thread, one tick every interval seconds; each listener hears how far
 * the count has got against its target.
 */
public class CountdownTimer {

    /** Hears each tick; target is the count it waits for. */
    public abstract static class Listener {
        protected final long target;

        public Listener(long target) {
            this.target = target;
        }

        public abstract void onTick(boolean finished, long howLongToWait, long countdown, long countdownInterval);
    }

    private final long interval;
    private final List<Listener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long count;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // For example, with interval 5 and target 12, the ticks give 5, 10 and 15; the third
            // has finished true and a wait of 0.
            count += interval;
            // A copy is walked, so a listener can remove itself during its tick.
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onTick(count >= listener.target, Math.max(0, listener.target - count), count, interval);
            }
            // A listener may call stop during the tick, so the next tick is posted only while
            // still running.
            if (running) {
                handler.postDelayed(this, interval * 1000);
            }
        }
    };

    public CountdownTimer(long intervalSeconds) {
        this.interval = intervalSeconds;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void start() {
        running = true;
        handler.postDelayed(tick, interval * 1000);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
