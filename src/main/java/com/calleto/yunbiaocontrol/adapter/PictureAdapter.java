/*
 * Shows picture file entries as adapter-view cells, each with a thumbnail loaded by xUtils from
 * the entry's file name and a selection mark. The selection is read from a list of positions that
 * the caller owns. To change the marks, the caller edits that list and refreshes the adapter.
 */
package com.calleto.yunbiaocontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.bean.PictureBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class PictureAdapter extends BaseAdapter {
    private List<PictureBean.FileObjBean> pictures;
    private int selectedIndex = -1;
    private boolean selectable = true;
    private LayoutInflater inflater;
    /**
     * This is the caller's list, kept as given; it must be non-null, because getView iterates it
     * for every cell.
     */
    private ArrayList<Integer> selectedPositions;

    public PictureAdapter( Context context, List<PictureBean.FileObjBean> pictures, ArrayList<Integer> selectedPositions) {
        this.pictures = pictures;
        this.selectedPositions = selectedPositions;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null picture list yields no cells.
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_picture_show, parent, false);
            holder = new PictureViewHolder(convertView);
            // The holder rides in the view's tag, so a recycled cell skips the view lookups.
            convertView.setTag(holder);
        }else{
            holder = (PictureViewHolder) convertView.getTag();
        }
        String url = pictures.get(position).getFileName();
        x.image().bind(holder.icon, url);
        // The mark is reset to unselected first, because a recycled cell may still show an earlier
        // cell's mark.
        holder.selectIcon.setImageResource(R.mipmap.un_pictures_selected);
        // This is a linear scan where the Integer unboxes for a value comparison. For example,
        // with selections [2, 5], position 5 matches the second entry, and a duplicate entry just
        // sets the same mark again.
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (position == selectedPositions.get(i)) {
                holder.selectIcon.setImageResource(R.mipmap.pictures_selected);
            }
        }
        return convertView;
    }

    private class PictureViewHolder{
        ImageView icon;
        ImageView selectIcon;

        public PictureViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.iv_picItem_icon);
            selectIcon = (ImageView) convertView.findViewById(R.id.iv_picItem_select);
        }
    }
}
