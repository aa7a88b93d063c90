/*
 * Shows library files as thumbnails with a selection mark. Selection is not stored here: the
 * caller passes a list of selected positions, held by reference. Each getView checks its position
 * against that list, so the caller updates the list and refreshes the view to change the marks.
 * Thumbnails are bound through xUtils by file name.
 */
package com.calleto.yunbiaocontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.bean.PictureBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

//文件图片的填充器
public class LibraryPictureAdapter extends BaseAdapter {
    private List<PictureBean.FileObjBean> items;//适配器的内容
    private Context context;//上下文
    private LayoutInflater inflater;//填充器
    private ArrayList<Integer> selectedPositions;//被选择的图片的下标的集合
    private ArrayList<String> fileNames;//图片名称的集合


    public LibraryPictureAdapter(Context activity, List<PictureBean.FileObjBean> items, ArrayList<Integer> selectedPositions, ArrayList<String> fileNames) {
        this.context = activity;
        this.items = items;
        this.selectedPositions = selectedPositions;
        this.fileNames = fileNames;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is exposed: getItem always returns null and getItemId always
        // returns 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureHolder holder;

        if (convertView == null) {
            // Inflating with the parent and attachToRoot false gives the row the parent's layout
            // params without adding it to the parent.
            convertView = inflater.inflate(R.layout.item_picture_show, parent, false);
            holder = new PictureHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PictureHolder) convertView.getTag();
        }

        String fileName = items.get(position).getFileName();//得到图片的名字
        // A video name is turned into its image name, for example "a.mp4" becomes "a.jpg". Other
        // names pass unchanged, and replace changes every occurrence in the name.
        x.image().bind(holder.iconImage, fileName.replace(".mp4", ".jpg"));//将获得的图片的名称替换
        // Reset to the unselected state first, since a reused row may still show the previous
        // row's selection.
        holder.selectImage.setImageResource(R.mipmap.un_pictures_selected);//一开始是没有被选择
        holder.alphaLayout.setVisibility(View.GONE);//一开始的透明层是关闭的
        // Linear scan over the selected positions; a duplicate entry just sets the same selected
        // state again.
        for (int i = 0; i < selectedPositions.size(); i++) {//遍历被选择的图片，并得到被选择图片的下标
            if (position == selectedPositions.get(i)) {//如果当前的下标是被选择的下标
                holder.selectImage.setImageResource(R.mipmap.pictures_selected);//将当前的图片改为被选择状态
                holder.alphaLayout.setVisibility(View.VISIBLE);//透明层可见
            }
        }
        return convertView;
    }

    private class PictureHolder {
        ImageView iconImage, selectImage;
        RelativeLayout alphaLayout;

        public PictureHolder(View convertView) {
            iconImage = (ImageView) convertView.findViewById(R.id.iv_picItem_icon);
            selectImage = (ImageView) convertView.findViewById(R.id.iv_picItem_select);
            alphaLayout = (RelativeLayout) convertView.findViewById(R.id.rl_picItemAlpha);
        }
    }
}
