/*
 * Shows the user's server-side files of another type in a pull-to-refresh grid, loaded page by
 * page, with multi-select and a floating menu for uploading an image or a video. Selecting toggles
 * items in lists shared with the adapter, counts them in the static selectedCount, and writes the
 * label and file names to FootPicActivity's static fields. An upload takes several steps: a menu
 * button sets uploadType and opens a picker, onActivityResult turns the picked item into
 * selectedFile, and onResume then checks its size against the account's VIP tier and posts it. The
 * uploading flag, together with clearing selectedFile, stops a picked file from being sent again.
 */
package com.calleto.yunbiaocontrol.library;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.calleto.yunbiaocontrol.BaseFragment;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.FootPicActivity;
import com.calleto.yunbiaocontrol.adapter.LibraryPictureAdapter;
import com.calleto.yunbiaocontrol.bean.PictureBean;
import com.calleto.yunbiaocontrol.util.FileSizeUtil;
import com.calleto.yunbiaocontrol.util.SpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyPicFragment extends BaseFragment {
    private PullToRefreshGridView gridView;
    private List<PictureBean.FileObjBean> fileObjs;
    private LibraryPictureAdapter adapter;
    private int pageNum = 1;
    private ImageView emptyView;
    private ArrayList<Integer> selectedPositions;//记录已选的item position
    private ArrayList<String> selectedFileNames;//记录已选的item path
    /**
     * Public and static; setupUploadButtons assigns it each time it runs.
     */
    public static com.oguzdev.circularfloatingactionmenu.library.SubActionButton imageUploadButton;
    public static com.oguzdev.circularfloatingactionmenu.library.SubActionButton videoUploadButton;
    public static FloatingActionButton uploadMenu;
    /**
     * Used as both width and height in each sub-button's layout params.
     */
    private int thumbSize = 150;
    /**
     * The file picked for upload. queryMediaPath sets it, and it is cleared when an upload ends or
     * a size check rejects it. A non-null value is what makes onResume start an upload.
     */
    File selectedFile = null;
    /**
     * 1 for an image, 2 for a video. A menu button sets it before the picker opens; later it
     * chooses the size check in onResume and is sent as fileType.
     */
    private int uploadType = 0;
    /**
     * True from the moment onResume starts a size check until the check rejects the file or the
     * request ends. While it is true, a further onResume starts nothing.
     */
    private boolean uploading = false;
    /**
     * Number of selected grid items, shown on the confirm button. Because it is static, it is
     * shared by every instance of this fragment.
     */
    public static int selectedCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_pic, container, false);
        gridView = (PullToRefreshGridView)view.findViewById(R.id.gv_myPic_content);
        emptyView = (ImageView)view.findViewById(R.id.iv_my_no_image);
        setupList();
        setupUploadButtons();
        return view;
    }

    private void setupList() {
        fileObjs= new ArrayList<>();
        selectedPositions = new ArrayList<>();
        selectedFileNames = new ArrayList<>();
        // The adapter gets these same list objects, so changes made here need only
        // notifyDataSetChanged to appear.
        adapter = new LibraryPictureAdapter(getActivity(),fileObjs,selectedPositions,selectedFileNames);
        gridView.setAdapter(adapter);
        loadFileList("1");
        gridView.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<GridView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<GridView> refreshView) {
                // Incrementing first means the first pull-up asks for page 2. If that fails,
                // onError sets pageNum back to 1, so the next pull-up asks for page 2 again.
                pageNum++;
                loadFileList(Integer.toString(pageNum));
                gridView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gridView.onRefreshComplete();
                    }
                }, 1000);
                }
        });

    }
    /**
     * Builds a floating button with a text label whose menu opens two icon sub-buttons: one starts
     * an image picker and the other a video picker.
     */
    private void setupUploadButtons() {
        TextView centerTV = new TextView(getContext());
        centerTV.setText("上传");
        uploadMenu = new FloatingActionButton
                .Builder(getActivity())
                .setContentView(centerTV)
                .build();

        com.oguzdev.circularfloatingactionmenu.library.SubActionButton.Builder builder = new com.oguzdev.circularfloatingactionmenu.library.SubActionButton.Builder(getActivity());
        ImageView iconLeftIV = new ImageView(getContext());
        iconLeftIV.setImageResource(R.mipmap.upload_image_blue);
        imageUploadButton = builder
                .setContentView(iconLeftIV)
                .setLayoutParams(new FloatingActionButton.LayoutParams(thumbSize, thumbSize))
                .build();

        com.oguzdev.circularfloatingactionmenu.library.SubActionButton.Builder builder2 = new com.oguzdev.circularfloatingactionmenu.library.SubActionButton.Builder(getActivity());
        ImageView iconLeftIV2 = new ImageView(getContext());
        iconLeftIV2.setImageResource(R.mipmap.upload_video_blue);
        videoUploadButton = builder2
                .setContentView(iconLeftIV2)
                .setLayoutParams(new FloatingActionButton.LayoutParams(thumbSize, thumbSize))
                .build();

        new com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu.Builder(getActivity())
                .addSubActionView(imageUploadButton)
                .addSubActionView(videoUploadButton)
                .attachTo(uploadMenu)
                .build();

        imageUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uploadType must be set before the picker opens, because the result arrives later
                // through onActivityResult and onResume. Request code 1000 is the one
                // onActivityResult matches to the image store.
                uploadType = 1;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                MyPicFragment.this.startActivityForResult(intent, 1000);
            }
        });

        videoUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2000 is the one onActivityResult matches to the video store.
                uploadType = 2;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                MyPicFragment.this.startActivityForResult(intent, 2000);
            }
        });

    }




    @Override
    protected void initFragmentViews() {

    }

    /**
     * The limits are 50 for VIP0 and 普通用户, 600 for VIP1, 800 for VIP2 and 1024 for VIP3, and the
     * toasts state them in MB. The level strings are distinct, so at most one branch runs and
     * uploadFile is called at most once. A level equal to none of them matches no branch, so
     * nothing is uploaded.
     */
    private void checkVideoLimit() {
        // A missing level is read as VIP0.
        String viplevel = SpUtil.getValue(getContext(),"vip_level","VIP0");
        double filesize = FileSizeUtil.getFileSize(selectedFile,3);

        if(viplevel.equals("VIP0")||viplevel.equals("普通用户")) {
            if(filesize>50.00) {
                // 提示文件大小超限
                Toast.makeText(getContext(),"上传视频超出最大限制（50MB/个）",Toast.LENGTH_SHORT).show();
                // Clearing both fields stops the next onResume from retrying this rejected file.
                uploading = false;
                selectedFile = null;
                return;
            }else {
                uploadFile();
            }

        }
        if(viplevel.equals("VIP1")) {
            if(filesize>600.00) {
                Toast.makeText(getContext(),"上传视频超出最大限制（600MB/个）",Toast.LENGTH_SHORT).show();
                uploading = false;
                selectedFile = null;
                return;
            }else {
                uploadFile();
            }
        }
        if(viplevel.equals("VIP2")) {
            if(filesize>800.00) {
                Toast.makeText(getContext(),"上传视频超出最大限制（800MB/个）",Toast.LENGTH_SHORT).show();
                uploading = false;
                selectedFile = null;
                return;
            }else {
                uploadFile();
            }
        }
        if(viplevel.equals("VIP3")) {
            if(filesize>1024.00) {
                Toast.makeText(getContext(),"上传视频超出最大限制（1GB/个）",Toast.LENGTH_SHORT).show();
                uploading = false;
                selectedFile = null;
                return;
            }else {
                uploadFile();
            }
        }
    }

    /**
     * Follows the same tier rules as checkVideoLimit, with limits 1, 3, 5 and 8. For example,
     * under VIP1 a size of 2.5 passes, because 2.5 > 3.00 is false, and is uploaded; a size of 3.2
     * is rejected with a toast.
     */
    private void checkImageLimit() {
        String viplevel = SpUtil.getValue(getContext(),"vip_level","VIP0");
        double filesize = FileSizeUtil.getFileSize(selectedFile,3);

        if(viplevel.equals("VIP0")||viplevel.equals("普通用户")) {
            if(filesize>1.00) {
                // 提示文件大小超限
                Toast.makeText(getContext(),"上传图片超出最大限制（1MB/张）",Toast.LENGTH_SHORT).show();
                uploading = false;
                selectedFile = null;
                return;
            }else {
                uploadFile();
            }

        }
        if(viplevel.equals("VIP1")) {
            if(filesize>3.00) {
                Toast.makeText(getContext(),"上传图片超出最大限制（3MB/张）",Toast.LENGTH_SHORT).show();
                uploading = false;
                selectedFile = null;
                return;
            }else {
                uploadFile();
            }
        }
        if(viplevel.equals("VIP2")) {
            if(filesize>5.00) {
                Toast.makeText(getContext(),"上传图片超出最大限制（5MB/张）",Toast.LENGTH_SHORT).show();
                uploading = false;
                selectedFile = null;
                return;
            }else {
                uploadFile();
            }
        }
        if(viplevel.equals("VIP3")) {
            if(filesize>8.00) {
                Toast.makeText(getContext(),"上传图片超出最大限制（8MB/张）",Toast.LENGTH_SHORT).show();
                uploading = false;
                selectedFile = null;
                return;
            }else {
                uploadFile();
            }
        }
    }



    /**
     * Shows a spinner that cannot be dismissed, then posts selectedFile as a multipart form with
     * the token and uploadType as fileType.
     */
    private void uploadFile() {
        final ProgressDialog dialog = createProgressDialog(getContext());
        dialog.setTitle("上传");
        dialog.setMessage("正在为您上传资源,请等待...");
        dialog.setCancelable(false);
        dialog.show();
        //访问服务器
        RequestParams rp = new RequestParams("https://www.signage.example/api/file/uploadfile.html");

        rp.addBodyParameter("accessToken",SpUtil.getValue(getContext(),"accesstoken",""));
        rp.addBodyParameter("fileType",uploadType+"");
        rp.addBodyParameter("file",selectedFile);
        rp.setMultipart(true);

        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject;
                try {
                    jsonObject=new JSONObject(result);
                    String status=jsonObject.getString("status");
                    // On status "1" the list is emptied and page 1 is reloaded, which also sets
                    // pageNum to 1 inside loadFileList. Statuses "0" and "2" only show a toast,
                    // and any other status shows nothing.
                    if(status.equals("1")){
                        //清空当前的集合,刷新数据
                        fileObjs.clear();
                        loadFileList(Integer.toString(1));
                        Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_SHORT).show();
                    }else if(status.equals("0")){
                        Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
                    }else if(status.equals("2")){
                        Toast.makeText(getActivity(), "空间不够", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                uploading = false;
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                uploading = false;
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // xUtils calls onFinished once the request has ended, on success or on error. Here the
            // dialog is dismissed and selectedFile is cleared, so onResume will not send the same
            // file again.
            @Override
            public void onFinished() {
                selectedFile = null;
                dialog.dismiss();
                uploading = false;
            }
        });
    }

    /**
     * Returns the second path segment of a document URI; for example, the path /document/image:42
     * gives "image:42". It throws IllegalArgumentException when there are fewer than two segments
     * or the first segment is not "document".
     */
    public static String getDocumentId(Uri uri) {
        List<String> paths = uri.getPathSegments();
        if (paths.size() < 2) {
            throw new IllegalArgumentException("Not a document: " + uri);
        }
        if (!"document".equals(paths.get(0))) {
            throw new IllegalArgumentException("Not a document: " + uri);
        }
        return paths.get(1);
    }

    /**
     * Returns a spinner dialog that cannot be cancelled; callers set its title and message and
     * then show it.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        return dialog;
    }


    /**
     * Works like the music list loader: it sets pageNum from pageNow, appends a successful page,
     * and rolls back one page on error. Only fileType differs.
     */
    private void loadFileList(String pageNow) {
        pageNum = Integer.parseInt(pageNow);
        RequestParams params = new RequestParams("https://www.signage.example/api/file/list.html");
        params.addQueryStringParameter("accessToken",SpUtil.getValue(getActivity(),"accesstoken","")+"");
        params.addQueryStringParameter("resourceType", "0");
        params.addQueryStringParameter("fileType", "13");
        params.addQueryStringParameter("pageNow", pageNow);
        Log.e("MyPicFragment", "pageNow: "+pageNow);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("MyPicFragment", "result----------> " + result);
                JSONObject jsonObject;
                try {
                     emptyView.setVisibility(View.GONE);
                    //解析JSON数据
                    jsonObject = new JSONObject(result);
                    //解析第一层
                    List<PictureBean.FileObjBean> pageFiles;
                    String status = jsonObject.getString("status");
                    if (status.equals("1")){
                        Gson gson = new Gson();
                        PictureBean pictureBean = gson.fromJson(result, PictureBean.class);
                        pageFiles = pictureBean.getFileObj();
                        fileObjs.addAll(pageFiles);
                        adapter.notifyDataSetChanged();
                        if (fileObjs.size()==0){
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("MyPicFragment", "onError: " +ex.getMessage());
                pageNum = Integer.parseInt(pageNow) - 1;
                Toast.makeText(getActivity(), "连接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("MyPicFragment", "onCancelled: " );
            }

            @Override
            public void onFinished() {
                Log.e("MyPicFragment", "onFinished: " );
            }
        });
        // Every loadFileList call sets this listener again, replacing the previous one with an
        // equivalent one.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Grid positions index fileObjs directly, with no offset.
                String picPath = fileObjs.get(position).getFileName();

                if(selectedPositions.contains(position)) {
                    // The loop finds where position sits in selectedPositions. remove(i) takes the
                    // int index, not the Integer value, and selectedFileNames.remove(picPath)
                    // removes the first matching name.
                    for(int i=0;i<selectedPositions.size();i++) {
                        if(position==selectedPositions.get(i)) {
                            FootPicActivity.confirmButton.setBackgroundColor(Color.parseColor("#2196F3"));
                            // The pre-decrement updates selectedCount before it is shown; for
                            // example, with 3 selected, deselecting one shows 2. When the count
                            // reaches zero, the prompt replaces the label.
                            FootPicActivity.confirmButton.setText("已选"+ --selectedCount +"张图片");
                            FootPicActivity.confirmButton.setTextColor(Color.parseColor("#FFFFFF"));

                            if(selectedCount ==0) {
                                FootPicActivity.confirmButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                FootPicActivity.confirmButton.setText("请选择图片");
                                FootPicActivity.confirmButton.setTextColor(Color.parseColor("#000000"));
                            }
                            selectedPositions.remove(i);
                            selectedFileNames.remove(picPath);
                        }
                    }
                }else {
                    FootPicActivity.confirmButton.setBackgroundColor(Color.parseColor("#2196F3"));
                    // Pre-increment, so the first pick shows a count of 1.
                    FootPicActivity.confirmButton.setText("已选"+ ++selectedCount+"张图片");
                    FootPicActivity.confirmButton.setTextColor(Color.parseColor("#FFFFFF"));
                    selectedPositions.add(position);
                    selectedFileNames.add(picPath);
                }
                // Passes a reference to the list, so later toggles change what the activity holds
                // as well.
                FootPicActivity.selectedPics = selectedFileNames;
                adapter.notifyDataSetChanged();
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode is checked, and it picks which media store to fall back on. If data is
        // null, data.getData() throws inside queryMediaPath, and the catch leaves selectedFile
        // unchanged.
        switch (requestCode) {
            case 1000:// 打开图片上传图片
                queryMediaPath(data, "_data", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                break;
            case 2000:// 打开视频上传视频
                queryMediaPath(data, "_data", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                break;
            default:
                break;
        }
    }

    /**
     *
     * @param name 要查询的column name
     * @param mediaContentUri 媒资库Media.EXTERNAL_CONTENT_URI
     */
    public void queryMediaPath(Intent data, String name, Uri mediaContentUri) {
        // First asks the returned URI for the column given by name. If that gives null, it takes
        // the URI's document id, uses the part after the colon as a row id, and asks
        // mediaContentUri for the row with that _id.
        String path = null;
        Cursor cursor = null, cursor2 = null;
        try {
            Uri uri = data.getData();
            String[] projection = {name};
            cursor = getActivity().getContentResolver().query(uri, projection, null,null,null);
            if(cursor!=null&&cursor.moveToFirst())
            {
                int columnIndex = cursor.getColumnIndexOrThrow(name);
                path = cursor.getString(columnIndex);//文件的Path
                if(path==null){//为空时，查询媒资库
                    String docId = getDocumentId(data.getData());
                    // For the document id "image:42", split gives ["image", "42"], so split[1] is
                    // "42". An id without a colon throws ArrayIndexOutOfBoundsException, which the
                    // catch below handles.
                    String[] split = docId.split(":");
                    String id = split[1]; // 这里才是真正的 id
                    projection = new String[]{name};//查询的参数
                    cursor2 = getActivity().getContentResolver().query(mediaContentUri, projection, "_id=?", new String[]{id},null);

                    int columnIndex2 = cursor2.getColumnIndex(projection[0]);
                    if(cursor2.moveToFirst()){
                        path = cursor2.getString(columnIndex2);
                    }
                    cursor2.close();
                }
            }
            cursor.close();
            // new File(null) throws NullPointerException when no path was found, so selectedFile
            // changes only when a path exists.
            selectedFile = new File(path);
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) cursor.close();
            if (cursor2 != null) cursor2.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(selectedFile!=null){
            if(!uploading){
                uploading = true;
                if(uploadType==1){
                    checkImageLimit();
                }else if(uploadType==2){
                    checkVideoLimit();
                }
            }
        }
    }

}
