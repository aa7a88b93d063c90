/*
 * Hosts a two-way switch that swaps itemsFragment and marketFragment in the fl_device_head
 * container, plus a button that opens AddLayoutActivity. On first creation onCreateView adds
 * itemsFragment with the left half styled as selected. The switch listeners then restyle both
 * halves and replace the fragment in the container. The two header image views are published
 * through static fields, which the layout list fragments use to attach their filter menus and set
 * visibility.
 */
package com.calleto.yunbiaocontrol.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.AddLayoutActivity;
import com.calleto.yunbiaocontrol.util.SwitchBtn;

/**
 * 发布页面
 */

public class ProgramFragment extends Fragment {

    private SwitchBtn switchBtn;
    private FloatingActionButton addLayoutButton;
    /**
     * Created once per instance and reused on every switch, so replace swaps the same two objects
     * instead of new ones.
     */
    private ItemsFragment itemsFragment = new ItemsFragment();
    private MarketFragment marketFragment = new MarketFragment();

    /**
     * Static so the layout fragments can reach them; they stay null until onCreateView runs and
     * are reassigned each time it runs.
     */
    public static ImageView phoneButton, pcButton;

    // Builds the fragment's view
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_program, container, false);

        switchBtn = (SwitchBtn) view.findViewById(R.id.sb_device_select);
        addLayoutButton = (FloatingActionButton) view.findViewById(R.id.fab_device_addLayout);

        phoneButton = (ImageView) view.findViewById(R.id.iv_device_change_phone);
        pcButton = (ImageView) view.findViewById(R.id.iv_device_change_pc);

        // Skipped when itemsFragment is already attached, so recreating the view doesn't add it
        // twice. The styling gives the left half the pressed look, matching the itemsFragment
        // being shown.
        if (!itemsFragment.isAdded()){

            switchBtn.getRightButton().setBackground(getResources().getDrawable(R.drawable.switch_right_btn));
            switchBtn.getRightButton().setTextColor(Color.parseColor("#FFFFFF"));
            switchBtn.getLeftButton().setBackground(getResources().getDrawable(R.drawable.switch_left_press));
            switchBtn.getLeftButton().setTextColor(Color.parseColor("#363638"));

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.fl_device_head, itemsFragment);
            ft.commit();
        }

        initListeners();
        return view;
    }


    private void initListeners() {

        // Captured once; both listeners restyle these same two buttons.
        final Button leftButton = switchBtn.getLeftButton();
        final Button rightButton = switchBtn.getRightButton();

        //切换PC和移动设备
        switchBtn.setOnLeftClickListener(new SwitchBtn.OnLeftClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onLeftClick() {
                leftButton.setBackground(getResources().getDrawable(R.drawable.switch_left_press));
                leftButton.setTextColor(Color.parseColor("#363638"));

                rightButton.setBackground(getResources().getDrawable(R.drawable.switch_right_btn));
                rightButton.setTextColor(Color.parseColor("#FFFFFF"));
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // replace removes whatever is in the container, so switching back and forth keeps
                // exactly one of the two fragments there.
                ft.replace(R.id.fl_device_head, itemsFragment)
                        .commit();
            }
        });
        switchBtn.setOnRightClickListener(new SwitchBtn.OnRightClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onRightClick() {

                rightButton.setBackground(getResources().getDrawable(R.drawable.switch_right_press));
                rightButton.setTextColor(Color.parseColor("#363638"));

                leftButton.setBackground(getResources().getDrawable(R.drawable.switch_left_btn));
                leftButton.setTextColor(Color.parseColor("#FFFFFF"));
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Mirrors the left branch: the right half takes the pressed look and
                // marketFragment replaces the container's content.
                ft.replace(R.id.fl_device_head, marketFragment).commit();
            }
        });
        addLayoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), AddLayoutActivity.class);
                startActivity(intent);
            }
        });
    }
}
