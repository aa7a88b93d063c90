/*
 * Shows consumption records as list rows. Each row gets a type name decoded from a numeric code,
 * the user name in brackets, the cost (or 免费), the validity in months (or blank), the pay time and
 * the serial number. Row views are reused through a holder kept in the view's tag.
 */
package com.calleto.yunbiaocontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.bean.SubConsumeBean;

import java.util.List;

/**
 *  消费记录适配器
 */
public class SubConsumeAdapter extends BaseAdapter {
	
	List<SubConsumeBean> items;//适配器内容
	Context context;
	private LayoutInflater inflater;

	public SubConsumeAdapter(Context activity, List<SubConsumeBean> items) {
		this.items = items;
		context = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Maps codes 1 to 6 to fixed labels. Any other code, including 0 or negatives, gives an empty
	 * string rather than an error.
	 */
	private String getConsumptionTypeName(int type) {
		String typeName = "";
		switch (type) {
		case 1:
			typeName = "开通设备";
			break;
		case 2:
			typeName = "开通空间";
			break;
		case 3:
			typeName = "开通会员";
			break;
		case 4:
			typeName = "续费会员";
			break;
		case 5:
			typeName = "购买点数";
			break;
		case 6:
			typeName = "运费";
			break;
		}
		return typeName;
	}
	
	public SubConsumeBean getSubConsumeBean(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items == null ? 0:items.size();
	}

	@Override
	public Object getItem(int position) {
		return getSubConsumeBean(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubConsumeHolder holder = null;
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.adapter_subconsume, null);
			holder = new SubConsumeHolder();
			holder.typeText = (TextView) convertView.findViewById(R.id.tv_subConsumeType);
			holder.moneyText = (TextView) convertView.findViewById(R.id.tv_subConsumeMoney);
			holder.expireText = (TextView) convertView.findViewById(R.id.tv_showsubConsumeExpireDate);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_subConsumeTime);
			holder.numberText = (TextView) convertView.findViewById(R.id.tv_subConsumeNum);
			holder.userText = (TextView) convertView.findViewById(R.id.tv_subUserName);
			convertView.setTag(holder);
		}else{
			holder = (SubConsumeHolder) convertView.getTag();
		}

		SubConsumeBean bean = items.get(position);

		holder.typeText.setText(getConsumptionTypeName(bean.getConsumptionType()));//获取当前消费类型名称
		// The user name is wrapped in round brackets, so "name" shows "(name)"; a null name shows
		// "(null)" through string concatenation.
		holder.userText.setText("(" + bean.getUserName() + ")");//用户名
		if(bean.getCost() == 0){//如果这笔消费值为0，显示为免费
			holder.moneyText.setText("免费");
		}else{
			// Cost is divided by 100.0, so 1250 shows "￥ 12.5" and 100 shows "￥ 1.0".
			holder.moneyText.setText("￥ "+bean.getCost()/100.0);
		}
		// Zero means no validity period, so the text is cleared rather than left with a reused
		// row's old value.
		if(bean.getExpireDate() == 0){//有效期
			holder.expireText.setText("");
		}else{
			holder.expireText.setText(bean.getExpireDate()+" 个月");
		}
		holder.timeText.setText(bean.getPayTime());//付钱的时间
		holder.numberText.setText(bean.getSerialNumber());//交易流水号

		return convertView;
	}

	private class SubConsumeHolder {
		TextView typeText,moneyText,expireText,timeText,numberText,userText;
	}
}
