/*
 * Shows a pull-to-refresh grid of images fetched page by page from the server and lets the user
 * select at most one. Confirming stores the selected file name as the app's backgrounds and resets
 * the backgrounds of AddLayoutActivity.mainLayout and EditorActivity.editorLayout if they exist.
 * The static selectedCount drives the number shown on the OK button; the return button, confirm
 * and the back key all reset it to 0. Each pull-up requests the next page and appends it to the
 * same list the adapter reads.
 */
package com.calleto.yunbiaocontrol.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.adapter.PictureAdapter;
import com.calleto.yunbiaocontrol.app.CalletoApp;
import com.calleto.yunbiaocontrol.bean.PictureBean;
import com.calleto.yunbiaocontrol.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SelectBgActivity extends BaseActivity {

	private ImageView backView;
	private PullToRefreshGridView gridView;
	private Button okButton;
	private ImageView emptyView;

	/**
	 * pictures holds every loaded page in arrival order, and selectedPositions holds grid indexes
	 * into it, shared with the adapter; selectedNames holds the matching file names.
	 */
	private List<PictureBean.FileObjBean> pictures;
	private ArrayList<Integer> selectedPositions;
	private ArrayList<String> selectedNames;
	private PictureAdapter adapter;

	private CalletoApp app;
	/**
	 * Starts at 1 to match the first load; the first pull-up asks for page 2.
	 */
	private int pageNum = 1;
	/**
	 * Being static, the count outlives the activity instance, which is why every exit path sets it
	 * back to 0.
	 */
	public static int selectedCount = 0;

	@Override
	protected void initViews() {

	}

	private void findViews() {
		backView = (ImageView) findViewById(R.id.iv_selectBg_return);
		gridView = (PullToRefreshGridView) findViewById(R.id.ptrgv_selectBg_content);
		okButton = (Button) findViewById(R.id.btn_selectBg_ok);
		emptyView = (ImageView) findViewById(R.id.iv_selectBg_no_image);
		app = (CalletoApp) getApplication();
	}

	private void initListeners() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedCount = 0;
				finish();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming needs a selection; the app's background list is then replaced by this
				// activity's selectedNames list itself.
				if (selectedNames.size() != 0) {
					selectedCount = 0;
					if (AddLayoutActivity.mainLayout != null) {
						AddLayoutActivity.mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
					}
					if (EditorActivity.editorLayout != null) {
						EditorActivity.editorLayout.setBackgroundResource(R.drawable.background_with_shadow);
					}
					app.getBackgrounds().clear();
					app.setBackgrounds(selectedNames);
					finish();
				} else {
					Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The lists must exist before the adapter and before loadPictures, whose callbacks append
		// to them.
		pictures = new ArrayList<>();
		selectedPositions = new ArrayList<>();
		selectedNames = new ArrayList<>();

		adapter = new PictureAdapter(this, pictures, selectedPositions);
		gridView.setAdapter(adapter);

		loadPictures("1");

		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadPictures(Integer.toString(++pageNum));
				// The refresh indicator stops on a fixed 1000 ms timer, whatever the response
				// does.
				gridView.postDelayed(new Runnable() {
					@Override
					public void run() {
						gridView.onRefreshComplete();
					}
				}, 1000);
			}
		});
	}

	/**
	 * Requests one page of the file list; resourceType "0" and fileType "1" are sent as given. The
	 * item click listener is also set on every call, each time replacing the last with an
	 * equivalent one.
	 */
	private void loadPictures(String num) {

		String iamgeUrl = "https://www.signage-cloud.example/api/file/list.html";
		RequestParams params = new RequestParams(iamgeUrl);
		params.addQueryStringParameter("accessToken", "" + SpUtil.getValue(this, "accesstoken", ""));
		params.addQueryStringParameter("resourceType", "0");
		params.addQueryStringParameter("fileType", "1");
		params.addQueryStringParameter("pageNow", num);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					// The empty image is hidden first and shown again if the status is not "1" or
					// the combined list is still empty; an empty later page leaves earlier pages
					// on view.
					emptyView.setVisibility(View.GONE);
					JSONObject object = new JSONObject(result);
					String status = object.getString("status");
					if (status.equals("1")) {
						Gson gson = new Gson();
						PictureBean pictureBean = gson.fromJson(result, PictureBean.class);
						List<PictureBean.FileObjBean> pictureBeenList = pictureBean.getFileObj();
						pictures.addAll(pictureBeenList);
						adapter.notifyDataSetChanged();
						if (pictures.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A network error only shows a toast; the grid keeps whatever it already holds.
				Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {

			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = pictures.get(position).getFileName();
				// Tapping a selected item unselects it: the count drops and, at 0, the button goes
				// back to white with empty text. remove(i) removes by index, while remove(name)
				// removes by value.
				if (selectedPositions.contains(position)) {
					for (int i = 0; i < selectedPositions.size(); i++) {
						if (position == selectedPositions.get(i)) {
							SelectBgActivity.this.okButton.setBackgroundColor(Color.parseColor("#2196F3"));
							SelectBgActivity.this.okButton.setText("" + --selectedCount + "");
							SelectBgActivity.this.okButton.setTextColor(Color.parseColor("#FFFFFF"));
							if (selectedCount == 0) {
								SelectBgActivity.this.okButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
								SelectBgActivity.this.okButton.setText("");
								SelectBgActivity.this.okButton.setTextColor(Color.parseColor("#000000"));
							}
							selectedPositions.remove(i);
							selectedNames.remove(name);
						}
					}
				} else {
					// A new pick is accepted only when nothing is selected, so the selection holds
					// at most one item; tapping a second image before unselecting the first does
					// nothing.
					if (selectedPositions.size() < 1) {
						SelectBgActivity.this.okButton.setBackgroundColor(Color.parseColor("#2196F3"));
						SelectBgActivity.this.okButton.setText("" + ++selectedCount + "");
						SelectBgActivity.this.okButton.setTextColor(Color.parseColor("#FFFFFF"));
						selectedPositions.add(position);
						selectedNames.add(name);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bg);

		findViews();
		initListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key also resets the shared count before normal back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			selectedCount = 0;
		}
		return super.onKeyDown(keyCode, event);
	}
}
