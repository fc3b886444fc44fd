/*
 * Turns an image into a hold-to-confirm button: a press shows the pressed image and starts a
 * countdown of maxTime milliseconds, and only a hold that lasts the full countdown fires
 * onButtonClick. onTouchEvent is the only driver; it hands state to the timer callbacks through
 * clickdown and firstTime, and the timer is stored in mTimer so a release can cancel it. The limit
 * and both images come from XML attributes in getAttrs, or from the setters.
 */
package com.app.smartbluetoothkey.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.app.smartbluetoothkey.R;

import java.util.Date;

public class ButtonImageView extends ImageView {
    Vibrator mVibrator;
    private Context mContext;
    private ButtonImageView mButtonImageView;
    private onButtonClickListener mButtonClickListener;
    private int imgPressed;
    private int imgNormal;
    private CountDownTimer mTimer;
    private long maxTime;
    private long minTime;
    private long mtime;
    private long firstTime;
    private long secondTime;
    private boolean clickdown = false;
    private boolean first = true;
    private boolean openClick = false;
    private boolean taskSucceed = false;

    /**
     * getAttrs is not run here, so maxTime stays 0 and both image ids stay 0 until the setters are
     * called.
     */
    public ButtonImageView(Context context) {
        super(context);
        mContext = context;
        mButtonImageView = ButtonImageView.this;
        //获取系统服务(VIBRATOR_SERVICE)返回一个Vibrator对象
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public ButtonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mButtonImageView = ButtonImageView.this;
        //获取系统服务(VIBRATOR_SERVICE)返回一个Vibrator对象
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        getAttrs(context, attrs);
    }

    public ButtonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mButtonImageView = ButtonImageView.this;
        //获取系统服务(VIBRATOR_SERVICE)返回一个Vibrator对象
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        getAttrs(context, attrs);
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        //获取自定义属性值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonImageViewAttr);
        // With no maxTime attribute a press must be held for 2000 ms before onButtonClick fires.
        maxTime = typedArray.getInteger(R.styleable.ButtonImageViewAttr_maxTime, 2000);
        minTime = typedArray.getInteger(R.styleable.ButtonImageViewAttr_minTime, 0);
        imgPressed = typedArray.getResourceId(R.styleable.ButtonImageViewAttr_imgPressed, 0);
        imgNormal = typedArray.getResourceId(R.styleable.ButtonImageViewAttr_imgNormal, 0);
        //设置图片默认状态
        setImageResource(imgNormal);
        typedArray.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setImageResource(imgPressed);
            clickdown = true;
            // The press time is kept so that the release branch can measure how long the button
            // was held.
            firstTime = new Date(System.currentTimeMillis()).getTime();
            if (mButtonClickListener != null) {
                // onButtonFirst fires on every press, before anyone knows whether the hold will
                // last long enough.
                mButtonClickListener.onButtonFirst(mButtonImageView);
            }
            // 按住达到 maxTime 时触发点击回调
            mTimer = new CountDownTimer(maxTime, 10) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (openClick) {
                        openClick = false;
                        setImageResource(imgNormal);
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // clickdown is still true only if no ACTION_UP or ACTION_CANCEL came during
                    // the countdown.
                    if (clickdown) {
                        if (mButtonClickListener != null) {
                            mButtonClickListener.onButtonClick(mButtonImageView);
                        }
                        setImageResource(imgPressed);
                    }
                    first = true;
                }
            }.start();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            clickdown = false;
            // Example: with maxTime 2000, a release after 1500 ms gives mtime 1500, which is below
            // 2000, so the countdown is cancelled and onButtonClick never runs.
            mtime = new Date(System.currentTimeMillis()).getTime() - firstTime;
            // A hold that reached maxTime skips this branch, so the image set in onFinish stays
            // after the release.
            if (mtime < maxTime) {
                setImageResource(imgNormal);
                mTimer.cancel();
            }
        }
        // Consuming every event keeps the gesture here, so ACTION_UP arrives after ACTION_DOWN,
        // or ACTION_CANCEL when a parent takes the gesture over.
        return true;
    }

    /**
     * 设置按钮的点击事件
     */
    public void setButtonClickListener(onButtonClickListener listener) {
        this.mButtonClickListener = listener;
    }

    /**
     * Both getMaxTime and setMaxTime work in milliseconds, the unit that the countdown and the
     * elapsed-time check use.
     */
    public long getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public long getMinTime() {
        return minTime;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    public int getImgPressed() {
        return imgPressed;
    }

    public void setImgPressed(int imgPressed) {
        this.imgPressed = imgPressed;
    }

    public int getImgNormal() {
        return imgNormal;
    }

    public void setImgNormal(int imgNormal) {
        this.imgNormal = imgNormal;
    }

    public boolean isTaskSucceed() {
        return taskSucceed;
    }

    public void setTaskSucceed(boolean taskSucceed) {
        this.taskSucceed = taskSucceed;
    }

    /**
     * 自定义接口利用this传递参数
     */
    public interface onButtonClickListener {
        /**
         * Called from the countdown's onFinish once a hold has lasted maxTime.
         */
        void onButtonClick(View v);

        void onButtonLongClick(View v);

        /**
         * Called on every ACTION_DOWN.
         */
        void onButtonFirst(View v);
    }
}
