/*
 * Shows one page of LibraryPicFragment's pager, a picture grid fetched through PictureListLoader
 * with the key "104". onCreateView finds the grid and calls setupGrid, which resets paging,
 * creates empty lists and an adapter over them, hooks pull-up to the next request and asks for the
 * first page. The picture list, adapter, grid and selected ids go to the loader together, so
 * loader and adapter work on the same instances.
 */
package com.calleto.yunbiaocontrol.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.calleto.yunbiaocontrol.BaseFragment;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.adapter.LibraryPictureAdapter;
import com.calleto.yunbiaocontrol.bean.PictureBean;
import com.calleto.yunbiaocontrol.util.PictureListLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of library pictures in category "104", loaded page by page on pull-up.
 */

public class PicFragment104 extends BaseFragment {
    private PullToRefreshGridView pictureGrid;
    private List<PictureBean.FileObjBean> pictures;
    private LibraryPictureAdapter pictureAdapter;
    /**
     * Created in setupGrid and shared by reference with both the adapter and the loader.
     */
    private ArrayList<Integer> selectedIds;
    /**
     * Page 1 is requested when the view is built, which resets this to 1. Each later request
     * pre-increments this, so pages run 2, 3, 4 and so on. Nothing here decrements it, so the count
     * moves on even if a request brings nothing back.
     */
    private int pageIndex = 1;

    /**
     * Given only to the adapter, never to the loader.
     */
    private ArrayList<String> selectedPaths;

    @Override
    protected void initFragmentViews() {

    }

    private void setupGrid() {
        // Runs on every view creation, so a rebuilt view starts again at page 1 with empty lists
        // and no selection.
        pageIndex = 1;
        pictures = new ArrayList<>();
        selectedIds = new ArrayList<Integer>();
        selectedPaths = new ArrayList<String>();
        // Built after the lists so it holds the same instances the loader later receives.
        pictureAdapter = new LibraryPictureAdapter(getActivity(), pictures, selectedIds, selectedPaths);
        pictureGrid.setAdapter(pictureAdapter);
        pictureGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                PictureListLoader.loadPictureList("104", Integer.toString(++pageIndex), pictures, pictureAdapter, pictureGrid, selectedIds);
                // Ends the pull-up indicator after a fixed 1000 ms, whether or not the request has
                // returned.
                pictureGrid.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pictureGrid.onRefreshComplete();
                    }
                }, 1000);
            }
        });
        // Runs last so the adapter and listener are already in place; pageIndex is still 1 here.
        PictureListLoader.loadPictureList("104", Integer.toString(pageIndex), pictures, pictureAdapter, pictureGrid, selectedIds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_pics, container, false);
        pictureGrid = (PullToRefreshGridView) rootView.findViewById(R.id.gv_myPics_content);
        setupGrid();

        return rootView;
    }
}
