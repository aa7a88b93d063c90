/*
 * Shows the picture library as eight swipeable pages, each a picture grid fragment, under a
 * matching strip of tabs. onCreateView finds the tab strip and pager, builds the page list, then
 * calls setupGrid, which adds one tab per title, wraps the pages in an adapter and links tabs and
 * pager in both directions.
 */
package com.calleto.yunbiaocontrol.library;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calleto.yunbiaocontrol.BaseFragment;
import com.calleto.yunbiaocontrol.R;

import java.util.ArrayList;
import java.util.List;

public class LibraryPicFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    // One page per tab title, in the same order
    private List<android.support.v4.app.Fragment> fragments;
    /**
     * Tab labels, matched to pages by index: the first titles the PicFragment1301 page and the
     * last titles the PicFragment1101 page.
     */
    private String[] tabTitles = {"通用背景", "商务常用", "卡通3D", "生活表情", "人物动图", "生活形状", "节日气氛", "3C数码"};

    @Override
    protected void initFragmentViews() {

    }

    private void setupGrid() {
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(
                    tabLayout.newTab().setText(tabTitles[i]));
        }
        // Uses the child fragment manager because the pages live inside this fragment.
        android.support.v4.app.FragmentPagerAdapter adapter = new android.support.v4.app.FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public android.support.v4.app.Fragment getItem(int position){
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(adapter);
        // With eight pages, a limit of 8 keeps every page's view alive once built, so switching
        // tabs does not rebuild a grid and restart its loading.
        viewPager.setOffscreenPageLimit(8);
        // Together with the next line this syncs both ways: tapping a tab moves the pager, and
        // swiping moves the tab indicator.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_library_pic, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tl_lib_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_lb_items);
        fragments = new ArrayList<>();
        fragments.add(new PicFragment1301());
        fragments.add(new PicFragment102());
        fragments.add(new PicFragment103());
        fragments.add(new PicFragment104());
        fragments.add(new PicFragment105());
        fragments.add(new PicFragment106());
        fragments.add(new PicFragment107());
        fragments.add(new PicFragment1101());
        // Must run after both views are found and the list is filled, since setupGrid reads all
        // three.
        setupGrid();

        return rootView;
    }
}
