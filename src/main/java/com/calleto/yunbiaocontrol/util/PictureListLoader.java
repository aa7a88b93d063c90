/*
 * Fetches paged file lists for the music and picture pickers and tracks what the user selects.
 * Each loader sends an asynchronous xUtils GET with the stored access token and a page number. A
 * successful reply is parsed with Gson and its items are appended to the caller's list, so later
 * calls with further pages grow the same list. Each loader also sets a click handler on its
 * pull-to-refresh view. The handler edits the caller's selectedPositions list, the static name
 * lists here and the confirm button of FootMusicActivity or FootPicActivity. Music keeps at most
 * one selection; pictures allow many, counted in selectedCount.
 */
package com.calleto.yunbiaocontrol.util;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calleto.yunbiaocontrol.adapter.MusicAdapter;
import com.calleto.yunbiaocontrol.adapter.LibraryPictureAdapter;
import com.calleto.yunbiaocontrol.activity.FootMusicActivity;
import com.calleto.yunbiaocontrol.activity.FootPicActivity;
import com.calleto.yunbiaocontrol.bean.PictureBean;
import com.calleto.yunbiaocontrol.bean.PictureBean.FileObjBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PictureListLoader {

	/**
	 * Raised when a picture is selected and lowered when one is deselected; the grid handler
	 * builds the confirm button text from it.
	 */
	public static  int selectedCount=0;//表示已选择图片的个数

	/**
	 * This same list object is assigned to FootPicActivity.selectedPics, so later edits here are
	 * visible there.
	 */
	public static ArrayList<String> selectedPictureFileNames=new ArrayList<String>();//所有选择的图片的FileName集合
	/**
	 * Kept in step with selectedMusicShowNames: both are cleared together, and after a selection
	 * each holds one entry.
	 */
	public static ArrayList<String> selectedMusicFileNames=new ArrayList<String>();//所有选择的音乐的FileName集合
	public static ArrayList<String> selectedMusicShowNames=new ArrayList<String>();//所有选择的音乐的ShowName集合
	public static  void loadMusicList(final String type, String pageNow, final List<FileObjBean> fileList, final MusicAdapter adapter, final PullToRefreshListView listView, final ArrayList<Integer> selectedPositions){

		RequestParams params=new RequestParams("https://www.signage-control.example/api/file/list.html");
		// Token read through SpUtil from SharedPreferences, with an empty string when none is
		// stored.
		params.addQueryStringParameter("accessToken", SpUtil.getValue(x.app(), "accesstoken", "")+"");
		params.addQueryStringParameter("resourceType", "1");
		params.addQueryStringParameter("fileType", "3");
		params.addQueryStringParameter("bizType", type);
		params.addQueryStringParameter("pageNow", pageNow);
		Log.e("ResourcesUpadate", "params.getUri();"+params.getUri());
		// The request is asynchronous: this method returns and installs the click handler below
		// before any reply arrives.
		x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {
				Log.e("ResourcesUpadate", "onCancelled: ");

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("ResourcesUpadate", "onError: " +ex.getMessage() );
				Toast.makeText(x.app(), "连接失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
				Log.e("ResourcesUpadate", "onFinished: ");

			}

			@Override
			public void onSuccess(String result) {
				Log.e("ResourcesUpadate","result----------> "+ result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A missing "status" key throws JSONException, which is printed, leaving
					// fileList unchanged; only the exact value "1" counts as success.
					String status = jsonObject.getString("status");
					if(status.equals("1")){
						Gson gson=new Gson();
						PictureBean pictureBean=gson.fromJson(result, PictureBean.class);
						List<FileObjBean>	fileListAll=pictureBean.getFileObj();
						// Appends rather than replaces, so page 2 items follow page 1 items in the
						// same list.
						fileList.addAll(fileListAll);
						adapter.notifyDataSetChanged();

					}else{
						Toast.makeText(x.app(), "获取失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Log.e("ResourcesUpadate","onItemClick: "+position);
				// List positions are shifted down by one before indexing, so list position 1 maps
				// to fileList[0]; the grid handler below uses positions unshifted.
				String fileName = fileList.get(position-1).getFileName();
				String showName = fileList.get(position-1).getShowName();
				// Clicking the selected item clears the selection; clicking any other item
				// replaces it. Example: with [2] selected, a click at position 4 leaves
				// selectedPositions as [3].
				if(selectedPositions.contains(position-1)){
					//之前选中：取消选择，底部按钮恢复白底黑字
					selectedPositions.clear();
					selectedMusicFileNames.clear();
					selectedMusicShowNames.clear();
					FootMusicActivity.confirmButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
					FootMusicActivity.confirmButton.setText("请选择一首音乐");
					FootMusicActivity.confirmButton.setTextColor(Color.parseColor("#000000"));
				}else{
					//之前未选中：只保留当前这一首
					//存入集合
					selectedPositions.clear();
					selectedMusicFileNames.clear();
					selectedMusicShowNames.clear();
					selectedPositions.add(position-1);
					selectedMusicFileNames.add(fileName);
					selectedMusicShowNames.add(showName);
					//显示已选1首歌曲,文字颜色置白色，背景色置蓝色
					FootMusicActivity.confirmButton.setBackgroundColor(Color.parseColor("#2196F3"));
					FootMusicActivity.confirmButton.setText("已选1首歌曲");
					FootMusicActivity.confirmButton.setTextColor(Color.parseColor("#FFFFFF"));
				}

				//回传所选item的信息
				FootMusicActivity.selectedMusics=selectedMusicFileNames;
				FootMusicActivity.selectedNames=selectedMusicShowNames;
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Same request and parsing as loadMusicList, but with a different fileType value and a grid
	 * whose click handler allows several selections.
	 */
	public static  void loadPictureList(final String type,String pageNow, final List<FileObjBean> fileList, final LibraryPictureAdapter adapter, final PullToRefreshGridView gv, final ArrayList<Integer> selectedPositions){

		RequestParams params=new RequestParams("https://www.signage-control.example/api/file/list.html");
		params.addQueryStringParameter("accessToken", SpUtil.getValue(x.app(), "accesstoken", "")+"");
		params.addQueryStringParameter("resourceType", "1");
		params.addQueryStringParameter("fileType", "13");
		params.addQueryStringParameter("bizType", type);
		params.addQueryStringParameter("pageNow", pageNow);
		Log.e("ResourcesUpadate", "params.getUri();"+params.getUri());
		x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(x.app(), "连接失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				Log.e("ResourcesUpadate","result----------> "+ result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					if(status.equals("1")){
						Gson gson=new Gson();
						PictureBean pictureBean=gson.fromJson(result, PictureBean.class);
						List<FileObjBean>	fileListAll=pictureBean.getFileObj();
						fileList.addAll(fileListAll);
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(x.app(), "获取失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				//判断是否存在，不存在则添加到集合中
				//拿到当前点击图片的fileName
				String fileName = fileList.get(position).getFileName();
				// Grid positions index fileList and selectedPositions directly, with no offset.
				if(selectedPositions.contains(position)){
					//之前选中，取消选择并从集合中移除
					for (int i = 0; i < selectedPositions.size(); i++) {
						if(position==selectedPositions.get(i)){
							//已选择n张图片，且文字颜色置白色，背景色置蓝色
							FootPicActivity.confirmButton.setBackgroundColor(Color.parseColor("#2196F3"));
							// The decrement runs before the text is built, so with 3 selected the
							// button shows 已选2张图片; at 0 the block below puts back the white
							// prompt.
							FootPicActivity.confirmButton.setText("已选"+(--selectedCount)+"张图片");
							FootPicActivity.confirmButton.setTextColor(Color.parseColor("#FFFFFF"));
							if(selectedCount==0){
								FootPicActivity.confirmButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
								FootPicActivity.confirmButton.setText("请选择图片");
								FootPicActivity.confirmButton.setTextColor(Color.parseColor("#000000"));
							}
							// remove(i) removes by index because i is an int, while
							// remove(fileName) removes the first equal string, so duplicate file
							// names lose only one entry.
							selectedPositions.remove(i);
							selectedPictureFileNames.remove(fileName);
						}
					}
				}else{
					//之前未选中：已选择n张图片显示,且文字颜色置白色，背景色置蓝色
					FootPicActivity.confirmButton.setBackgroundColor(Color.parseColor("#2196F3"));
					// Increments before building the text: going from 0 to 1 shows 已选1张图片.
					FootPicActivity.confirmButton.setText("已选"+(++selectedCount)+"张图片");
					FootPicActivity.confirmButton.setTextColor(Color.parseColor("#FFFFFF"));
					//存入集合
					selectedPositions.add(position);
					selectedPictureFileNames.add(fileName);


				}
				//回传所选item的信息
				FootPicActivity.selectedPics=selectedPictureFileNames;

				adapter.notifyDataSetChanged();
			}
		});
	}
}
