/*
 * Drives a RecyclerView of picture or video paths taken from a caller's list, which the adapter
 * edits in place. Each row shows a cover image and a remove button. A video path is shown through
 * the .jpg at the same path. Removing the last path shows the empty view and clears the
 * application's first-picture list. It also blanks the first-slot preview images held in static
 * fields of AddLayoutActivity and EditorActivity.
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

public class AddLayoutPicAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * The caller's list itself is kept, so removals here change it directly, and the caller sees
     * them.
     */
    private List<String> paths;
    /**
     * Hidden whenever a row with a path binds, and shown again only when removal empties the list.
     */
    private TextView emptyView;
    private Context context;

    public AddLayoutPicAdapter(Context context, List<String> paths,TextView emptyView) {
        this.inflater = LayoutInflater.from(context);
        this.paths = paths;
        this.context = context;
        this.emptyView = emptyView;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero rows rather than failing.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only source of holders and always
        // returns a PicViewHolder.
        PicViewHolder viewHolder = (PicViewHolder) holder;
        bindPic(viewHolder, position);
    }

    public void bindPic(final PicViewHolder holder, final int position) {
        // An empty path leaves the empty view as it is and shows the row blank, without the remove
        // button.
        if(!TextUtils.isEmpty(paths.get(position))){
            emptyView.setVisibility(View.GONE);
            // For example, a/b/clip.mp4 becomes a/b/clip.jpg. Every occurrence of .mp4 is
            // replaced, and a path without it is used unchanged.
            String cover = paths.get(position).replace(".mp4",".jpg");
            x.image().bind(holder.icon,cover);
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.removeButton.setImageResource(R.mipmap.remove);
        } else {
            // Both the image and the button are reset explicitly, since a recycled holder may
            // still show an earlier row's picture and button.
            holder.icon.setImageResource(R.drawable.background_with_shadow);
            holder.removeButton.setVisibility(View.GONE);
        }
        // A new listener replaces the old one on every bind, so it always refers to this holder.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal uses the holder's current adapter position rather than the bound
                // position, which may be stale after earlier removals. It edits the caller's list
                // directly. A second tap while the row is being removed has no position and does
                // nothing.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // The list and the adapter are changed together; otherwise RecyclerView's item
                // count and the list size would disagree.
                paths.remove(holder.getAdapterPosition());
                notifyItemRemoved(holder.getAdapterPosition());
                ImageOptions option = new ImageOptions.Builder()
                        .setCrop(true)
                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                        .build();
                // Shared state is reset only after the final removal. Each static preview view is
                // cleared only when that field is non-null.
                if(paths.size() == 0){
                    emptyView.setVisibility(View.VISIBLE);
                    ((CalletoApp)context.getApplicationContext()).getFirstPictures().clear();
                    if(AddLayoutActivity.rollOneImage != null){
                        AddLayoutActivity.rollOneImage.setImageBitmap(null);
                    }
                    if(AddLayoutActivity.rollTwoHorOneImage != null){
                        AddLayoutActivity.rollTwoHorOneImage.setImageBitmap(null);
                    }
                    if(AddLayoutActivity.rollTwoVerOneImage != null){
                        AddLayoutActivity.rollTwoVerOneImage.setImageBitmap(null);
                    }
                    if(EditorActivity.rollOneImage != null){
                        EditorActivity.rollOneImage.setImageBitmap(null);
                    }
                    if(EditorActivity.rollTwoHorOneImage != null){
                        EditorActivity.rollTwoHorOneImage.setImageBitmap(null);
                    }
                    if(EditorActivity.rollTwoVerOneImage != null){
                        EditorActivity.rollTwoVerOneImage.setImageBitmap(null);
                    }
                }
            }
        });
    }

    /**
     * viewType is ignored, because every row uses the same layout.
     */
    public PicViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_carouse_pics,parent,false);
        return new PicViewHolder(view);
    }

    /**
     * The views are looked up once per holder, so binding does not repeat findViewById.
     */
    public class PicViewHolder extends RecyclerView.ViewHolder{
        ImageView icon,removeButton;
        public PicViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_carouseItem_show);
            removeButton = (ImageView) itemView.findViewById(R.id.iv_remove_pic);
        }
    }
}
