package com.app.strim.fenrelio.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;

import com.app.strim.fenrelio.util.FDate;
import com.app.strim.fenrelio.util.FTimeProvider;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * EditText showing a running date-time. It starts from FTimeProvider.getDateProvider's date and
 * advances its own Calendar one second per tick instead of re-reading a clock.
 */
public class CustomDigitalClock extends AppCompatEditText {

    Calendar mCalendar;
    private final static String FORMAT_24_HOUR = "dd-MM-yyyy k:mm:ss";
    private final static String FORMAT_12_HOUR = "dd-MM-yyyy h:mm:ss aa";
    private FormatChangeObserver mFormatChangeObserver;

    String mFormat;
    private Date dateProvider;
    private String TAG = CustomDigitalClock.class.getName();
    private Context context = null;
    private Handler mHandler;

    private Runnable mTicker;
    private boolean mTickerStopped = false;

    @Override
    protected void onAttachedToWindow() {
        // A clock put back after a detach observes the settings again and reads the mode anew.
        if (mTickerStopped) {
            getContext().getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, mFormatChangeObserver);
            setFormat();
        }
        // Cleared before posting so a view that was detached and re-attached ticks again.
        mTickerStopped = false;
        super.onAttachedToWindow();
        try {
            mHandler = new Handler();

            /**
             * requests a tick on the next hard-second boundary
             */
            mTicker = new Runnable() {
                public void run() {
                    try {
                        // A tick that runs after detach exits here without rescheduling.
                        if (mTickerStopped) return;
                        // Shown time moves only per tick, so time spent detached is not added.
                        // Each attach's first run adds a second at once.
                        mCalendar.add(Calendar.SECOND, 1);
                        CustomDigitalClock.this.setText(DateFormat.format(mFormat, mCalendar));
                        invalidate();
                        long now = SystemClock.uptimeMillis();
                        // Aligns to the next whole uptime second. For example, now = 12345 gives
                        // 12345 % 1000 = 345, so next = 13000. At exactly 13000, next is 14000.
                        long next = now + (1000 - now % 1000);
                        mHandler.postAtTime(mTicker, next);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            };
            mTicker.run();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void changeSystemTime(Date date) {
        try {
            String year = FDate.formatDate("yyyy", date);
            String month = FDate.formatDate("MM", date);
            String day = FDate.formatDate("dd", date);

            String hour = FDate.formatDate("HH", date);
            String minute = FDate.formatDate("mm", date);
            String sec = FDate.formatDate("ss", date);

            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());

            String command = "date -s " + year + month + day + "." + hour + minute + sec+"\n";
            Log.e("command",command);
            outputStream.writeBytes(command);
            outputStream.flush();

            outputStream.writeBytes("exit\n");
            outputStream.flush();
            process.waitFor();
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending tick, so a re-attach starts the only chain, and stops observing the
        // settings until the clock is attached again.
        mTickerStopped = true;
        if (mHandler != null) mHandler.removeCallbacks(mTicker);
        getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
    }

    /**
     * Pulls 12/24 mode from system settings
     */
    private boolean get24HourMode() {
        return android.text.format.DateFormat.is24HourFormat(getContext());
    }

    private void setFormat() {
        if (get24HourMode()) {
            mFormat = FORMAT_24_HOUR;
        } else {
            mFormat = FORMAT_12_HOUR;
        }
    }

    /**
     * Observes changes to the system settings and refreshes the 12/24 hour
     * format.
     */
    private class FormatChangeObserver extends ContentObserver {
        /**
         * The Handler binds to the constructing thread's looper, so onChange runs there.
         */
        public FormatChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // Only mFormat changes. The text picks up the new pattern at the next tick.
            setFormat();
        }
    }

    public CustomDigitalClock(Context context) {
        super(context);
        this.context = context;
        initClock(context);
    }

    public CustomDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor does not call init before initClock.
        FTimeProvider.init(context);
        initClock(context);
    }

    /**
     * The network time is set last: without one (getDateProvider gives null when NTP could not be
     * reached) setTime throws, and the clock keeps the phone's time from Calendar.getInstance.
     */
    private void initClock(Context context) {
        context.getResources();

        try {
            this.context = context;
            dateProvider = FTimeProvider.getDateProvider(context);
            mCalendar = Calendar.getInstance();
            mFormatChangeObserver = new FormatChangeObserver();
            // notifyForDescendants is true, so any Settings.System change re-reads 12/24 mode.
            getContext().getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, mFormatChangeObserver);
            setFormat();
            mCalendar.setTime(dateProvider);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void close() {
        onDetachedFromWindow();
    }
}
