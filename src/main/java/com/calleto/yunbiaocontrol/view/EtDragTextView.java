package com.calleto.yunbiaocontrol.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The draggable text of the layout editor: a DragTextView bounded by the editor canvas,
 * parentWidth x parentHeight (px), which EditorActivity sets.
 */
public class EtDragTextView extends DragTextView {

    public static int parentWidth;
    public static int parentHeight;

    public EtDragTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getBoundWidth() {
        return parentWidth;
    }

    @Override
    protected int getBoundHeight() {
        return parentHeight;
    }
}
