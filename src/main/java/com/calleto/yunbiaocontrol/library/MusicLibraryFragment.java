/*
 * Builds a tabbed screen of eight pages. onCreateView creates one page fragment per tab in a fixed
 * order. initTabs then adds one tab per title, backs the ViewPager with an adapter over that list,
 * and links tab taps and page swipes both ways. Tab i and page i are paired only by position, so
 * tabTitles and fragments must keep the same length and order.
 */
package com.calleto.yunbiaocontrol.library;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calleto.yunbiaocontrol.R;

import java.util.ArrayList;
import java.util.List;

public class MusicLibraryFragment extends android.support.v4.app.Fragment {

    /**
     * Title i labels fragments.get(i), so adding or reordering a title needs the matching change
     * to the fragments added in onCreateView.
     */
    private String[] tabTitles = new String[]{"最新", "安静", "欢快", "甜蜜", "伤感", "励志", "美好", "轻松"};
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<android.support.v4.app.Fragment> fragments;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_music_library, viewGroup, false);

        tabLayout = (TabLayout) view.findViewById(R.id.tl_musicLib_layout);
        viewPager = (ViewPager) view.findViewById(R.id.vp_musicLib_items);
        fragments = new ArrayList<>();
        fragments.add(new MusicFragment());
        fragments.add(new MusicPageTwoFragment());
        fragments.add(new MusicPageThreeFragment());
        fragments.add(new MusicPageFourFragment());
        fragments.add(new MusicPageFiveFragment());
        fragments.add(new MusicPageSixFragment());
        fragments.add(new MusicPageSevenFragment());
        fragments.add(new MusicPageEightFragment());

        initTabs();

        return view;
    }

    private void initTabs() {
        for(int i = 0; i < tabTitles.length; i ++){
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }

        android.support.v4.app.FragmentPagerAdapter fragmentAdapter = new android.support.v4.app.FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public android.support.v4.app.Fragment getItem(int i) {
                // Returns the page at the tab's position, so getCount and the number of tabs both
                // come to eight.
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        viewPager.setAdapter(fragmentAdapter);
        // With eight pages, a limit of 8 keeps every page that has been created, so swiping does
        // not destroy a page's view and repeat its first load.
        viewPager.setOffscreenPageLimit(8);
        // Tapping a tab moves the pager, and the page-change listener below selects the matching
        // tab after a swipe.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }
}
