package com.calleto.yunbiaocontrol.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.view.dialogs.TextDialog;

/**
 * Text on the layout canvas that the finger drags around. It moves by its layout margins, so
 * getLeft()/getTop() give its place in the canvas, and stays inside 0..maxWidth x 0..maxHeight.
 * A touch that does not move performs a click and opens the text style dialog.
 */
public class DragTextView extends TextView {

    /** 可拖动范围(px)，由画布尺寸算出 */
    public static int maxWidth;
    /**
     * Both bounds are shared by every instance and are 0 until set. A bound of 0 clamps the view
     * to 0,0.
     */
    public static int maxHeight;

    private int touchSlop;
    private int downX, downY;
    private int startLeft, startTop;
    private boolean dragging;

    public DragTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Right edge limit of the drag, in px. */
    protected int getBoundWidth() {
        return maxWidth;
    }

    /** Bottom edge limit of the drag, in px. */
    protected int getBoundHeight() {
        return maxHeight;
    }

    /** The style dialog a tap opens: the new layout's TextDialog. */
    protected Dialog createStyleDialog() {
        return TextDialog.create(getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates: the view itself moves, so view-relative coordinates would shift
        // under the finger.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                startLeft = getLeft();
                startTop = getTop();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Inside the touch slop the gesture can still be a tap. Once dragging starts, it
                // stays a drag until the next DOWN.
                if (!dragging && Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop) {
                    return true;
                }
                dragging = true;
                // Measured from where the gesture began: a start left of 100 plus 30 px to the
                // right gives 130.
                moveTo(startLeft + x - downX, startTop + y - downY);
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // performClick keeps click listeners and accessibility services informed of
                    // the tap.
                    performClick();
                    createStyleDialog().show();
                }
                return true;
        }
        // ACTION_CANCEL and other actions go to TextView; dragging is reset only on the next DOWN.
        return super.onTouchEvent(event);
    }

    private void moveTo(int left, int top) {
        // The parent must give MarginLayoutParams, or this cast throws ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Clamped to 0..bound - width. With bound 720 and width 200, left 600 becomes 520 and left
        // -10 becomes 0.
        params.leftMargin = Math.max(0, Math.min(left, getBoundWidth() - getWidth()));
        params.topMargin = Math.max(0, Math.min(top, getBoundHeight() - getHeight()));
        setLayoutParams(params);
    }
}
