/*
 * Lists membership levels for upgrading. Each row picks a badge from the level name and shows the
 * price, storage, device count and per-file size limits. It also wires a pay button that opens
 * MemberChooseActivity with that row's price, level id and name. Row views are reused through a
 * holder kept in the view's tag.
 */
package com.calleto.yunbiaocontrol.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.MemberChooseActivity;
import com.calleto.yunbiaocontrol.bean.MemberBean;

import java.util.List;

/**
 * 会员升级适配器
 */
public class MemberUpgradeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference; a null list gives zero rows, but getMemberBean and getView index it
     * directly.
     */
    private List<MemberBean> items;
    private Context context;

    public MemberUpgradeAdapter(Context activity, List<MemberBean> items) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        context = activity;
    }

    public MemberBean getMemberBean(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getMemberBean(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberUpgradeHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_member_upgrade, null);
            holder = new MemberUpgradeHolder();
            holder.levelImage = (ImageView) convertView.findViewById(R.id.iv_memberLevel);
            holder.payButton = (ImageView) convertView.findViewById(R.id.iv_payMembernow);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_memberPrice);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_memberSize);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_memberCount);
            holder.videoText = (TextView) convertView.findViewById(R.id.tv_memberVideo);
            holder.imageText = (TextView) convertView.findViewById(R.id.tv_memberImage);

            convertView.setTag(holder);
        } else {
            holder = (MemberUpgradeHolder) convertView.getTag();
        }

        final MemberBean bean = items.get(position);
        // Only exact string matches count, and getName must be non-null. "VIP0" and "普通用户" share
        // one badge. A name outside the five listed leaves the badge unchanged, so a reused row
        // keeps the previous row's image.
        if (bean.getName().equals("VIP0") || bean.getName().equals("普通用户")) {
            //判断获取为那种用户，显示不同的图片标志
            holder.levelImage.setImageResource(R.mipmap.vip0);
        } else if (bean.getName().equals("VIP1")) {
            holder.levelImage.setImageResource(R.mipmap.vip1);
        } else if (bean.getName().equals("VIP2")) {
            holder.levelImage.setImageResource(R.mipmap.vip2);
        } else if (bean.getName().equals("VIP3")) {
            holder.levelImage.setImageResource(R.mipmap.vip3);
        }

        // Dividing by 100.0 gives a floating-point value, so 9900 shows "99.0元" and 1250 shows
        // "12.5元", always with at least one decimal place.
        holder.priceText.setText(bean.getPrice() / 100.0 + "元");//现价
        // Concatenating with an empty string turns the number into text. A bare int passed to
        // setText would be read as a string resource id.
        holder.sizeText.setText(bean.getDefaultSpace() + "");//存储空间
        holder.countText.setText(bean.getFreeDeviceCount() + "台");//设备数
        holder.videoText.setText(bean.getVideoLimit() + "M/个");//视频文件
        holder.imageText.setText(bean.getImgLimit() + "M/张");//单个图片

        // A new listener is set on every bind, so a reused row's button acts on the bean at its
        // current position, captured through the final local.
        holder.payButton.setOnClickListener(new View.OnClickListener() {//立即缴费按钮
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MemberChooseActivity.class);//立即跳转支付页
                // The extra is stored as a double, so the receiving activity must read it as one;
                // the same value is logged at error level.
                intent.putExtra("price", bean.getPrice() / 100.0);//价格
                Log.e("price", "price----->" + bean.getPrice() / 100.0);
                intent.putExtra("id", bean.getId());//当前的等级ID
                intent.putExtra("name", bean.getName());//当前的等级名称
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private class MemberUpgradeHolder {
        ImageView levelImage, payButton;
        TextView priceText, sizeText, countText, videoText, imageText;
    }
}
