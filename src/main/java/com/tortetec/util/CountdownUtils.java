/*
 * Each call to show replaces any running count with a new self-posting Runnable on the main-looper
 * Handler, and stopRun removes that Runnable.
 */
package com.tortetec.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Counts seconds down to zero on a TextView, once a second on the main thread, as hh:mm:ss.
 */
public class CountdownUtils {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    public void show(final long seconds, final TextView textView) {
        stopRun();
        tick = new Runnable() {
            private long left = seconds;

            @Override
            public void run() {
                // A negative start is clamped to 00:00:00; 3725 reads 01:02:05, and 360000 reads
                // 100:00:00 because %02d only pads and never cuts.
                long t = Math.max(left, 0);
                textView.setText(String.format("%02d", t / 3600) + ":" + String.format("%02d", (t / 60) % 60) + ":"
                        + String.format("%02d", t % 60));
                // Posts again only while the value before the decrement is positive, so a start of
                // 3 shows 3, 2, 1, 0 and then stops.
                if (left-- > 0) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.post(tick);
    }

    public void stopRun() {
        handler.removeCallbacks(tick);
    }
}
