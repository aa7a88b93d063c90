package com.calleto.yunbiaocontrol.activity;

import android.content.Intent;
import android.os.Handler;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;

import org.xutils.view.annotation.ContentView;

//欢迎页面
@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {

    private Handler handler = new Handler();
    private Runnable openLogin = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
            finish();
        }
    };

    @Override
    protected void initViews() {
        handler.postDelayed(openLogin, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(openLogin);
    }
}
