/*
 * Shows one pull-to-refresh list of music entries for the library's fourth tab. onCreateView finds
 * the list view, initList creates the lists and adapter and wires pull-up paging, and then page 1
 * is loaded. Each pull-up loads the next page with the same lists and adapter. setUserVisibleHint
 * clears the selection and resets the confirm button when the page is hidden.
 */
package com.calleto.yunbiaocontrol.library;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calleto.yunbiaocontrol.BaseFragment;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.FootMusicActivity;
import com.calleto.yunbiaocontrol.adapter.MusicAdapter;
import com.calleto.yunbiaocontrol.bean.PictureBean;
import com.calleto.yunbiaocontrol.util.PictureListLoader;

import java.util.ArrayList;
import java.util.List;

public class MusicPageFourFragment extends BaseFragment {

    /**
     * The first load asks for page 1. Each onPullUpToRefresh() callback increments this before loading, so the
     * first one asks for page 2.
     */
    private int page = 1;
    private PullToRefreshListView listView;
    private List<PictureBean.FileObjBean> musicList;
    private MusicAdapter adapter;

    /**
     * These lists are passed to MusicAdapter along with musicList, and selectedIds is also passed
     * to every loadMusicList call, so all of them share these instances.
     */
    private ArrayList<Integer> selectedIds;
    private ArrayList<String> names;
    private ArrayList<String> paths;

    @Override
    protected void initFragmentViews() {

    }

    private void initList() {

        // Resets paging so that a re-created view starts again from page 1 with empty lists.
        page = 1;
        musicList = new ArrayList<>();
        selectedIds = new ArrayList<>();
        names = new ArrayList<>();
        paths = new ArrayList<>();
        adapter = new MusicAdapter(getActivity(), musicList, selectedIds, names, paths);

        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> pullToRefreshBase) {

            }

            @Override
            public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> pullToRefreshBase) {

                // Sends the same "4" as the first load in onCreateView; only the page string
                // differs.
                PictureListLoader.loadMusicList("4", Integer.toString(++page), musicList, adapter, listView, selectedIds);

                // listView.onRefreshComplete() is posted to run 1000 ms later, whether or not the load has
                // finished.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1000);
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_my_music, viewGroup, false);
        // listView must be set before initList, which attaches the adapter and listener to it.
        // initList must run before the load, which needs the lists and adapter it creates.
        listView = (PullToRefreshListView) view.findViewById(R.id.ptrlv_my_music);
        initList();
        PictureListLoader.loadMusicList("4", Integer.toString(page), musicList, adapter, listView, selectedIds);
        return view;
    }

    /**
     * The pager can call this before onCreateView, while selectedIds and adapter are still null;
     * the null checks then skip the reset.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        //页面不可见时清空选中并重置按钮
        if (!visible && selectedIds != null) {
            selectedIds.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // confirmButton is static on FootMusicActivity, so every page writes to the same
            // button; hiding a page returns it to white with black text.
            FootMusicActivity.confirmButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
            FootMusicActivity.confirmButton.setText("请选择一首音乐");
            FootMusicActivity.confirmButton.setTextColor(Color.parseColor("#000000"));
        }
    }
}
