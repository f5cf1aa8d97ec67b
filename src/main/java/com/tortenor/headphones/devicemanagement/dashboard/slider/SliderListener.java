/*
 * Turns slider drags into periodic progress reports. Starting a drag schedules a repeating Timer
 * for that SeekBar. Stopping cancels it, sends one final report and then calls onSeekDone.
 */
package com.tortenor.headphones.devicemanagement.dashboard.slider;

import android.widget.SeekBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class SliderListener implements SeekBar.OnSeekBarChangeListener {

    private final Map<SeekBar, Timer> timers = new HashMap<>();

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Reports the progress every 250 ms while the user drags the slider.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                reportProgress(seekBar);
            }
        }, 0, 250);
        // Keyed by SeekBar so onStopTrackingTouch can cancel the Timer started for the same
        // slider.
        timers.put(seekBar, timer);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Timer timer = timers.get(seekBar);
        timer.cancel();
        timers.remove(seekBar);

        // This report after cancelling sends the position at release, which the last 250 ms tick
        // may not have seen.
        reportProgress(seekBar);
        onSeekDone();
    }

    private void reportProgress(SeekBar seekBar) {
        onProgressUpdate(seekBar.getProgress());
    }

    protected abstract void onProgressUpdate(int progress);

    protected abstract void onSeekDone();
}
