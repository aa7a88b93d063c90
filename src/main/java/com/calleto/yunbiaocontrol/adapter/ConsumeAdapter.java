/*
 * Builds ListView rows for a list of consumption records, reusing row views through a holder kept
 * in each view's tag. A row shows a label chosen from a numeric type code and the cost, either
 * converted from hundredths or shown as a free label. It also shows a month count for the expiry,
 * the payment time and the serial number.
 */
package com.calleto.yunbiaocontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.bean.ConsumeBean;

import java.util.List;

public class ConsumeAdapter extends BaseAdapter {
    /**
     * The caller's list is kept as given, so changes to it show on the next refresh; null gives an
     * empty list.
     */
    List<ConsumeBean> consumes;
    Context context;
    private LayoutInflater inflater;

    public ConsumeAdapter( Context context, List<ConsumeBean> consumes) {
        this.consumes = consumes;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Codes 1 to 6 each map to one fixed label, and any other code leaves the label empty.
     */
    private String getConsumptionTypeName(int consumeType) {
        String consumptionTypeName = "";
        switch (consumeType) {
            case 1:
                consumptionTypeName = "开通设备";
                break;
            case 2:
                consumptionTypeName = "开通空间";
                break;
            case 3:
                consumptionTypeName = "开通会员";
                break;
            case 4:
                consumptionTypeName = "续费会员";
                break;
            case 5:
                consumptionTypeName = "购买点数";
                break;
            case 6:
                consumptionTypeName = "运费";
                break;
        }
        return consumptionTypeName;
    }

    /**
     * getItem delegates here, so a position outside the list throws IndexOutOfBoundsException.
     */
    public ConsumeBean getConsumeBean(int pos){
        return consumes.get(pos);
    }

    @Override
    public int getCount() {
        return consumes == null ? 0 : consumes.size();
    }

    @Override
    public Object getItem(int position) {
        return getConsumeBean(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is just its position, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConsumeViewHolder consumeViewHolder = null;
        // A new row is built only when there is no view to recycle; otherwise its holder is read
        // back from the tag set below.
        if (convertView == null) {
            // The row is inflated without a parent, so the layout parameters on the row layout's
            // root are not applied.
            convertView = inflater.inflate(R.layout.adapter_myconsume, null);
            consumeViewHolder = new ConsumeViewHolder();
            consumeViewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_consumeType);
            consumeViewHolder.moneyText = (TextView) convertView.findViewById(R.id.tv_consumeMoney);
            consumeViewHolder.expireText = (TextView) convertView.findViewById(R.id.tv_showConsumeExpireDate);
            consumeViewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_consumeTime);
            consumeViewHolder.numText = (TextView) convertView.findViewById(R.id.tv_consumeNum);
            convertView.setTag(consumeViewHolder);
        }else{
            consumeViewHolder = (ConsumeViewHolder) convertView.getTag();
        }
        ConsumeBean consumeBean = consumes.get(position);
        consumeViewHolder.typeText.setText(getConsumptionTypeName(consumeBean.getConsumptionType()));
        // Cost is stored in hundredths: 0 shows the free label, 1250 shows ￥ 12.5, and 100 shows ￥
        // 1.0, because the division yields a double.
        if (consumeBean.getCost() == 0) {
            consumeViewHolder.moneyText.setText("免费");
        } else {
            consumeViewHolder.moneyText.setText("￥ " + consumeBean.getCost() / 100.0);
        }
        // A zero expiry clears the text, so a recycled row does not keep an earlier row's months;
        // for example, 12 shows as 12 followed by the month unit.
        if (consumeBean.getExpireDate() == 0) {
            consumeViewHolder.expireText.setText("");
        } else {
            consumeViewHolder.expireText.setText(consumeBean.getExpireDate() + " 个月");
        }
        consumeViewHolder.timeText.setText(consumeBean.getPayTime());
        consumeViewHolder.numText.setText(consumeBean.getSerialNumber());
        return convertView;
    }

    /**
     * Holds the five text views of one row so that binding avoids repeated lookups.
     */
    private class ConsumeViewHolder{
        TextView typeText;
        TextView moneyText;
        TextView expireText;
        TextView timeText;
        TextView numText;
    }
}
