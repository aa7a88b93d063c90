/*
 * Loads the first page of layouts into a grid, highlights the entry at selectedIndex, and on
 * confirm starts RunTimeActivity with the selected layout's id and the device string taken from
 * the "number" extra. xUtils annotations supply the content view, inject the grid and the empty
 * image, and route the three button clicks to onClick. A filter dialog resets the selection to the
 * first item and reloads the list. Each successful load builds a new list and a new LayoutAdapter,
 * which reads the activity's selectedIndex to decide which cell shows its selection mark.
 */
package com.calleto.yunbiaocontrol.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.bean.LayoutBean;
import com.calleto.yunbiaocontrol.util.AppUtil;
import com.calleto.yunbiaocontrol.view.dialogs.SecondFilterDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_selectlayout)
public class SelectLayoutActivity extends BaseActivity {
	@ViewInject(R.id.gv_layout_select)
	private GridView layoutGrid;


	/**
	 * Reads the device string from the "number" extra and loads layouts with the current
	 * layoutFrom, which starts empty; nothing loads if there is no intent.
	 */
	@Override
	protected void initViews() {
		Intent intent = getIntent();
		if (intent != null) {
			devices = intent.getStringExtra("number");
			loadLayouts(layoutFrom);
		}
	}

	@ViewInject(R.id.iv_handPublish_no_layout)
	private ImageView emptyView;
	/**
	 * Defaults to 0, so the first layout is preselected and confirming works without a tap.
	 */
	private int selectedIndex = 0;

	private LayoutAdapter adapter;
	private List<LayoutBean> layouts;
	private String devices = "";
	String layoutFrom = "";
	/**
	 * Always requests page 1 with an empty direction. A successful reply replaces both the list
	 * and the adapter, so earlier items are not kept.
	 */
	private void loadLayouts(String from) {
		String url = "https://www.signage-cloud.example/api/layout/list.html";
		RequestParams params = new RequestParams(url);
		params.addQueryStringParameter("accessToken", "" + getAccessToken());
		params.addQueryStringParameter("layoutFrom", from);
		params.addQueryStringParameter("direction", "");
		params.addQueryStringParameter("pageNow", "1");//页码
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				emptyView.setVisibility(View.GONE);
				try {
					JSONObject object = new JSONObject(result);
					String status = object.getString("status");
					// layoutList is read before status is checked, so a reply without it goes to
					// the catch block and shows the empty image.
					JSONArray layoutArray = object.getJSONArray("layoutList");
					if (status.equals("1")) {
						layouts = new ArrayList<>();
						for (int i = 0; i < layoutArray.length(); i++) {
							LayoutBean layout = new LayoutBean();
							// Each entry needs all four keys; a missing one throws before the
							// adapter is set, and the empty image is shown.
							layout.setLayoutImg(layoutArray.getJSONObject(i).getString("layoutImg"));
							layout.setName(layoutArray.getJSONObject(i).getString("name"));
							layout.setUsecount(layoutArray.getJSONObject(i).getInt("usecount"));
							layout.setId(layoutArray.getJSONObject(i).getString("id"));
							layouts.add(layout);
						}
						adapter = new LayoutAdapter(SelectLayoutActivity.this,layouts);
						layoutGrid.setAdapter(adapter);
						layoutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// A tap only moves the highlight; notifyDataSetChanged redraws so
								// that getView marks just the new position.
								selectedIndex = position;
								adapter.notifyDataSetChanged();
							}
						});
						if (layouts.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					emptyView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(SelectLayoutActivity.this, "", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
	/**
	 * A non-static inner class, so getView can read the outer selectedIndex directly.
	 */
	public class LayoutAdapter extends BaseAdapter {

		private List<LayoutBean> layouts;
		private LayoutInflater inflater;
		private Context context;

		public LayoutAdapter(Context context,
		                     List<LayoutBean> layouts) {
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layouts = layouts;
			this.context = context;
		}

		public LayoutBean getLayout(int position) {
			return layouts.get(position);
		}

		@Override
		public int getCount() {
			// Reports 0 items while the list is null.
			return layouts == null ? 0 : layouts.size();
		}

		@Override
		public Object getItem(int position) {
			return getLayout(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Cell views are reused through the ViewHolder tag, which is why both branches below
			// set the selection mark's visibility: a recycled cell would otherwise keep its old
			// state.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.adapter_selectlayout, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_layoutImg);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_layoutName);
				holder.selectView = (TextView) convertView.findViewById(R.id.tv_layout_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			LayoutBean layout = layouts.get(position);
			// Shows the name with its use count, as in "Lobby(3)".
			String nameText = layout.getName() + "(" + layout.getUsecount() + ")";
			holder.nameView.setText(nameText);
			// xUtils loads the image from the layoutImg address into the cell.
			x.image().bind(holder.imageView, layout.getLayoutImg());

			if (position == selectedIndex) {
				holder.selectView.setVisibility(View.VISIBLE);
			} else {
				holder.selectView.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView imageView;
			TextView nameView;
			TextView selectView;
		}
	}
	@Event({R.id.iv_return_select, R.id.iv_layout_filter, R.id.tv_ensure_select})
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_return_select:
				finish();
				break;
			case R.id.iv_layout_filter:
				showFilterDialog(SelectLayoutActivity.this);
				break;
			case R.id.tv_ensure_select://确定选择布局
				Intent intent = new Intent(SelectLayoutActivity.this, RunTimeActivity.class);
				// Confirming needs a non-empty list, and selectedIndex is taken to be inside it;
				// every reload path sets it back to 0.
				if (layouts != null && layouts.size() != 0) {
					intent.putExtra("layoutId", layouts.get(selectedIndex).getId());
					intent.putExtra("devices", devices);
					startActivity(intent);
				} else {
					showMessage("SelectLayoutActivity", "您还未选择布局");
				}
				break;
		}
	}

	/**
	 * Opens the filter dialog anchored at the top right, 56 dp down. Both choices set layoutFrom
	 * to empty, reset the selection to 0, reload and close the dialog; the second one also clears
	 * the current list, which the adapter shares, before reloading.
	 */
	public void showFilterDialog(Context context) {
		final SecondFilterDialog dialog = new SecondFilterDialog(context, R.style.Dialog);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		// AppUtil.dpToPx converts the 56 dp offset to pixels for the window's y position.
		p.y = AppUtil.dpToPx(context, 56);
		dialogWindow.setAttributes(p);
		dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
		dialog.setHorListener(new SecondFilterDialog.HorListener() {
			@Override
			public void onHorClick() {
				layoutFrom = "";
				selectedIndex = 0;
				loadLayouts(layoutFrom);
				dialog.dismiss();
			}
		});

		dialog.setVerListener(new SecondFilterDialog.VerListener() {
			@Override
			public void onVerClick() {
				if (layouts != null) {
					layouts.clear();
				}
				layoutFrom = "";
				selectedIndex = 0;
				loadLayouts(layoutFrom);
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
