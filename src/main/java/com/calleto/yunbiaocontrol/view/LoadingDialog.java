package com.calleto.yunbiaocontrol.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加载中对话框: a frame animation with an optional message under it, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    private String message;
    private int animResId;
    private ImageView animView;

    /**
     * @param message   text under the animation; hidden when empty
     * @param animResId an animation-list drawable, started while the dialog shows
     * @param themeResId the dialog's theme
     */
    public LoadingDialog(Context context, String message, int animResId, int themeResId) {
        super(context, themeResId);
        this.message = message;
        this.animResId = animResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        animView = new ImageView(getContext());
        // The drawable is set here because onStart reads it back from the view to start it.
        animView.setImageResource(animResId);
        layout.addView(animView);

        TextView messageView = new TextView(getContext());
        messageView.setGravity(Gravity.CENTER);
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        layout.addView(messageView);

        setContentView(layout);
    }

    @Override
    protected void onStart() {
        // Starting in onStart, not onCreate, restarts the animation each time the dialog shows
        // again.
        super.onStart();
        Drawable drawable = animView.getDrawable();
        // A resource that is not an animation-list is shown still, without error.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopped when the dialog hides, so the frames do not keep running behind it.
        Drawable drawable = animView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }
}
