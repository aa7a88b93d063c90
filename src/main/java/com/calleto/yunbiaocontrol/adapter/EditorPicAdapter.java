/*
 * Drives a RecyclerView of picture or video paths taken from a caller's list, which the adapter
 * edits in place. A row whose path is non-empty gets its cover image and a visible remove button.
 * A row with an empty path gets no image or button changes. Removing the last path shows the empty
 * view and clears the application's second-picture list. It also blanks the second-slot preview
 * images held in static fields of AddLayoutActivity and EditorActivity.
 */
package com.calleto.yunbiaocontrol.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.AddLayoutActivity;
import com.calleto.yunbiaocontrol.activity.EditorActivity;
import com.calleto.yunbiaocontrol.app.CalletoApp;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class EditorPicAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * The caller's list is kept as given, so each removal here also shrinks the caller's list.
     */
    private List<String> paths;
    private TextView emptyView;
    private Context context;

    public EditorPicAdapter(Context context, List<String> paths,TextView emptyView) {
        this.inflater = LayoutInflater.from(context);
        this.paths = paths;
        this.context = context;
        this.emptyView = emptyView;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero rows.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder always creates a PicViewHolder.
        PicViewHolder viewHolder = (PicViewHolder) holder;
        bindPic(viewHolder, position);
    }

    public void bindPic(final PicViewHolder holder, final int position) {
        if(!TextUtils.isEmpty(paths.get(position))){
            // Any bound row with a path hides the empty view; it is shown again only when removal
            // empties the list.
            emptyView.setVisibility(View.GONE);
            // For example, x/y/intro.mp4 is shown through x/y/intro.jpg, while a picture path is
            // used unchanged.
            String cover = paths.get(position).replace(".mp4",".jpg");
            x.image().bind(holder.icon,cover);
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.removeButton.setImageResource(R.mipmap.remove);
        }
        // Each bind sets a fresh listener, replacing the one from the holder's previous row.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current adapter position is used, because the captured position can be out
                // of date after an earlier removal. A second tap while the row is being removed has
                // no position and does nothing.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Removing from the list and notifying the adapter go together, keeping the item
                // count equal to the list size.
                paths.remove(holder.getAdapterPosition());
                notifyItemRemoved(holder.getAdapterPosition());
                ImageOptions option = new ImageOptions.Builder()
                        .setCrop(true)
                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                        .build();
                // Only the removal that empties the list resets shared state, and each static
                // preview view is touched only when that field is non-null.
                if(paths.size() == 0){
                    emptyView.setVisibility(View.VISIBLE);
                    ((CalletoApp)context.getApplicationContext()).getSecondPictures().clear();
                    if(AddLayoutActivity.rollTwoHorTwoImage != null){
                        AddLayoutActivity.rollTwoHorTwoImage.setImageBitmap(null);
                    }
                    if(AddLayoutActivity.rollTwoVerTwoImage != null){
                        AddLayoutActivity.rollTwoVerTwoImage.setImageBitmap(null);
                    }
                    if(EditorActivity.rollTwoHorTwoImage != null){
                        EditorActivity.rollTwoHorTwoImage.setImageBitmap(null);
                    }
                    if(EditorActivity.rollTwoVerTwoImage != null){
                        EditorActivity.rollTwoVerTwoImage.setImageBitmap(null);
                    }
                }
            }
        });
    }

    /**
     * One layout serves every row, so viewType goes unused.
     */
    public PicViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_carouse_pics,parent,false);
        return new PicViewHolder(view);
    }

    public class PicViewHolder extends RecyclerView.ViewHolder{
        ImageView icon,removeButton;
        public PicViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_carouseItem_show);
            removeButton = (ImageView) itemView.findViewById(R.id.iv_remove_pic);
        }
    }
}
