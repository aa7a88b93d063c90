/*
 * Builds a two-page tab screen: a ViewPager holding a phone page and a PC page, with a TabLayout
 * whose tabs follow the same order. onCreateView inflates the layout, finds the views and fills
 * the page list before calling initTabs, which relies on all three. Two listeners keep the
 * selected tab and the current page in step in both directions.
 */
package com.calleto.yunbiaocontrol.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calleto.yunbiaocontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Items的碎片
 */
public class ItemsFragment extends Fragment {


    private TabLayout tabLayout;
    private String[] tabTitles;
    private ViewPager viewPager;
    private List<Fragment> fragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_items, container, false);

        tabLayout = (TabLayout) view.findViewById(R.id.tl_items_layout);
        viewPager = (ViewPager) view.findViewById(R.id.vp_items);
        fragments = new ArrayList<>();
        fragments.add(new PhoneLayoutFragment());
        fragments.add(new PcLayoutFragment());

        initTabs();
        return view;
    }

    private void initTabs() {
        //初始化左右上标题
        tabTitles = new String[]{"手 机", "电 脑"};

        // Tabs are added in array order, so title index i must match fragments index i.
        for (String title : tabTitles) {
            //添加到tabLayout中的顺序就是这样
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }

        // Uses the child fragment manager because the pages are nested inside this fragment.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both alive, so switching between them does not
        // recreate either.
        viewPager.setOffscreenPageLimit(2);
        // Tab clicks move the pager; the next line makes swipes move the tab indicator.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }
}
