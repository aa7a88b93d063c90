/*
 * Fills a ListView with one row per login record. getView inflates the row layout once, keeps its
 * three text views in a holder stored as the view's tag, and reads them back from the tag when a
 * row view is reused. Each row shows the record's online state, its login date and a 1-based
 * sequence number.
 */
package com.calleto.yunbiaocontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.bean.LoginBean;

import java.util.List;

/**
 *  设备登陆适配器
 */
public class DeviceLoginAdapter extends BaseAdapter {

	/**
	 * The list is held by reference, so later changes to it appear once the list view redraws. A
	 * null list gives zero rows.
	 */
	private List<LoginBean> items;//适配器内容
	private LayoutInflater inflater;
	private Context context;

	public DeviceLoginAdapter(Context activity, List<LoginBean> items) {
		this.items = items;
		context = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public LoginBean getLoginBean(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getLoginBean(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceLoginHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_devicelogin, null);
			holder = new DeviceLoginHolder();
			holder.stateText = (TextView) convertView
					.findViewById(R.id.tv_deviceState);
			holder.loginTimeText = (TextView) convertView
					.findViewById(R.id.tv_deviceLoginTime);
			holder.sequenceText = (TextView) convertView
					.findViewById(R.id.tv_SequenceNum);
			convertView.setTag(holder);
		} else {
			holder = (DeviceLoginHolder) convertView.getTag();
		}
		final LoginBean bean = items.get(position);
		
		int type = bean.getType();
		// Only type 1 counts as online. Every other value, including 0 or unknown codes, shows as
		// offline.
		if(type == 1){
			holder.stateText.setText("在线");
		}else{
			holder.stateText.setText("离线");
		}
		// Position is 0-based, so the first row reads "1、", the second "2、".
		holder.sequenceText.setText((position+1)+"、");
		holder.loginTimeText.setText(bean.getLoginDate());
		
		return convertView;
	}

	private class DeviceLoginHolder {
		TextView stateText, loginTimeText, sequenceText;
	}
}
