/*
 * Draws a track with a highlighted span between two thumbs, plus a red marker for the playing
 * position. Values 0..maxValue are mapped onto the width, inset by one thumb radius at each end.
 * Touches are turned back into values by the inverse of that mapping. ACTION_DOWN picks the nearer
 * thumb, and later events keep dragging that thumb, clamped so the thumbs stay at least
 * progressMinDiff apart and within 0..maxValue. Setters called from code only store the value and
 * redraw.
 */
package com.mp3.converter.mp3.converter.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over 0..max with two thumbs that the user drags to choose a slice. Only a drag by the
 * user reports to the listener; values set from code do not.
 */
public class VideoSliceSeekBar extends View {

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int maxValue, leftProgress, rightProgress, progressMinDiff;
    // -1 hides the marker of the playing position.
    private int videoProgress = -1;
    private boolean sliceBlocked, draggingLeft;
    private SeekBarChangeListener listener;

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 10 dp in pixels, so thumbs keep the same physical size at any screen
        // density.
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public void setLeftProgress(int leftProgress) {
        this.leftProgress = leftProgress;
        invalidate();
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setRightProgress(int rightProgress) {
        this.rightProgress = rightProgress;
        invalidate();
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void videoPlayingProgress(int position) {
        videoProgress = position;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        videoProgress = -1;
        invalidate();
    }

    private float toX(int value) {
        // Math.max(maxValue, 1) avoids dividing by zero before a max is set. For example, with
        // width 220, radius 10 and max 10000, value 5000 maps to 10 + 200 * 5000 / 10000 = 110.
        return thumbRadius + (getWidth() - 2 * thumbRadius) * value / Math.max(maxValue, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        canvas.drawRect(thumbRadius, y - 2, getWidth() - thumbRadius, y + 2, paint);
        paint.setColor(Color.CYAN);
        canvas.drawRect(toX(leftProgress), y - 4, toX(rightProgress), y + 4, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toX(leftProgress), y, thumbRadius, paint);
        canvas.drawCircle(toX(rightProgress), y, thumbRadius, paint);
        if (videoProgress >= 0) {
            paint.setColor(Color.RED);
            canvas.drawRect(toX(videoProgress) - 2, 0, toX(videoProgress) + 2, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the whole gesture, so no thumb moves and the listener is not
        // called.
        if (sliceBlocked) {
            return false;
        }
        // This is the inverse of toX, rounded. A touch beyond either end gives a value below 0 or
        // above maxValue, which the clamps below correct.
        int value = Math.round((event.getX() - thumbRadius) * maxValue / (getWidth() - 2 * thumbRadius));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The thumb is chosen only on ACTION_DOWN. A tie goes to the right thumb because the
            // comparison is strict.
            draggingLeft = Math.abs(value - leftProgress) < Math.abs(value - rightProgress);
        }
        if (draggingLeft) {
            // For example, with max 10000, right at 10000 and a minimum gap of 1000, a drag to the
            // far end leaves the left thumb at 9000.
            leftProgress = Math.max(0, Math.min(value, rightProgress - progressMinDiff));
        } else {
            // The right thumb is held between leftProgress + progressMinDiff and maxValue,
            // mirroring the left clamp.
            rightProgress = Math.min(maxValue, Math.max(value, leftProgress + progressMinDiff));
        }
        if (listener != null) {
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
        invalidate();
        return true;
    }
}
