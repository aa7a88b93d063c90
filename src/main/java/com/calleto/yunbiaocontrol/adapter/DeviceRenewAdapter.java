/*
 * Shows a device's renewal history as list rows, reusing row views through a holder kept in each
 * view's tag. Each record shows its opening date cut to the first ten characters, the amount (or
 * 免费 when the amount is zero) and the validity period in months.
 */
package com.calleto.yunbiaocontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.bean.DeviceRenewBean;

import java.util.List;

/**
 *  设备续费适配器
 */
public class DeviceRenewAdapter extends BaseAdapter {

	/**
	 * Held by reference; a null list gives zero rows, but getRenewBean and getView index it
	 * directly.
	 */
	private List<DeviceRenewBean> items;//适配器内容
	private LayoutInflater inflater;
	private Context context;

	public DeviceRenewAdapter(Context activity,List<DeviceRenewBean> items) {
		this.items = items;
		context = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public DeviceRenewBean getRenewBean(int position){
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items == null ? 0:items.size();
	}

	@Override
	public Object getItem(int position) {
		return getRenewBean(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceRenewHolder holder = null;

		if(convertView == null){
			convertView = inflater.inflate(R.layout.adapter_devicerenew,null);
			holder = new DeviceRenewHolder();
			holder.renewTimeText = (TextView) convertView.findViewById(R.id.tv_deviceRenewTime);
			holder.moneyText = (TextView) convertView.findViewById(R.id.tv_deviceRenewMoney);
			holder.renewDateText = (TextView) convertView.findViewById(R.id.tv_deviceRenewDate);
			convertView.setTag(holder);
		}else{
			holder = (DeviceRenewHolder) convertView.getTag();
		}

		final DeviceRenewBean bean = items.get(position);

		// Keeps only the first ten characters, so the open date must have at least ten. A shorter
		// string makes substring throw StringIndexOutOfBoundsException.
		holder.renewTimeText.setText(bean.getOpenDate().substring(0,10));//开通时间
		if(bean.getMoney() == 0){//开通金额
			holder.moneyText.setText("免费");
		}else{
			// The stored amount is divided by 100 before 元 is appended. Zero never reaches this
			// branch, because it was shown as free above.
			holder.moneyText.setText(bean.getMoney()/100+"元");
		}
		// getExpireDate is shown as a count of months, not as a calendar date.
		holder.renewDateText.setText((bean.getExpireDate()+"个月"));//有效期

		return convertView;
	}

	private class DeviceRenewHolder{
		TextView renewTimeText,moneyText,renewDateText;
	}
}
