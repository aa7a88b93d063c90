/*
 * A compound view that inflates the switch_btn layout into itself and exposes its left and right
 * buttons. Each constructor calls initView, which finds both buttons and a RelativeLayout. It then
 * attaches click handlers that forward to whichever left or right listener was registered through
 * the setters. A click with no listener set does nothing. Because the handlers read the listener
 * fields at click time, listeners can be set or replaced after construction.
 */
package com.calleto.yunbiaocontrol.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calleto.yunbiaocontrol.R;

public class SwitchBtn extends LinearLayout {

	private Button leftButton;
	private Button rightButton;
	private RelativeLayout titleButtonLayout;

	private OnLeftClickListener leftClickListener;
	private OnRightClickListener rightClickListener;

	public SwitchBtn(Context context) {
		super(context);
		initView();
	}

	public SwitchBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public SwitchBtn(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public void initView() {
		// Passing this as the root attaches the inflated views as children of this LinearLayout,
		// so the lookups below find them through the returned view.
		View view = inflate(getContext(), R.layout.switch_btn, this);
        leftButton = (Button) view.findViewById(R.id.btn_switch_left);
        rightButton = (Button) view.findViewById(R.id.btn_switch_right);
        titleButtonLayout = (RelativeLayout) view.findViewById(R.id.rl_title_button);

        leftButton.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (leftClickListener != null) {
					leftClickListener.onLeftClick();
				}
			}
		});

		rightButton.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (rightClickListener != null) {
					rightClickListener.onRightClick();
				}
			}
		});
	}

	public interface OnLeftClickListener {
		public void onLeftClick();
	}

	public interface OnRightClickListener {
		public void onRightClick();
	}

	/**
	 * Returns the inflated buttons so callers can change their text or style directly.
	 */
	public Button getLeftButton() {
		return leftButton;
	}

	public Button getRightButton() {
		return rightButton;
	}

	public void setOnLeftClickListener(OnLeftClickListener leftClickListener) {
		this.leftClickListener = leftClickListener;
	}

	public void setOnRightClickListener(OnRightClickListener rightClickListener) {
		this.rightClickListener = rightClickListener;
	}
}
