/*
 * Fetches one saved screen layout from the server, shows a read-only preview of it, and lets the
 * user delete, share, edit or publish it. On create, the window goes full screen and the view is
 * inflated. findViews caches the widgets, then initData reads the layout id from the intent and
 * calls loadLayout. loadLayout's success callback parses the JSON into EditLayoutBean, calls
 * applyLayout to configure the widgets, and copies every layout setting into the shared extras
 * bundle that editClick forwards to the editor. The delete, share and load requests are all GETs
 * that send the stored access token and editId as query parameters.
 */
package com.calleto.yunbiaocontrol.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.adapter.ImagePagerAdapter;
import com.calleto.yunbiaocontrol.bean.EditLayoutBean;
import com.calleto.yunbiaocontrol.util.AppUtil;
import com.calleto.yunbiaocontrol.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Each request is asynchronous, so the preview stays blank and extras stays empty until the detail
 * request succeeds.
 */
public class PreviewLayoutActivity extends BaseActivity {

    /**
     * Three groups of pagers match the three split modes: one pager for 1_1, and a pair each for
     * 2_2 and 2_1. applyLayout shows only one group by toggling visibility, but it gives adapters
     * to both pairs.
     */
    private ViewPager pager1x1;
    private ViewPager pager2x2First;
    private ViewPager pager2x2Second;
    private ViewPager pager2x1First;
    private ViewPager pager2x1Second;
    private TextView previewText;
    private ImageView previewBg;
    private LinearLayout content2x1Layout;
    private LinearLayout content2x2Layout;
    /**
     * These are reference dimensions in dp, set by applyLayout from direction. They turn the
     * text's percentage offsets into margins.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Read from the intent key "editID" and sent as layoutId to every request. loadLayout also
     * copies it back into extras under the same key.
     */
    private String editId;

    /**
     * Filled only by loadLayout's success path. editClick treats an empty bundle as "layout not
     * loaded yet" and will not open the editor.
     */
    Bundle extras = new Bundle();
    /**
     * Passed to every ImagePagerAdapter built in applyLayout.
     */
    private RelativeLayout headPosition;

    /**
     * Left empty; the widgets are looked up in findViews, which onCreate calls after
     * setContentView.
     */
    @Override
    protected void initViews() {

    }

    /**
     * Must run after setContentView, since findViewById only finds views in the inflated layout.
     * applyLayout dereferences these fields without null checks.
     */
    private void findViews() {

        headPosition = (RelativeLayout) findViewById(R.id.rl_edit_head_position);
        previewBg = (ImageView)findViewById(R.id.iv_preview_bg);
        previewText = (TextView)findViewById(R.id.tv_preview_show);

        pager1x1 = (ViewPager) findViewById(R.id.vp_preview_content1_1);

        content2x2Layout = (LinearLayout) findViewById(R.id.ll_preview_content2_2);
        pager2x2First = (ViewPager) findViewById(R.id.vp_content2_2_one);
        pager2x2Second = (ViewPager) findViewById(R.id.vp_content2_2_two);

        content2x1Layout = (LinearLayout) findViewById(R.id.ll_preview_content2_1);
        pager2x1First = (ViewPager) findViewById(R.id.vp_content2_1_one);
        pager2x1Second = (ViewPager) findViewById(R.id.vp_content2_1_two);

    }

    /**
     * 删除布局
     */
    private void deleteLayout(){

        // Asks the server to delete the layout identified by editId.
        RequestParams params = new RequestParams("https://www.layoutserver.example/api/layout/delete.html");
        // Reads the token stored under "accesstoken", falling back to an empty string, so the
        // parameter is always sent even before login.
        params.addQueryStringParameter("accessToken",""+ SpUtil.getValue(this,"accesstoken",""));
        params.addQueryStringParameter("layoutId",editId);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Status "1" means the delete succeeded, so the preview closes. Any other
                    // status is shown as the layout being in use. If the response has no "status"
                    // key, the JSONException is only printed and the user sees nothing.
                    if(status.equals("1")){
                        Toast.makeText(PreviewLayoutActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                        Toast.makeText(PreviewLayoutActivity.this,"该布局正在被使用，不能删除",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Shown for network or server errors, which is separate from the refusal handled
                // in onSuccess.
                Toast.makeText(PreviewLayoutActivity.this,"删除失败，请重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 分享布局
     */
    private void shareLayout(){
        // Submits the layout for sharing; a successful status means the request is queued for
        // review, not published.
        RequestParams params = new RequestParams("https://www.layoutserver.example/api/layout/sharelayout.html");
        params.addQueryStringParameter("accessToken",""+SpUtil.getValue(this,"accesstoken",""));
        params.addQueryStringParameter("layoutId",editId);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Logs the raw response at error level for every share attempt.
                Log.e("PreviewLayoutActivity","result: "+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // As in deleteLayout, only the string "1" counts as success; other values show
                    // the failure toast.
                    if(status.equals("1")){
                        Toast.makeText(context,"您的申请已提交，请耐心等待审核！",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(context,"申请失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Left empty, so a network failure while sharing gives the user no feedback.
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initData(){
        // If the extra is missing, editId is null, and that null is still passed to every request.
        editId = getIntent().getStringExtra("editID");
        loadLayout();
    }

    /**
     * Draws the preview from already-extracted values. In 1_1 mode twoType and twoContent may be
     * null; they are only read when splitScreen is 2_1 or 2_2.
     */
    public void applyLayout(int direction, String splitScreen,
                            List<String> bgContent,
                            String firstType,
                            List<String> firstContent,
                            String twoType,
                            List<String> twoContent,
                            List<String> textContent,
                            String textColor,
                            String textBg,
                            String textSize,
                            String left,
                            String top){

        // A direction of 1 selects landscape with a 570×360 reference area. Any other value
        // selects portrait with the dimensions swapped.
        if (direction == 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            screenWidth = 570;
            screenHeight = 360;
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            screenWidth = 360;
            screenHeight = 570;
        }

        // Any splitScreen value other than the three cases leaves every group at its XML
        // visibility.
        switch (splitScreen) {
            case "1_1":
                pager1x1.setVisibility(View.VISIBLE);
                content2x2Layout.setVisibility(View.GONE);
                content2x1Layout.setVisibility(View.GONE);
                break;
            case "2_2":
                pager1x1.setVisibility(View.GONE);
                content2x2Layout.setVisibility(View.VISIBLE);
                content2x1Layout.setVisibility(View.GONE);
                break;
            case "2_1":
                pager1x1.setVisibility(View.GONE);
                content2x2Layout.setVisibility(View.GONE);
                content2x1Layout.setVisibility(View.VISIBLE);
                break;

        }

        //背景设置
        if(bgContent.size()!= 0) {
            String path = bgContent.get(0);
            if (path.startsWith("#")){
                previewBg.setBackgroundColor(Color.parseColor(path));
            }else if (path.startsWith("http")){
                x.image().bind(previewBg,path.replace(".mp4",".jpg"));
            }
        }

        //第一个资源区
        if (!firstType.equals("-3") && firstContent.size() != 0) {
            String images[] = new String[firstContent.size()];
            for (int i = 0; i < firstContent.size(); i++) {
                images[i] = firstContent.get(i).replace(".mp4",".jpg");
                //设置1*1 和2*2 第一个
                ImagePagerAdapter adapter1x1 = new ImagePagerAdapter(this, images,headPosition);
                pager1x1.setAdapter(adapter1x1);
                pager1x1.setCurrentItem(0);
                pager2x2First.setAdapter(adapter1x1);
                pager2x2First.setCurrentItem(0);
                //2*1第一个
                pager2x1First.setAdapter(adapter1x1);
                pager2x1First.setCurrentItem(0);
            }
        }

        //第二个资源区
        if (splitScreen.equals("2_1") || splitScreen.equals("2_2")) {
            if (!twoType.equals("-3") && twoContent.size() != 0) {
                String imageTwo[] = new String[twoContent.size()];
                for (int i = 0; i < twoContent.size(); i++) {
                    imageTwo[i] = twoContent.get(i).replace(".mp4",".jpg");
                    //设置2*2 第二个
                    ImagePagerAdapter adapter2x2_two = new ImagePagerAdapter(this, imageTwo,headPosition);
                    pager2x2Second.setAdapter(adapter2x2_two);
                    pager2x2Second.setCurrentItem(0);
                    //2*1第二个
                    pager2x1Second.setAdapter(adapter2x2_two);
                    pager2x1Second.setCurrentItem(0);
                }
            }
        }

        //文字
        if (textContent.size() != 0) {
            if (!TextUtils.isEmpty(textContent.get(0))) {
                previewText.setText(textContent.get(0));
                // Both colours must be strings Color.parseColor accepts, such as "#RRGGBB";
                // otherwise it throws IllegalArgumentException.
                previewText.setTextColor(Color.parseColor(textColor));
                previewText.setBackgroundColor(Color.parseColor(textBg));
                // The size string must be an integer, or parseInt throws NumberFormatException.
                // The value returned by AppUtil.pxToDp is what gets passed to setTextSize.
                int textSizePx = AppUtil.pxToDp(this, (float) Integer.parseInt(textSize));

                previewText.setTextSize(textSizePx);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // the percentage is truncated to a whole number before scaling
                int p_num_width = (int) ((int) Float.parseFloat(left.replaceAll("%", "")) * screenWidth * 0.01);
                int margin_left = AppUtil.dpToPx(this, p_num_width);
                // The same formula uses screenHeight. For example, top "50%" in portrait gives 50
                // × 570 × 0.01 = 285.
                int p_num_height = (int) ((int) Float.parseFloat(top.replaceAll("%", "")) * screenHeight * 0.01);
                int margin_top = AppUtil.dpToPx(this, p_num_height);
                // Only the left and top margins are set, so the text is placed from the parent
                // RelativeLayout's top-left corner.
                params.setMargins(margin_left, margin_top, 0, 0);
                previewText.setLayoutParams(params);
            }
        }
    }
    /**
     * Fetches the layout detail, then applies it to the preview and fills extras for the editor.
     */
    public void loadLayout(){
        RequestParams params = new RequestParams("https://www.layoutserver.example/api/layout/detail.html");
        params.addQueryStringParameter("accessToken",""+ SpUtil.getValue(this,"accesstoken",""));
        params.addQueryStringParameter("layoutId",editId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Gson fills List fields with ArrayList instances by default, which the later
                // ArrayList casts for extras rely on.
                final EditLayoutBean formGson =
                        new Gson().fromJson(result, EditLayoutBean.class);

                // Any status other than 1 does nothing: the preview stays blank and extras stays
                // empty.
                if (formGson.getStatus() == 1) {
                    String splitScreen = formGson.getLayout().getSplitScreen();
                    int direction = formGson.getLayout().getDirection();
                    String layoutName = formGson.getLayout().getName();
                    // The code reads fixed positions: center index 0 is the background, 1 is the
                    // first resource area, and 2 is the second. In the move list, index 0 is the
                    // text and 1 is the background music.
                    List<String> bgContent = formGson.getLayout().getContent().getCenter().get(0).getContent();
                    //1*1资源
                    String oneType = formGson.getLayout().getContent().getCenter().get(1).getType();
                    List<String> oneContent = formGson.getLayout().getContent().getCenter().get(1).getContent();
                    String oneIsAutoPlay = formGson.getLayout().getContent().getCenter().get(1).getImageDetail().getIsAutoPlay();
                    String oneImagePlayType = formGson.getLayout().getContent().getCenter().get(1).getImageDetail().getImagePlayType();
                    String onePlayTime = formGson.getLayout().getContent().getCenter().get(1).getImageDetail().getPlayTime();

                    //文字
                    List<String> textContent = formGson.getLayout().getContent().getMove().get(0).getContent();
                    String textColor = formGson.getLayout().getContent().getMove().get(0).getTextDetail().getFontColor();
                    String textBackground = formGson.getLayout().getContent().getMove().get(0).getTextDetail().getBackground();
                    String textSize = formGson.getLayout().getContent().getMove().get(0).getTextDetail().getFontSize();
                    String top = formGson.getLayout().getContent().getMove().get(0).getContainer().getTop();
                    String left = formGson.getLayout().getContent().getMove().get(0).getContainer().getLeft();
                    String height = formGson.getLayout().getContent().getMove().get(0).getContainer().getHeight();
                    String width = formGson.getLayout().getContent().getMove().get(0).getContainer().getWidth();
                    //背景音乐
                    String musicPath = formGson.getLayout().getContent().getMove().get(1).getBgmusic().getMusic();
                    String musicName = formGson.getLayout().getContent().getMove().get(1).getBgmusic().getName();

                    // The second area is read only in split modes. Its settings go into extras
                    // before applyLayout runs, while the remaining keys are added afterwards.
                    if (splitScreen.equals("2_1") || splitScreen.equals("2_2")) {

                        String twoType = formGson.getLayout().getContent().getCenter().get(2).getType();
                        List<String> twoContent = formGson.getLayout().getContent().getCenter().get(2).getContent();
                        String twoIsAutoPlay = formGson.getLayout().getContent().getCenter().get(2).getImageDetail().getIsAutoPlay();
                        String twoImagePlayType = formGson.getLayout().getContent().getCenter().get(2).getImageDetail().getImagePlayType();
                        String twoPlayTime = formGson.getLayout().getContent().getCenter().get(2).getImageDetail().getPlayTime();
                        extras.putStringArrayList("twoContent", (ArrayList<String>) twoContent);
                        extras.putString("twoIsAutoPlay",twoIsAutoPlay);
                        extras.putString("twoImagePlayType",twoImagePlayType);
                        extras.putString("twoPlayTime",twoPlayTime);
                        applyLayout(direction, splitScreen, bgContent,
                                oneType, oneContent, twoType, twoContent,
                                textContent, textColor,textBackground,textSize,
                                left,top);
                    } else {
                        // The 1_1 branch passes null for the second area, which applyLayout's
                        // split-mode guard never reads.
                        applyLayout(direction, splitScreen, bgContent,
                                oneType, oneContent, null, null,
                                textContent, textColor,textBackground,textSize,
                                left,top);
                    }

                    // These keys are added only after applyLayout returns. If it throws (for
                    // example on a bad colour or number), extras holds at most the second-area
                    // keys.
                    extras.putString("splitScreen", splitScreen);
                    extras.putInt("direction",direction);
                    //布局ID
                    extras.putString("editID",editId);
                    //布局名字
                    extras.putString("layoutName",layoutName);
                    //背景
                    extras.putStringArrayList("bgContent", (ArrayList<String>) bgContent);

                    //第一个资源区
                    extras.putStringArrayList("oneContent", (ArrayList<String>) oneContent);
                    extras.putString("oneIsAutoPlay",oneIsAutoPlay);
                    extras.putString("oneImagePlayType",oneImagePlayType);
                    extras.putString("onePlayTime",onePlayTime);
                    //文字
                    extras.putStringArrayList("textContent", (ArrayList<String>) textContent);
                    extras.putString("textSize", textSize);
                    extras.putString("textColor", textColor);
                    extras.putString("textBackground", textBackground);
                    extras.putString("top",top);
                    extras.putString("left",left);
                    extras.putString("height",height);
                    extras.putString("width",width);
                    extras.putString("musicName", musicName);
                    extras.putString("musicPath",musicPath);
                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // After a failed load, extras stays empty, so the edit button does nothing.
                Toast.makeText(PreviewLayoutActivity.this,"获取布局失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }


    /**
     * requestWindowFeature must come before setContentView, or Android throws. findViews must come
     * before initData, because loadLayout's callback uses the cached views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_layout);

        findViews();
        initData();
    }


    /**
     * Dispatches on the clicked view's id to close, share, edit, publish or delete.
     */
    public void editClick(View view) {
        switch (view.getId()){
            case R.id.tv_edit_return:
                finish();
                break;
            case R.id.tv_edit_shareLayout:
                shareLayout();
                break;
            case R.id.tv_edit_edit: {
                // Ignores edit taps until loadLayout has filled extras.
                if (extras.isEmpty()) {
                    break;
                }
                Intent intent = new Intent();
                intent.setClass(this, EditorActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
                break;
            }
            case R.id.tv_edit_publish: {
                Intent intent = new Intent();
                intent.setClass(this, PublishLayoutActivity.class);
                // Publishing needs only the id, so it works even if the layout detail failed to
                // load.
                intent.putExtra("layoutId", editId);
                startActivity(intent);
                break;
            }
            // The preview closes only when the server confirms the deletion.
            case R.id.tv_edit_del:
                deleteLayout();
                break;
        }
    }
}
