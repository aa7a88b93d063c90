/*
 * Shows a pull-to-refresh list of music files from which the user picks for FootMusicActivity.
 * onCreateView builds fresh lists and an adapter in setupList, then requests the first page, and
 * each pull-up requests the next. Whenever this page stops being visible, the selected ids are
 * cleared and the activity's confirm button is reset.
 */
package com.calleto.yunbiaocontrol.library;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calleto.yunbiaocontrol.BaseFragment;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.FootMusicActivity;
import com.calleto.yunbiaocontrol.adapter.MusicAdapter;
import com.calleto.yunbiaocontrol.bean.PictureBean;
import com.calleto.yunbiaocontrol.util.PictureListLoader;

import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends BaseFragment {
    private PullToRefreshListView musicList;
    private List<PictureBean.FileObjBean> files;
    private MusicAdapter adapter;
    /**
     * Static, so it outlives any one instance and may be non-null before this view exists;
     * setupList swaps in a new list each time.
     */
    public static ArrayList<Integer> selectedIds;
    private ArrayList<String> selectedNames;
    private ArrayList<String> selectedPaths;
    private int pageIndex = 1;

    @Override
    protected void initFragmentViews() {

    }

    private void setupList() {
        // Resets paging and replaces all four lists, so a rebuilt view starts at page 1 with
        // nothing selected; the adapter is built after them so it shares these exact instances.
        pageIndex = 1;
        selectedIds = new ArrayList<Integer>();
        files = new ArrayList<PictureBean.FileObjBean>();
        selectedPaths = new ArrayList<String>();
        selectedNames = new ArrayList<String>();
        adapter = new MusicAdapter(getActivity(), files, selectedIds, selectedPaths,selectedNames);
        musicList.setAdapter(adapter);
        musicList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pre-increments the page, so the first pull-up asks for page 2.
                PictureListLoader.loadMusicList("1", Integer.toString(++pageIndex), files,adapter,musicList, selectedIds);
                // Closes the pull-up indicator after a fixed 1000 ms, whether or not the request
                // has finished.
                musicList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        musicList.onRefreshComplete();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_music, container, false);
        musicList = (PullToRefreshListView) rootView.findViewById(R.id.ptrlv_my_music);
        setupList();
        // Must follow setupList, which creates the list and adapter passed here.
        PictureListLoader.loadMusicList("1", Integer.toString(pageIndex), files,adapter,musicList, selectedIds);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // On becoming hidden, drops the selection, redraws the rows so none shows as picked, and
        // sets the confirm button back to a white background, black text and the prompt.
        if (!visible) {
            if (selectedIds != null) {
                selectedIds.clear();
                // Checked on its own because the static list can survive from an earlier instance
                // while this instance has no adapter yet.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                FootMusicActivity.confirmButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                FootMusicActivity.confirmButton.setText("请选择一首音乐");
                FootMusicActivity.confirmButton.setTextColor(Color.parseColor("#000000"));
            }
        }
    }
}
