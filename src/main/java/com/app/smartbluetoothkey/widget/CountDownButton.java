/*
 * Disables a button and counts whole seconds down on its label, then restores the saved label, the
 * enabled state and full opacity. A java.util.Timer thread ticks once a second and passes each
 * tick to the UI thread through the Activity. The view's context must therefore be an Activity.
 */
package com.app.smartbluetoothkey.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownButton extends AppCompatButton {
    private Context mContext;
    private String mtext;
    private int mSecond;

    public CountDownButton(Context context) {
        this(context, null);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Example: setCountDown(3) shows "3 S", the first tick runs at once and shows "2 S", then "1
     * S" a second later, and at 0 the label comes back, roughly 2 seconds after the call.
     */
    public void setCountDown(int second) {
        mSecond = second;
        // The current label is saved here so that it can be put back when the count reaches zero.
        mtext = getText().toString();
        setEnabled(false);
        setText(mSecond + " S");
        setAlpha(0.4f);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mSecond is changed only inside this UI-thread runnable, so the decrement
                        // and the check always see the same value.
                        mSecond = mSecond - 1;
                        if (mSecond < 1) {
                            setEnabled(true);
                            setText(mtext);
                            setAlpha(1f);
                            // Ends the timer and its thread, so no further runs.
                            timer.cancel();
                        } else {
                            setText(mSecond + " S");
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Works the same as setCountDown, except that each label carries the "确定" prefix.
     */
    public void setPsdCountDown(int second) {
        mSecond = second;
        mtext = getText().toString();
        setEnabled(false);
        setText("确定" + mSecond + " S");
        setAlpha(0.4f);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSecond = mSecond - 1;
                        if (mSecond < 1) {
                            setEnabled(true);
                            setText(mtext);
                            setAlpha(1f);
                            timer.cancel();
                        } else {
                            setText("确定" + mSecond + " S");
                        }
                    }
                });
            }
        }, 0, 1000);
    }
}
