/*
 * Main screen with four tabs, each showing one fragment in a shared container. Fragments are
 * created on first selection and then kept; every switch hides all existing ones and shows or adds
 * the chosen one in a single transaction. onStart adds the first page after a short delay when
 * none exists, and onCreate reuses fragments the framework restored. A connectivity receiver and
 * an EventBus subscription, both registered in onCreate and released in onDestroy, toggle a
 * disconnection banner. The back key needs two presses within 2 seconds to close the screen.
 */
package com.calleto.yunbiaocontrol.activity;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.app.NetworkChangeReceiver;
import com.calleto.yunbiaocontrol.app.NetworkEvent;
import com.calleto.yunbiaocontrol.fragment.DeviceManageFragment;
import com.calleto.yunbiaocontrol.fragment.MainFragment;
import com.calleto.yunbiaocontrol.fragment.MyInfoFragment;
import com.calleto.yunbiaocontrol.fragment.ProgramFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能:主界面
 */
@ContentView(R.layout.activity_home)
public class HomeActivity extends BaseActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy; the two must stay paired, since
     * unregisterReceiver throws for a receiver that was never registered.
     */
    private NetworkChangeReceiver connectivityReceiver;//网络状态监听器
    /**
     * Each fragment field stays null until its tab is first opened or the fragment is restored;
     * hideFragments and the tab clicks treat null as "not yet added".
     */
    private MainFragment mainFragment;
    private DeviceManageFragment deviceFragment;
    private ProgramFragment programFragment;
    private MyInfoFragment mineFragment;
    @ViewInject(R.id.txt_main)
    private TextView mainTab;
    @ViewInject(R.id.txt_device)
    private TextView deviceTab;
    @ViewInject(R.id.txt_programe)
    private TextView programTab;
    @ViewInject(R.id.txt_mine)
    private TextView mineTab;
    @ViewInject(R.id.rl_tips_connection)
    private RelativeLayout tipsConnectionLayout;//断网提示布局
    /**
     * Static, so all instances share it; true means one back press is already counted and the next
     * one closes the screen.
     */
    private static boolean exitPending = false;

    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时取回恢复的页面，免得再加一个首页
        List<Fragment> restored = getSupportFragmentManager().getFragments();
        if (restored != null) {
            for (Fragment fragment : restored) {
                if (fragment instanceof MainFragment) mainFragment = (MainFragment) fragment;
                if (fragment instanceof DeviceManageFragment) deviceFragment = (DeviceManageFragment) fragment;
                if (fragment instanceof ProgramFragment) programFragment = (ProgramFragment) fragment;
                if (fragment instanceof MyInfoFragment) mineFragment = (MyInfoFragment) fragment;
            }
        }

        registerConnectivityReceiver();
        // Pairs with the unregister in onDestroy; onEventMainThread receives the events on the
        // main thread.
        EventBus.getDefault().register(this);
    }

    /**
     * 退回事件
     */
    private void handleBackPress() {

        // The first press sets the flag and schedules its reset after 2000 ms; a second press
        // within that time calls finish.
        if (!exitPending) {

            exitPending = true;
            Toast.makeText(getApplicationContext(), "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {

            finish();
        }
    }

    /**
     * 注册网络状态变化广播
     */
    private void registerConnectivityReceiver() {

        IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new NetworkChangeReceiver();
        registerReceiver(connectivityReceiver, connectivityFilter);
    }

    /**
     * Static handler whose only job is to clear exitPending when the delayed message arrives.
     */
    private static Handler exitHandler = new Handler() {

        public void handleMessage(Message message) {

            super.handleMessage(message);
            exitPending = false;
        }
    };

    @Event(value = {R.id.txt_main, R.id.txt_device, R.id.txt_programe, R.id.txt_mine, R.id.tv_tips})
    private void onClick(View view) {

        // Hiding everything first leaves the chosen fragment as the only visible one, whichever
        // tab was shown before.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        hideFragments(fragmentTransaction);
        switch (view.getId()) {

            case R.id.txt_main:

                clearTabSelection();
                mainTab.setSelected(true);
                // The first selection adds the fragment; later ones only show the kept instance,
                // so its state survives tab switches.
                if (mainFragment == null) {

                    mainFragment = new MainFragment();
                    fragmentTransaction.add(R.id.fragment_container, mainFragment);
                } else {

                    fragmentTransaction.show(mainFragment);
                }
                break;
            case R.id.txt_device:

                clearTabSelection();
                deviceTab.setSelected(true);
                if (deviceFragment == null) {

                    deviceFragment = new DeviceManageFragment();
                    fragmentTransaction.add(R.id.fragment_container, deviceFragment);
                } else {

                    fragmentTransaction.show(deviceFragment);
                }
                break;
            case R.id.txt_programe:

                clearTabSelection();
                programTab.setSelected(true);
                if (programFragment == null) {

                    programFragment = new ProgramFragment();
                    fragmentTransaction.add(R.id.fragment_container, programFragment);
                } else {

                    fragmentTransaction.show(programFragment);
                }
                break;
            case R.id.txt_mine:

                clearTabSelection();
                mineTab.setSelected(true);
                if (mineFragment == null) {

                    mineFragment = new MyInfoFragment();
                    fragmentTransaction.add(R.id.fragment_container, mineFragment);
                } else {

                    fragmentTransaction.show(mineFragment);
                }
                break;
            // Returning before commit drops the hide operations queued above, which is why the
            // visible page stays.
            default:
                // 断网提示: 当前页面不变
                return;
        }
        fragmentTransaction.commit();
    }

    /**
     * 显示终端界面
     */
    public void showDeviceFragment(String from) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        hideFragments(fragmentTransaction);
        clearTabSelection();
        deviceTab.setSelected(true);
        // Always creates a new instance, even if one exists; this transaction only hides the
        // earlier one, which stays in the container. The "type" argument passes the from value on
        // to the new fragment.
        deviceFragment = new DeviceManageFragment();
        fragmentTransaction.add(R.id.fragment_container, deviceFragment);
        Bundle bundle = new Bundle();
        bundle.putString("type", from);
        deviceFragment.setArguments(bundle);
        fragmentTransaction.commit();
    }

    /**
     * 将上次的选择清空
     */
    public void clearTabSelection() {

        // Keeps only one tab looking selected; each selection path calls this before marking its
        // own tab.
        mainTab.setSelected(false);
        deviceTab.setSelected(false);
        programTab.setSelected(false);
        mineTab.setSelected(false);
    }

    /**
     * 将Fragment对象全部隐藏
     */
    public void hideFragments(FragmentTransaction fragmentTransaction) {

        if (mainFragment != null) {

            fragmentTransaction.hide(mainFragment);
        }
        if (deviceFragment != null) {

            fragmentTransaction.hide(deviceFragment);
        }
        if (programFragment != null) {

            fragmentTransaction.hide(programFragment);
        }
        if (mineFragment != null) {

            fragmentTransaction.hide(mineFragment);
        }
    }

    /**
     * 展示网络断开指示
     */
    public void onEventMainThread(NetworkEvent event) {

        // Status "1" shows the banner, "0" hides it, and any other value leaves it unchanged.
        String connectStatus = event.getStatus();
        if (connectStatus.equals("1")) {

            tipsConnectionLayout.setVisibility(View.VISIBLE);
        } else if (connectStatus.equals("0")) {

            tipsConnectionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled;
        // The back key is always consumed, so only handleBackPress decides whether to leave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            handleBackPress();
            handled = true;
        } else {

            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start but adds a page only when none exists yet, as on first launch. After
        // a recreation, onCreate has already set mainFragment from the restored fragments, so no
        // duplicate is added.
        if (mainFragment == null) {
            // Selects the main tab and adds the first page 500 ms later, inside the posted
            // runnable.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearTabSelection();
                    mainTab.setSelected(true);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    mainFragment = new MainFragment();
                    fragmentTransaction.add(R.id.fragment_container, mainFragment);
                    fragmentTransaction.commit();
                }
            }, 500);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what onCreate registered.
        unregisterReceiver(connectivityReceiver);
        EventBus.getDefault().unregister(this);
    }
}
