/*
 * Shows a modal spinner: once created, the dialog inflates dialog_rotate, spins an icon at a
 * constant rate and passes taps on a stop image to an optional OnStopListener.
 */
package com.calleto.yunbiaocontrol.view.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.calleto.yunbiaocontrol.R;

public class RotateDialog extends AlertDialog {

    private ImageView stopButton, rotateIcon;
    private OnStopListener stopListener;

    public RotateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private void setupViews() {
        stopButton = (ImageView) findViewById(R.id.iv_rotate_stop);
        rotateIcon = (ImageView) findViewById(R.id.iv_rotate_icon);
        //旋转动画
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_iv);
        //匀速插值器
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // The interpolator call above already dereferences rotateAnimation, so this check cannot
        // prevent an exception.
        if (rotateAnimation != null) {
            //开始播放动画
            rotateIcon.startAnimation(rotateAnimation);
        }
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it may be set before or after the dialog
                // is shown; without one, taps do nothing.
                if (stopListener != null) {
                    stopListener.onStop();
                }
            }
        });
    }

    public void setStopListener(OnStopListener stopListener) {
        this.stopListener = stopListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rotate);
        // The views exist only after setContentView, so setupViews must follow it.
        setupViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key this returns false without calling the base handler, so the press is
        // not tracked and does not cancel the dialog through the key path.
        return keyCode != KeyEvent.KEYCODE_BACK && super.onKeyDown(keyCode, event);
    }

    public interface OnStopListener {
        void onStop();
    }

}
