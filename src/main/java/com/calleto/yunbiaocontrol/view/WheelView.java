package com.calleto.yunbiaocontrol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: a vertical list of text items that snaps to the item in the middle. offset items show
 * above and below the middle one; blank rows pad both ends so the first and last item can reach
 * the middle. Call setOffset before setItems.
 */
public class WheelView extends ScrollView {

    private static final int SELECTED_COLOR = Color.parseColor("#363638");
    private static final int NORMAL_COLOR = Color.parseColor("#BBBBBB");

    private LinearLayout container;
    /** The items with offset blank rows at each end. */
    private List<String> items = new ArrayList<>();
    /**
     * Default: one row above and one below the middle. selectedIndex 1 is then the first real
     * item.
     */
    private int offset = 1;
    private int itemHeight;
    /** Index into items (so counting the leading blank rows). */
    private int selectedIndex = 1;
    private int initialY;
    private OnWheelViewListener listener;

    /**
     * Polls every 50 ms until the scroll position stops changing, then snaps to the nearest row
     * and reports it.
     */
    private Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int newY = getScrollY();
            if (initialY != newY) {
                // still moving: look again shortly
                initialY = newY;
                postDelayed(this, 50);
                return;
            }
            // Before setItems has measured a row, there is no row height to snap to.
            if (itemHeight == 0) {
                return;
            }
            // With itemHeight 40 and y 130: divided 3, remainder 10, so it snaps back to 120. With
            // y 150, remainder 30 > 20, so it moves on to row 4 at 160.
            int remainder = initialY % itemHeight;
            int divided = initialY / itemHeight;
            if (remainder > itemHeight / 2) {
                divided++;
            }
            // Already on a row boundary, so there is no scroll.
            if (remainder != 0) {
                smoothScrollTo(0, divided * itemHeight);
            }
            // Row count from the top plus the leading blanks gives the index into items.
            selectedIndex = divided + offset;
            if (listener != null) {
                // Reports the index in the caller's list together with the item's text.
                listener.onSelected(selectedIndex - offset, items.get(selectedIndex));
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
        // the two lines around the middle row stay put while the items scroll
        setBackground(new Drawable() {
            private Paint paint = new Paint();

            @Override
            public void draw(Canvas canvas) {
                paint.setColor(Color.parseColor("#83CDE6"));
                // 1 dp, in pixels.
                paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
                int width = getBounds().width();
                // Example: offset 1 and itemHeight 40 put the lines at y 40 and 80, across the
                // middle two thirds of the width.
                canvas.drawLine(width / 6, itemHeight * offset, width * 5 / 6, itemHeight * offset, paint);
                canvas.drawLine(width / 6, itemHeight * (offset + 1), width * 5 / 6, itemHeight * (offset + 1), paint);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        });
    }

    /**
     * Number of items shown above and below the selected one.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Rebuilds everything on each call. offset must already be set, since the padding uses it.
     */
    public void setItems(List<String> list) {
        items = new ArrayList<>();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        // Points at the first real item.
        selectedIndex = offset;
        container.removeAllViews();
        for (String item : items) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setSingleLine(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            textView.setText(item);
            textView.setGravity(Gravity.CENTER);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            container.addView(textView);
            // The height is taken from the first row only, a blank one when offset > 0. Every row
            // is taken to be this tall, since all share text size, padding and single-line layout.
            if (itemHeight == 0) {
                textView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = textView.getMeasuredHeight();
            }
        }
        // Colours the rows for the current scroll before the next layout.
        refreshItemColors(getScrollY());
        requestLayout();
    }

    /**
     * Selects the item at position of the list given to setItems.
     */
    public void setSeletion(int position) {
        // position must lie within the list given to setItems. It is not range-checked, and
        // getSeletedItem indexes items with it.
        selectedIndex = position + offset;
        // Scrolling row position to the top puts it in the middle, because offset blank rows sit
        // above it. onLayout repeats this once the view has a size.
        scrollTo(0, position * itemHeight);
        refreshItemColors(position * itemHeight);
    }

    public String getSeletedItem() {
        return items.get(selectedIndex);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight > 0) {
            // Exactly 2 * offset + 1 rows tall: offset 2 and row height 40 give 200 px.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // a selection made before the first layout could not scroll yet
        if (changed) {
            // Reapplies the selection after a size change, so the chosen row stays in the middle.
            scrollTo(0, (selectedIndex - offset) * itemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemColors(t);
    }

    @Override
    public void fling(int velocityY) {
        // A third of the fling speed keeps the wheel from racing past many rows.
        super.fling(velocityY / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Snapping starts when the finger lifts. The task keeps waiting while a fling is still
            // moving.
            initialY = getScrollY();
            postDelayed(scrollerTask, 50);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Darkens the row nearest the middle for scroll position y.
     */
    private void refreshItemColors(int y) {
        if (itemHeight == 0) {
            return;
        }
        // Same rounding as the snap: the row more than half shown counts as the middle one.
        int position = y / itemHeight + offset;
        if (y % itemHeight > itemHeight / 2) {
            position++;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView textView = (TextView) container.getChildAt(i);
            textView.setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    /**
     * Told the item the wheel settles on after the user scrolls; selectedIndex counts in the list
     * given to setItems.
     */
    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}
