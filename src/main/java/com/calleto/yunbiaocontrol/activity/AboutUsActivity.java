/*
 * Shows the app's version name on the about screen and closes the screen when its return icon is
 * tapped. initViews fills the injected text view from AppUtil.
 */
package com.calleto.yunbiaocontrol.activity;

import android.view.View;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.util.AppUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于我们
 */
@ContentView(R.layout.activity_aboutus)
public class AboutUsActivity extends BaseActivity {


    @ViewInject(R.id.tv_aboutUs_version)
    private TextView versionText;

    @Override
    protected void initViews() {
        String version = AppUtil.getVersionName(this);
        // The version name gets a leading V, so a version name of 1.2.0 is shown as V1.2.0.
        versionText.setText("V" + version);
    }

    /**
     * Both ids are routed here, but only the return icon has a case in the switch.
     */
    @Event({R.id.iv_return_aboutus, R.id.layout_aboutUs_suggest})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return_aboutus:   //返回
                finish();
                break;
        }
    }
}
