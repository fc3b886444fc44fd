/*
 * Draws a vertical index bar (a star, A–Z and #) in rows of equal height, and while it is touched
 * it scrolls an attached ListView to the matching section. onDraw works out the row height
 * mHeight, which setSelection then uses to turn a touch's y into a letter. Each selected letter is
 * also shown in a shared toast.
 */
package com.app.smartbluetoothkey.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.adapter.CommonIndexesAdapter;
import com.app.smartbluetoothkey.utils.ConvertUtils;
import com.app.smartbluetoothkey.utils.VerifyUtils;

public class LetterSidebarView extends View {
    private Paint mPaint;
    /**
     * The order of this array is the order of the rows on screen and the row index that
     * setSelection uses.
     */
    private String[] mLetter = new String[]{"☆", "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private float mHeight;
    private static Toast sToast;
    private ListView mListView;
    private Context context;

    public LetterSidebarView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        // context is set before init because init needs it to convert the text size from dp to
        // pixels.
        this.context = context;
        init();
    }

    public LetterSidebarView(Context context) {
        this(context, null);
        this.context = context;
    }

    public LetterSidebarView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
        this.context = context;
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(ConvertUtils.dpToPx(context, 10f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textX = getWidth() / 2;
        // This is integer division: a height of 570 over 28 rows gives rows 20 px tall, and the
        // spare pixels are left at the bottom.
        mHeight = getHeight() / mLetter.length;
        for (int i = 0; i < mLetter.length; i++) {
            // The text baseline sits at the middle of its row; with 20 px rows, "A" in row 1 is
            // drawn at y = 10 + 20 = 30.
            float textY = mHeight / 2 + i * mHeight;
            canvas.drawText(mLetter[i], textX, textY, mPaint);
        }
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setSelection(event);
                break;

            default:
                break;
        }
        return true;
    }

    private void setSelection(MotionEvent event) {
        // Touches do nothing until a list is attached and has visible children.
        if (mListView == null || mListView.getChildCount() == 0) {
            return;
        }
        // Example: with 20 px rows, a touch at y = 45 gives index 2, which is "B"; during
        // ACTION_MOVE a finger above or below the view gives an index out of range, and that touch
        // is ignored.
        int index = (int) (event.getY() / mHeight);
        if (index < 0 || index >= mLetter.length) {
            return;
        }
        String letter = mLetter[index];
        show(context, letter);
        // The star jumps to the top of the list without looking at the adapter's sections.
        if ("☆".equals(letter)) {
            mListView.setSelection(0);
            return;
        }
        // The list's adapter must be a CommonIndexesAdapter whose getSections returns a String
        // array, or this cast fails.
        String[] sections = (String[]) ((CommonIndexesAdapter) mListView
                .getAdapter()).getSections();
        for (int i = 0; i < sections.length; i++) {
            if (letter.equals(sections[i])) {
                // The index of the section is used directly as the list position; a letter with no
                // matching section leaves the list where it is.
                mListView.setSelection(i);
                break;
            }
        }
    }

    public static void show(Context context, String content) {
        if (VerifyUtils.isNull(content)) {
            return;
        }
        // The first caller's context is kept in the static toast and reused for all later calls.
        if (sToast == null) {
            sToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
            View view = View.inflate(context, R.layout.layout_toast, null);
            sToast.setView(view);
        }
        ((TextView) sToast.getView().findViewById(R.id.tv_content)).setText(content);
        sToast.show();
    }

    /**
     * Builds a fresh, centred, plain toast on each call instead of reusing the shared one.
     */
    public static void Amongshow(Context context,String content) {
        if (VerifyUtils.isNull(content)) {
            return;
        }
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
