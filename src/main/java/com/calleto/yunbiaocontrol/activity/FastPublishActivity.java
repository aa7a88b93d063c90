/*
 * Builds a two-page screen whose tabs and swipeable pages stay in step. initViews creates the two
 * publishing fragments in order, then setupTabs adds one tab per title and hands the fragment list
 * to a pager adapter. Tab position n and page n name the same fragment, so tabTitles and the
 * fragment list must keep the same order and length. The back icon closes the screen.
 */
package com.calleto.yunbiaocontrol.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.fragment.PublishImageFragment;
import com.calleto.yunbiaocontrol.fragment.PublishSubtitleFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_fastpublish)
public class FastPublishActivity extends BaseActivity {

    @ViewInject(R.id.tab_Layout)
    private TabLayout tabLayout;
    @ViewInject(R.id.vp_publish)
    private ViewPager viewPager;

    private String[] tabTitles = {"图 片", "字 幕 "};
    private List<Fragment> fragments;

    private void setupTabs() {
        for(String tabTitle : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitle));
        }
        // 直接加入fragment
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) { return fragments.get(position); }
            @Override
            public int getCount() { return fragments.size(); }
        };

        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps the off-screen page alive instead of rebuilding
        // it on each switch.
        viewPager.setOffscreenPageLimit(2);//设置缓存页面数量
        // These two listeners link both directions: choosing a tab moves the pager, and swiping to
        // a page selects its tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));// 设置TabLayout
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));// 设置ViewPager
    }

    @Event(R.id.iv_return_fastPublish)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return_fastPublish:
                finish();
                break;
        }
    }
    @Override
    protected void initViews() {
        fragments = new ArrayList<>();
        fragments.add(new PublishImageFragment());
        fragments.add(new PublishSubtitleFragment());
        // Called only after both fragments are added, because the adapter set inside it counts and
        // returns entries straight from the list.
        setupTabs();

    }

}
