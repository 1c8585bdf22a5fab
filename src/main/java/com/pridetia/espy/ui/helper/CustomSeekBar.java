/*
 * A seek bar driven by vertical touch. onTouchEvent maps the finger's Y position to progress, with
 * the top giving the maximum, and reports start, change and stop to a listener held in this class
 * rather than in the base SeekBar. Separately, addSeekBar builds a second, plain SeekBar with one
 * position per label and a row of number labels, and adds both to a given LinearLayout. A listener
 * must be set before the first touch, because the touch handler calls it without a null check.
 */
package com.pridetia.espy.ui.helper;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class CustomSeekBar extends AppCompatSeekBar {

    /**
     * A separate SeekBar built by addSeekBar; it does not use this view's touch handling.
     */
    SeekBar mSeekBar;
    LinearLayout mSeekLin;
    Context mContext;
    /**
     * Receives every tracking callback and is set only through the overridden
     * setOnSeekBarChangeListener.
     */
    private SeekBar.OnSeekBarChangeListener onChangeListener;
    private int lastProgress = 0;
    int minValue;
    int maxValue;
    /**
     * Equals maxValue minus minValue (for example, 1 and 6 give 5) and sets both the label count
     * and the second SeekBar's range.
     */
    int maxCount;
    int textColor;

    public CustomSeekBar(Context context,
                         int minValue, int maxValue,
                         int textColor) {
        super(context);

        // The field is still null at this point, so the base SeekBar gets no listener and all
        // callbacks come from onTouchEvent.
        super.setOnSeekBarChangeListener(this.onChangeListener);

        this.mContext = context;

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.maxCount = maxValue - minValue;
        this.textColor = textColor;

    }

    public void addSeekBar(LinearLayout parent) {

        // Only a null parent reaches the else branch, because the parameter is already typed
        // LinearLayout.
        if (parent instanceof LinearLayout) {
            parent.setOrientation(LinearLayout.VERTICAL);
            mSeekBar = new SeekBar(mContext);
            // A max of maxCount - 1 gives maxCount positions, from 0 to maxCount - 1, which is one
            // per label.
            mSeekBar.setMax(maxCount - 1);

            mSeekLin = new LinearLayout(mContext);
            mSeekLin.setOrientation(LinearLayout.HORIZONTAL);
            mSeekLin.setPadding(10, 0, 10, 0);

            LinearLayout.LayoutParams tv_Weight = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv_Weight.setMargins(35, 10, 35, 0);

            mSeekLin.setLayoutParams(tv_Weight);


            // The labels are filled in before both views are added. The seek bar is added first so
            // the labels sit below it.
            this.addLabelsBelowSeekBar();

            parent.addView(mSeekBar);
            parent.addView(mSeekLin);

        } else {
            Log.e("CustomSeekBar", " Parent is not a LinearLayout");
        }
    }

    private void addLabelsBelowSeekBar() {
        for (int i = 0; i < maxCount; i++) {

            TextView txtLbl = new TextView(mContext);
            // Labels run from minValue + 1 to maxValue, so min 1 and max 6 give the labels 2
            // through 6.
            txtLbl.setText(String.valueOf(minValue + i + 1));
            txtLbl.setTextColor(this.textColor);
            txtLbl.setGravity(Gravity.LEFT);

            mSeekLin.addView(txtLbl);
            // Every label except the last gets weight 1 so they share the row's spare width; the
            // last gets 0 and keeps its own width at the end.
            float w = (i == (maxCount - 1)) ? 0 : 1;
            txtLbl.setLayoutParams(getLayoutParams(w));
        }
    }


    LinearLayout.LayoutParams getLayoutParams(float weight) {
        return new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                weight);
    }

    // Keeps the listener for our own touch handling instead of handing it to the SeekBar.
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this.onChangeListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false and so does not take the gesture.
        if (!this.isEnabled()) {
            return false;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                this.onChangeListener.onStartTrackingTouch(this);
                setPressed(true);
                setSelected(true);
                break;

            case MotionEvent.ACTION_MOVE:
                // The base handler runs first, then the progress is replaced by a value computed
                // from Y. For example, max 100, height 200 and y 50 give 100 - 25 = 75, and the
                // listener receives that raw value.
                super.onTouchEvent(event);

                // Progress Length * Touch Y / Seek Bar Height;
                int progress = this.getMax() - (int) (this.getMax() * event.getY() / this.getHeight());

                // Apply and report the progress, and redraw the thumb.
                setProgress(progress);
                this.onChangeListener.onProgressChanged(this, progress, true);
                this.onSizeChanged(this.getWidth(), this.getHeight(), 0,0);

                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_UP:
                this.onChangeListener.onStopTrackingTouch(this);
                setPressed(false);
                setSelected(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                setPressed(false);
                setSelected(false);
                break;
        }
        // Returning true for every handled action keeps the rest of the gesture coming to this
        // view.
        return true;
    }


}
