package com.calleto.yunbiaocontrol.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.calleto.yunbiaocontrol.view.dialog.TextDialogs;

/**
 * The draggable text of the layout editor: a DragTextView bounded by the editor canvas,
 * parentWidth x parentHeight (px), which EditorActivity sets. A tap opens the editor's TextDialogs.
 */
public class EtDragTextView extends DragTextView {

    /**
     * Shared by every instance and 0 until set. Until then the text is held at 0,0.
     */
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

    @Override
    protected Dialog createStyleDialog() {
        return TextDialogs.createTextDialog(getContext());
    }
}
