/*
 * Shows the user's server-side files of one type in a pull-to-refresh list, loads them page by
 * page, and lets the user pick exactly one. onCreateView finds the views and calls setupList,
 * which creates empty lists, gives them to MusicAdapter and loads page 1. Each pull-up loads the
 * next page and appends it to the list. The three selection lists are the same objects the adapter
 * holds, and the click handler also assigns two of them to FootMusicActivity's static fields, so a
 * change made here is visible in both places.
 */
package com.calleto.yunbiaocontrol.library;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calleto.yunbiaocontrol.BaseFragment;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.FootMusicActivity;
import com.calleto.yunbiaocontrol.adapter.MusicAdapter;
import com.calleto.yunbiaocontrol.bean.PictureBean;
import com.calleto.yunbiaocontrol.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyMusicFragment extends BaseFragment{
    private PullToRefreshListView listView;
    private List<PictureBean.FileObjBean> fileObjs;
    private MusicAdapter adapter;
    /**
     * Last requested page, counted from 1. loadFileList sets it from its argument, and a failed
     * request moves it back by one.
     */
    private int pageNum = 1;
    private ImageView emptyView;
    /**
     * Holds at most one index into fileObjs, because every click clears all three selection lists
     * before it adds anything.
     */
    private ArrayList<Integer> selectedPositions;//记录已选的item position
    private ArrayList<String> selectedFileNames;//记录已选的item path
    private ArrayList<String> selectedShowNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_music,container,false);
        listView = (PullToRefreshListView)view.findViewById(R.id.ptrlv_my_music);
        emptyView = (ImageView)view.findViewById(R.id.iv_my_no_music);
        setupList();
        return view;
    }
    private void setupList() {
        fileObjs=new ArrayList<>();
        selectedPositions = new ArrayList<>();
        selectedFileNames = new ArrayList<>();
        selectedShowNames = new ArrayList<>();
        // The adapter receives these same list objects, so after an addAll or clear on them a call
        // to notifyDataSetChanged is enough to redraw.
        adapter = new MusicAdapter(getActivity(), fileObjs,selectedPositions,selectedFileNames,selectedShowNames);
        listView.setAdapter(adapter);
        loadFileList("1");
        // Pulling down does nothing; only pulling up moves to the next page.
        listView.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
                pageNum++;
                loadFileList(Integer.toString(pageNum));
                // The refresh indicator closes after a fixed 1000 ms, whatever the request's
                // outcome.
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
    protected void initFragmentViews() {

    }

    private void loadFileList(String pageNow) {
        // Parsing the argument keeps pageNum in step when setupList calls this directly with "1".
        pageNum = Integer.parseInt(pageNow);
        RequestParams params = new RequestParams("https://www.signage.example/api/file/list.html");
        // The token saved under "accesstoken" defaults to an empty string when it is missing.
        params.addQueryStringParameter("accessToken",SpUtil.getValue(getActivity(),"accesstoken","")+"");
        params.addQueryStringParameter("resourceType", "0");
        params.addQueryStringParameter("fileType", "3");
        params.addQueryStringParameter("pageNow", pageNow);
        Log.e("MyPicFragment", "pageNow: "+pageNow);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("MyPicFragment", "result----------> " + result);
                JSONObject jsonObject;
                try {
                     // The empty image is hidden first. It is shown again only when the status is
                     // not "1", or when the list is still empty after the new page is appended.
                     emptyView.setVisibility(View.GONE);
                    //解析JSON数据
                    jsonObject = new JSONObject(result);
                    //解析第一层
                    List<PictureBean.FileObjBean> pageFiles;
                    String status = jsonObject.getString("status");
                    if (status.equals("1")){
                        Gson gson = new Gson();
                        PictureBean pictureBean = gson.fromJson(result, PictureBean.class);
                        pageFiles = pictureBean.getFileObj();
                        // Results are appended rather than replacing the list, so rows from
                        // earlier pages stay.
                        fileObjs.addAll(pageFiles);
                        adapter.notifyDataSetChanged();
                        if (fileObjs.size()==0){
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("MyPicFragment", "onError: " +ex.getMessage());
                // Steps back to the page before the failed one. For example, a pull-up from page 2
                // asks for page 3; if that fails, pageNum becomes 2, and the next pull-up asks for
                // page 3 again.
                pageNum = Integer.parseInt(pageNow) - 1;
                Toast.makeText(getActivity(), "连接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("MyPicFragment", "onCancelled: " );
            }

            @Override
            public void onFinished() {
                Log.e("MyPicFragment", "onFinished: " );
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.e("MyPicFragment", "onItemClick: "+position );
                // In this list the click position runs one ahead of fileObjs, so position-1 is the
                // row's index. The selection check uses the same offset.
                String picPath = fileObjs.get(position-1).getFileName();
                String showName = fileObjs.get(position-1).getShowName();

                // Tapping the selected row clears the selection and resets the confirm button.
                // Tapping any other row replaces the selection with that row alone.
                if(selectedPositions.contains(position-1)) {//如果已选，去掉
                    selectedPositions.clear();
                    selectedFileNames.clear();
                    selectedShowNames.clear();
                    FootMusicActivity.confirmButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    FootMusicActivity.confirmButton.setText("请选择一首音乐");
                    FootMusicActivity.confirmButton.setTextColor(Color.parseColor("#000000"));
                }else {//若未选，添加
                    selectedPositions.clear();
                    selectedFileNames.clear();
                    selectedShowNames.clear();
                    selectedPositions.add(position-1);
                    selectedFileNames.add(picPath);
                    selectedShowNames.add(showName);
                    FootMusicActivity.confirmButton.setBackgroundColor(Color.parseColor("#2196F3"));
                    // The count shown is fixed at 1, because only one item can be selected at a
                    // time.
                    FootMusicActivity.confirmButton.setText("已选"+1+"首歌曲");
                    FootMusicActivity.confirmButton.setTextColor(Color.parseColor("#FFFFFF"));
                }
                // The activity receives references to these lists, not copies, so later clicks
                // change what it holds as well.
                FootMusicActivity.selectedMusics = selectedFileNames;
                FootMusicActivity.selectedNames = selectedShowNames;
                adapter.notifyDataSetChanged();
            }
        });
    }
}
