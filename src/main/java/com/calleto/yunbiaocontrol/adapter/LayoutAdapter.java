/*
 * Lists layout templates, each row showing the name with its use count and a preview image loaded
 * through xUtils. A row holds two image views, one for horizontal and one for vertical layouts.
 * The bean's direction string decides which one is shown and which one receives the image. Row
 * views are reused through a holder kept in the view's tag.
 */
package com.calleto.yunbiaocontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.bean.LayoutBean;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class LayoutAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<LayoutBean> items;
    private Context context;

    public LayoutAdapter(Context activity, List<LayoutBean> items) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        context = activity;
    }

    public LayoutBean getLayoutBean(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getLayoutBean(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_layout_mainfment,
                    null);
            holder = new LayoutHolder();
            holder.horizontalImage = (ImageView) convertView
                    .findViewById(R.id.iv_layoutImg_hor);
            holder.verticalImage = (ImageView) convertView
                    .findViewById(R.id.iv_layoutImg_ver);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_layoutName);

            convertView.setTag(holder);
        } else {
            holder = (LayoutHolder) convertView.getTag();
        }

        final LayoutBean bean = items.get(position);
        // Joins name and use count; for example, name "A" with use count 3 shows "A(3)".
        holder.nameText.setText(bean.getName() + "(" + bean.getUsecount() + ")");
        String direction = bean.getDirection();//获取当前的方向
        // FIT_XY stretches the preview to fill the view in both directions, ignoring its aspect
        // ratio. The options are rebuilt on every call.
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY).build();//设置图片Util的拉伸为FIT_XY
        // Calling equals on the direction needs it to be non-null. Only "1" and "0" are handled;
        // any other value touches neither image view, so a reused row keeps the visibility and
        // image the previous row left.
        if (direction.equals("1")) {//如果当前的是横向排版
            // Hiding the other view matters for reused rows, which may have shown the opposite
            // orientation before.
            holder.horizontalImage.setVisibility(View.VISIBLE);
            holder.verticalImage.setVisibility(View.GONE);
            x.image().bind(holder.horizontalImage, bean.getLayoutImg(), options);
        } else if (direction.equals("0")) {//如果是竖向排版
            holder.verticalImage.setVisibility(View.VISIBLE);
            holder.horizontalImage.setVisibility(View.GONE);
            x.image().bind(holder.verticalImage, bean.getLayoutImg(), options);
        }
        return convertView;
    }

    private class LayoutHolder {
        ImageView horizontalImage, verticalImage;
        TextView nameText;
    }

}
