/*
 * Lets the user build a list of up to five gallery images, pick a play interval and a switch
 * effect in wheel dialogs, and send the choices to PublishDeviceActivity. Tapping the footer's add
 * button calls pickImage(). onActivityResult() then resolves the chosen content URI to a file path
 * and sets hasPendingImage. On the next onResume() the file size is checked against the limit for
 * the stored VIP level, and an accepted image is appended to paths, bitmaps and sizes. These are
 * parallel lists that ImageAdapter reads and edits directly, so the same index must always refer
 * to the same image in all three.
 */
package com.calleto.yunbiaocontrol.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.PublishDeviceActivity;
import com.calleto.yunbiaocontrol.BaseFragment;
import com.calleto.yunbiaocontrol.util.FileSizeUtil;
import com.calleto.yunbiaocontrol.util.SpUtil;
import com.calleto.yunbiaocontrol.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_publishimage)
public class PublishImageFragment extends BaseFragment{

    @ViewInject(R.id.tv_interval_publish)
    private TextView intervalText;
    @ViewInject(R.id.tv_switchEffect_publish)
    private TextView switchEffectText;
    @ViewInject(R.id.rv_image_publish)
    private RecyclerView recyclerView;
    @ViewInject(R.id.tv_sendImage_hint)
    private TextView sizeHintText;
    @ViewInject(R.id.tv_sendImage_add_hint)
    private TextView addHintText;
    private LinearLayoutManager layoutManager;

    private String currentPath;
    /**
     * Set by onActivityResult() and consumed or cleared by onResume(), so a picked path is only
     * added once.
     */
    private boolean hasPendingImage = false;//是否有增加的图片
    /**
     * Holds the index of the chosen entry in the switch-effect array, as a string; "3" is sent if
     * the dialog is never confirmed.
     */
    private String switchType = "3";//切换效果（默认为3）
    /**
     * Holds the interval in seconds with the unit stripped, e.g. "10" for "10秒"; it is sent as the
     * intervalTime extra.
     */
    private String intervalTime = "5";//播放间隔（默认为5）
    private String vipLevel;//VIP等级
    /**
     * Each size is the file size returned by FileSizeUtil, compared against the MB limits in
     * onResume() and shown with an "MB" suffix.
     */
    private List<String> sizes = new ArrayList<String>();//图片大小
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private ArrayList<String> paths = new ArrayList<String>();
    Bitmap currentBitmap = null;
    ImageAdapter imageAdapter;

    /**
     * Shows one row per image followed by a single add-footer row, reading the fragment's lists
     * directly instead of keeping its own copy.
     */
    public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private final int IMAGE = 2;//图片类型
        private final int ADD_FOOTER = 1;//底部添加图片type

        public ImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // There is one extra row for the footer, e.g. 3 images give 4 rows; with no images
            // only the footer shows.
            return bitmaps == null ? 1 : bitmaps.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The footer always takes the last position, which equals bitmaps.size(); every lower
            // position is an image.
            if (position == bitmaps.size()) {
                return ADD_FOOTER;
            }
            return IMAGE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            if (viewType == IMAGE) {
                View view = View.inflate(context, R.layout.adapter_publishimage, null);
                ImageHolder holder = new ImageHolder(view);
                holder.imageView = (ImageView) view.findViewById(R.id.iv_iamge_publish);
                holder.deleteButton = (ImageView) view.findViewById(R.id.iv_deleteIamge_publish);
                holder.sizeText = (TextView) view.findViewById(R.id.tv_image_size);
                viewHolder = holder;
            } else if (viewType == ADD_FOOTER) {
                View footerView = View.inflate(context, R.layout.adapter_publishimage_footer, null);
                AddFooterHolder addFooterHolder = new AddFooterHolder(footerView);
                addFooterHolder.addButton = (ImageView) footerView.findViewById(R.id.iv_addImage);
                viewHolder = addFooterHolder;
            } else {
                // Only the two view types returned by getItemViewType() are expected; any other
                // value throws.
                throw new RuntimeException("there is no type that matches the type " +
                        viewType + " + make sure your using types correctly");
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ImageHolder) {
                ImageHolder imageHolder = (ImageHolder) holder;
                imageHolder.imageView.setImageBitmap(bitmaps.get(position));
                imageHolder.sizeText.setText(sizes.get(position) + "MB");
                // Scrolls to the row after the one just bound, which for the last image is the
                // footer, so the add button stays in view.
                recyclerView.scrollToPosition(position + 1);
                imageHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The same index is removed from all three lists to keep them aligned. The
                        // full notifyDataSetChanged() rebinds every row, so each delete listener
                        // captures its new position.
                        bitmaps.remove(position);
                        paths.remove(position);
                        sizes.remove(position);
                        ImageAdapter.this.notifyDataSetChanged();
                    }
                });
            } else if (holder instanceof AddFooterHolder) {
                AddFooterHolder footerHolder = (AddFooterHolder)holder;
                footerHolder.addButton.setImageResource(R.mipmap.publish_addimage);
                footerHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // At five images the add button does nothing, which caps the list at five.
                        if (bitmaps.size() >= 5) {
                            return;
                        }
                        pickImage();
                    }
                });
                // Shows how many more images can be added, e.g. 2 images give "3".
                addHintText.setText("您还可以添加" + (5 - bitmaps.size()) + "张图片");
            }
        }

        class AddFooterHolder extends RecyclerView.ViewHolder {
            ImageView addButton;

            public AddFooterHolder(View itemView) {
                super(itemView);
            }
        }

        class ImageHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public ImageView deleteButton;
            public TextView sizeText;

            public ImageHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Shows a wheel of interval choices preselected to the current text. On confirm it writes the
     * choice back to the text view and stores it without "秒", e.g. "15秒" becomes "15".
     */
    private void showIntervalDialog() {
        String[] timeArr = new String[]{"5秒", "10秒", "15秒", "20秒", "25秒"};
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_interval_wheelview, null);
        final WheelView wheelView = (WheelView)root.findViewById(R.id.wheelView);
        wheelView.setOffset(2);//偏移
        wheelView.setItems(Arrays.asList(timeArr));
        String currentText = this.intervalText.getText().toString();
        int index = 0;
        // If the current text matches no entry, index stays 0 and the wheel starts on the first
        // item.
        for (int i = 0; i < timeArr.length; i++) {
            if (currentText.equals(timeArr[i])) {
                index = i;
            }
        }
        wheelView.setSeletion(index);
        // The listener is empty because the selection is only read when the positive button is
        // pressed.
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int i, String s) {

            }
        });
        new AlertDialog.Builder(getActivity()).setTitle("设置播放间隔")
                .setView(root)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PublishImageFragment.this.intervalText.setText(wheelView.getSeletedItem());
                        intervalTime = wheelView.getSeletedItem().replace("秒", "");
                    }
                })
                .show();
    }

    /**
     * Works like showIntervalDialog(), but stores the array index of the confirmed effect as
     * switchType instead of the text.
     */
    private void showSwitchEffectDialog() {
        final String[] switchArr = new String[]{"无动画", "竖切飞入", "放大切入", "左边切入", "右边切入", "旋转切入", "透明度切入", "放大旋转切入"};
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_interval_wheelview, null);
        final WheelView wheelView = (WheelView)root.findViewById(R.id.wheelView);
        wheelView.setOffset(2);//偏移
        wheelView.setItems(Arrays.asList(switchArr));
        String switchText = switchEffectText.getText().toString();
        int index = 0;
        for (int i = 0; i < switchArr.length; i++) {
            if (switchText.equals(switchArr[i])) {
                index = i;
            }
        }
        wheelView.setSeletion(index);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int i, String s) {

            }
        });
        new AlertDialog.Builder(getActivity()).setTitle("设置切换效果")
                .setView(root)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PublishImageFragment.this.switchEffectText.setText(wheelView.getSeletedItem());
                        // Maps the selected text back to its index, e.g. "旋转切入" gives switchType
                        // "5".
                        for (int j = 0; j < switchArr.length; j++) {
                            if (wheelView.getSeletedItem().equals(switchArr[j])) {
                                switchType = j + "";
                            }
                        }
                    }
                })
                .show();

    }

    /**
     * Request code 2000 is the one onActivityResult() handles.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2000);
    }

    /**
     * Expects a URI path of the form /document/<id> and returns the <id> segment. Any other shape,
     * including fewer than two segments, throws IllegalArgumentException.
     */
    public static String getDocumentId(Uri documentUri) {
        final List<String> paths = documentUri.getPathSegments();
        if (paths.size() < 2) {
            throw new IllegalArgumentException("Not a document: " + documentUri);
        }
        if (!"document".equals(paths.get(0))) {
            throw new IllegalArgumentException("Not a document: " + documentUri);
        }
        return paths.get(1);
    }

    /**
     * xUtils routes clicks on these three views to this method.
     */
    @Event({R.id.tv_interval_publish, R.id.tv_switchEffect_publish, R.id.tv_sendImage_publish})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_interval_publish://播放间隔
                showIntervalDialog();
                break;
            case R.id.tv_switchEffect_publish://切换效果
                showSwitchEffectDialog();
                break;
            case R.id.tv_sendImage_publish://发送图片

                // Sending needs at least one image in the list.
                if (bitmaps.size() == 0) {
                    Toast.makeText(getActivity(), "请先添加图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), PublishDeviceActivity.class);
                // Passes type "2", the switch index, the interval seconds and the image paths
                // under "file" to the device screen.
                intent.putExtra("type", "2");
                intent.putExtra("switchType", switchType);
                intent.putExtra("intervalTime", intervalTime);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("file", paths);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    protected void initFragmentViews() {
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        vipLevel = SpUtil.getValue(getContext(), "vip_level", "VIP0");
        int level = -1;
        switch (vipLevel) {
            case "VIP0":
                level = 0;
                break;
            case "VIP1":
                level = 2;
                break;
            case "VIP2":
                level = 3;
                break;
            case "VIP3":
                level = 4;
                break;
            case "普通用户":
                level = 1;
                break;
            default:
                break;
        }
        switch (level) {
            case 0:
            // VIP0 and "普通用户" share the 1MB limit, matching the first branch in onResume().
            case 1:
                sizeHintText.setText("(您的图片上传大小限制为1MB/张)");
                break;
            case 2:
                sizeHintText.setText("(您的图片上传大小限制为3MB/张)");
                break;
            case 3:
                sizeHintText.setText("(您的图片上传大小限制为5MB/张)");
                break;
            case 4:
                sizeHintText.setText("(您的图片上传大小限制为8MB/张)");
                break;
            default:
                break;
        }
    }

    /**
     * First queries the URI for its DATA column. If that value is null, it treats the intent's URI
     * as a document URI and looks the image up in the external media store by the id that follows
     * ":". It returns null if neither query yields a path.
     */
    public String getRealPath(Context context, Uri fileUrl, Intent intent){
        String fileName = null;
        String[] projection = { MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(fileUrl, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst() ) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            fileName = cursor.getString(column_index);     // 取出文件路径
            if(fileName==null){
                // 文档类型的uri，按id到媒体库中查询路径
                String wholeID = getDocumentId(intent.getData());
                // For example, a document id of "image:42" gives the media id "42".
                String id = wholeID.split(":")[1];
                String[] dataProjection = { MediaStore.Images.Media.DATA};
                String selection = MediaStore.Images.Media._ID + "=?";
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,dataProjection, selection, new String[]{id}, null );
                int columnIndex = cursor.getColumnIndex(dataProjection[0]);
                if (cursor.moveToFirst()) {
                    fileName = cursor.getString(columnIndex);
                }
            }
        }
        cursor.close();
        return fileName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2000:
                try {
                    Uri uri = data.getData();
                    currentPath = getRealPath(getActivity(), uri, data);
                    // A path containing ".gif" is rejected before hasPendingImage is set, so onResume()
                    // will not add it.
                    if (currentPath.contains(".gif")) {
                        Toast.makeText(getContext(), "不支持gif格式图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // This flag is read in onResume(), which does the size check and adds the image to
                    // the lists.
                    hasPendingImage = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Decodes the full file. If it is wider than the screen, it scales the image to screen width
     * and keeps the aspect ratio with integer maths, e.g. 2160x1440 on a 1080-pixel-wide screen
     * becomes 1080x720.
     */
    public Bitmap loadScaledBitmap(String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int maxwidth = dm.widthPixels;
        if(bitmap.getWidth() > maxwidth){
            Bitmap tempBitmap = bitmap;
            bitmap = Bitmap.createScaledBitmap(tempBitmap, maxwidth, tempBitmap.getHeight()*maxwidth/tempBitmap.getWidth(), true);
        }
        return bitmap;
    }

    @Override
    public void onStart() {
        super.onStart();
        recyclerView.setLayoutManager(layoutManager);
        imageAdapter = new ImageAdapter(getActivity());
        recyclerView.setAdapter(imageAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 加入刚从相册选择的图片
        if (TextUtils.isEmpty(currentPath) || !hasPendingImage) {
            return;
        }
        // The size is in the same unit as the MB limits below.
        double size = FileSizeUtil.getFileSize(currentPath, 3);

        if (vipLevel.equals("VIP0") || vipLevel.equals("普通用户")) {//判断用户Vip等级，设置上传大小限制
            if (size > 1) {
                hasPendingImage = false;
                Toast.makeText(getContext(), "上传图片超出最大限制（1MB/张）", Toast.LENGTH_SHORT).show();
                return;
            }
            currentBitmap = loadScaledBitmap(currentPath);
        }
        if (vipLevel.equals("VIP1")) {
            if (size > 3) {
                hasPendingImage = false;
                Toast.makeText(getContext(), "上传图片超出最大限制（3MB/张）", Toast.LENGTH_SHORT).show();
                return;
            }
            currentBitmap = loadScaledBitmap(currentPath);
        }
        if (vipLevel.equals("VIP2")) {
            if (size > 5) {
                hasPendingImage = false;
                Toast.makeText(getContext(), "上传图片超出最大限制（5MB/张）", Toast.LENGTH_SHORT).show();
                return;
            }
            currentBitmap = loadScaledBitmap(currentPath);
        }
        if (vipLevel.equals("VIP3")) {
            if (size > 8) {
                hasPendingImage = false;
                Toast.makeText(getContext(), "上传图片超出最大限制（8MB/张）", Toast.LENGTH_SHORT).show();
                return;
            }
            currentBitmap = loadScaledBitmap(currentPath);
        }
        // Appending to all three lists in the same step keeps their indexes aligned for the
        // adapter and the delete handler.
        paths.add(currentPath);
        bitmaps.add(currentBitmap);
        sizes.add(String.valueOf(size));
        imageAdapter.notifyDataSetChanged();
        // Clearing the path and the flag makes the guard above return until another image is picked.
        currentPath = null;
        hasPendingImage = false;
    }

}
