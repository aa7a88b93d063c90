/*
 * Lets the user compose a display layout on a scaled preview, then uploads it as JSON and offers
 * to publish it. onCreate finds the preview views and sizes the panel from designWidth and
 * designHeight. Footer clicks open dialogs that fill the application object's picture, background
 * and music lists, and onStart shows the first entry of each list in the preview. Saving asks for
 * a name, sets an UploadCallback and starts UploadTask on a new thread. That task fills a template
 * asset through buildLayoutJson, posts it, and hands the raw response back to the callback.
 */
package com.calleto.yunbiaocontrol.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.app.CalletoApp;
import com.calleto.yunbiaocontrol.util.AppUtil;
import com.calleto.yunbiaocontrol.util.HttpUtil;
import com.calleto.yunbiaocontrol.util.SpUtil;
import com.calleto.yunbiaocontrol.view.DragTextView;
import com.calleto.yunbiaocontrol.view.dialogs.BgDialogFactory;
import com.calleto.yunbiaocontrol.view.dialogs.LayoutDialogFactory;
import com.calleto.yunbiaocontrol.view.dialogs.MusicDialogFactory;
import com.calleto.yunbiaocontrol.view.dialogs.PicChooseOneDialog;
import com.calleto.yunbiaocontrol.view.dialogs.PicChooseTwoDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Many preview views and layout settings are public static, so they are shared by every instance
 * and can be read or changed from any class; buildLayoutJson reads their values at the moment of
 * upload.
 */
public class AddLayoutActivity extends BaseActivity {

    /**
     * Set in initLayoutSize during onCreate, so onStart, the click handlers and the upload can
     * rely on it being non-null.
     */
    private CalletoApp app;
    /**
     * Written by UploadTask from designWidth and designHeight just before the post, so its value
     * is only meaningful inside that task.
     */
    String layoutOrientation;
    /**
     * Taken from the save dialog before the upload thread starts, and read by UploadTask as the
     * "name" parameter.
     */
    private String layoutName;
    /**
     * Called from UploadTask's worker thread, not the UI thread; null means the response is
     * ignored.
     */
    private AddLayoutActivity.UploadCallback uploadCallback;

    public void setUploadCallback(AddLayoutActivity.UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    private LinearLayout footLayout;
    private Button footShowButton;
    public static RelativeLayout oneRollLayout;
    public static RelativeLayout mainLayout;
    public static ImageView rollOneImage;
    public static LinearLayout horTwoLayout;
    public static LinearLayout verTwoLayout;
    public static ImageView rollTwoHorOneImage;
    public static ImageView rollTwoHorTwoImage;
    public static ImageView rollTwoVerOneImage;
    public static ImageView rollTwoVerTwoImage;
    public static DragTextView inputTextView;
    public static ImageView mainBgImage;

    public static Dialog musicDialog;
    public static Dialog picturePickerDialog;
    public static Dialog pictureSlotDialog;
    public static Dialog backgroundDialog;

    /**
     * Panel size in dp. It sets the preview panel size, the drag bounds of the text and the
     * orientation flag; the defaults 320 > 180 give orientation "1".
     */
    public static int designWidth = 320;
    public static int designHeight = 180;
    /**
     * True when the first of the two roll zones is highlighted; the picture button opens the
     * first-zone or second-zone picker based on it.
     */
    public static boolean firstHalfSelected = true;
    /**
     * Picks the template asset "layout/layout" + layoutType + ".txt", and with "1_1"
     * buildLayoutJson leaves the second roll zone alone.
     */
    public static String layoutType = "1_1";
    public static String textFontSize = "30";
    public static String textFontColor = "#000000";
    public static String textBackgroundColor = "#00FFFFFF";
    /**
     * The three values below go into the first roll zone's imageDetail, and the "Second" variants
     * go into the second zone; all stay as strings because they are written into the JSON
     * unchanged.
     */
    public static String isAutoPlay = "true";
    public static String playTime = "5";
    public static String imagePlayType = "0";
    public static String isAutoPlaySecond = "true";
    public static String playTimeSecond = "5";
    public static String imagePlayTypeSecond = "0";
    /**
     * Divisor applied to the height percentage of the text container in buildLayoutJson.
     */
    private int heightDivisor = 6;

    @Override
    protected void initViews() {

    }

    /**
     * Must run before initLayoutSize, which sets layout params on mainLayout and would fail on a
     * null view.
     */
    private void initLayoutViews() {
        footLayout = (LinearLayout) findViewById(R.id.ll_layout_foot);
        footShowButton = (Button) findViewById(R.id.btn_foot_show);

        mainLayout = (RelativeLayout) findViewById(R.id.rl_main_layout);
        mainBgImage = (ImageView) findViewById(R.id.iv_main_bg);
        inputTextView = (DragTextView) findViewById(R.id.drt_add_input);
        oneRollLayout = (RelativeLayout) findViewById(R.id.rl_one_layout);
        rollOneImage = (ImageView) findViewById(R.id.iv_rollOne);
        horTwoLayout = (LinearLayout) findViewById(R.id.ll_hor_two_layout);
        rollTwoHorOneImage = (ImageView) findViewById(R.id.iv_rollTwo_horOne);
        rollTwoHorTwoImage = (ImageView) findViewById(R.id.iv_rollTwo_horTwo);
        verTwoLayout = (LinearLayout) findViewById(R.id.ll_ver_two_layout);
        rollTwoVerOneImage = (ImageView) findViewById(R.id.iv_rollTwo_verOne);
        rollTwoVerTwoImage = (ImageView) findViewById(R.id.iv_rollTwo_verTwo);

        final RelativeLayout rollTwoHorOneLayout = (RelativeLayout) findViewById(R.id.rl_rollTwo_horOne);
        final RelativeLayout rollTwoHorTwoLayout = (RelativeLayout) findViewById(R.id.rl_rollTwo_horTwo);
        final RelativeLayout rollTwoVerOneLayout = (RelativeLayout) findViewById(R.id.rl_rollTwo_verOne);
        final RelativeLayout rollTwoVerTwoLayout = (RelativeLayout) findViewById(R.id.rl_rollTwo_verTwo);

        // Highlights the first half of both two-zone layouts so the preview agrees with the
        // default firstHalfSelected = true.
        rollTwoHorOneLayout.setBackgroundResource(R.drawable.btn_pic_choose);
        rollTwoVerOneLayout.setBackgroundResource(R.drawable.btn_pic_choose);

        // Each pair of listeners highlights the tapped half, restores the shadow on the other half
        // and records the choice in firstHalfSelected; horizontal and vertical layouts share that
        // one flag.
        rollTwoHorOneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rollTwoHorOneLayout.setBackgroundResource(R.drawable.btn_pic_choose);
                rollTwoHorTwoLayout.setBackgroundResource(R.drawable.background_with_shadow);
                firstHalfSelected = true;
            }
        });
        rollTwoHorTwoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rollTwoHorTwoLayout.setBackgroundResource(R.drawable.btn_pic_choose);
                rollTwoHorOneLayout.setBackgroundResource(R.drawable.background_with_shadow);
                firstHalfSelected = false;
            }
        });
        rollTwoVerOneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rollTwoVerOneLayout.setBackgroundResource(R.drawable.btn_pic_choose);
                rollTwoVerTwoLayout.setBackgroundResource(R.drawable.background_with_shadow);
                firstHalfSelected = true;
            }
        });
        rollTwoVerTwoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rollTwoVerTwoLayout.setBackgroundResource(R.drawable.btn_pic_choose);
                rollTwoVerOneLayout.setBackgroundResource(R.drawable.background_with_shadow);
                firstHalfSelected = false;
            }
        });
    }

    private void initLayoutSize() {
        app = (CalletoApp) getApplication();
        // Converts the design size to pixels for this screen, for example 320 x 180 dp, and
        // centres the panel in its parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtil.dpToPx(this, designWidth), AppUtil.dpToPx(this, designHeight));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainLayout.setLayoutParams(layoutParams);

        //文字可拖动的范围
        DragTextView.maxWidth = AppUtil.dpToPx(this, designWidth - 10);
        // Text bounds are 10 dp smaller than the panel in each direction, so 310 x 170 dp with the
        // default size.
        DragTextView.maxHeight = AppUtil.dpToPx(this, designHeight - 10);
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap; only the two text buttons close
     * it.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View dialogView = View.inflate(context, R.layout.dialog_save, null);
        final EditText saveFileEdit = (EditText) dialogView.findViewById(R.id.et_save_file);
        TextView saveCancelTxt = (TextView) dialogView.findViewById(R.id.tv_save_cancel);
        TextView saveTrueTxt = (TextView) dialogView.findViewById(R.id.tv_save_true);
        builder.setView(dialogView);
        builder.setCancelable(false);

        saveFileEdit.setText("");

        final AlertDialog dialog = builder.show();

        saveTrueTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutName = saveFileEdit.getText().toString();
                // An empty name shows a toast and leaves the dialog open, so no upload starts.
                if (TextUtils.isEmpty(layoutName)) {
                    Toast.makeText(context, "请输入布局名称", Toast.LENGTH_SHORT).show();
                } else {
                    // The callback must be set before the thread starts, because UploadTask reads
                    // uploadCallback once its post returns.
                    setUploadCallback(new UploadCallback() {
                        @Override
                        public void onUploadResult(String pResult) {
                            try {
                                // The response must be a JSON object with "status" and "layoutId";
                                // if either is missing, getString throws and nothing is shown to
                                // the user.
                                JSONObject mJSONObject = new JSONObject(pResult);
                                final String status = mJSONObject.getString("status");
                                final String layoutId = mJSONObject.getString("layoutId");
                                Log.e("AddLayoutActivity", "布局上传---->status: " + status + "***layoutId：" + layoutId);
                                // The callback runs on the upload thread, so dialogs and toasts
                                // are posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only status "1" counts as success and leads to the
                                        // publish dialog with the returned id; any other value
                                        // shows a retry toast.
                                        if (status.equals("1")) {
                                            //跳转发布对话框界面
                                            showPublishDialog(layoutId);
                                        } else {
                                            Toast.makeText(context, "上传失败，请重试", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    new Thread(new UploadTask()).start();
                    dialog.dismiss();
                }
            }
        });

        saveCancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Both buttons clear the shared app state through AppUtil.resetAppState before leaving, so a
     * new layout starts from empty lists.
     */
    private void showPublishDialog(final String layoutId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = View.inflate(context, R.layout.dialog_publish, null);
        Button publish_no_Txt = (Button) dialogView.findViewById(R.id.btn_publish_no);
        Button publish_ok_Txt = (Button) dialogView.findViewById(R.id.btn_publish_ok);
        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();

        publish_no_Txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.resetAppState(app, context);
                startActivity(new Intent(AddLayoutActivity.this, HomeActivity.class));
                dialog.dismiss();
            }
        });

        publish_ok_Txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.resetAppState(app, context);
                Intent intent = new Intent();
                intent.setClass(AddLayoutActivity.this, PublishLayoutActivity.class);
                // The layout id from the upload response is passed on under the "layoutId" extra.
                intent.putExtra("layoutId", layoutId);
                startActivity(intent);
            }
        });
    }

    /**
     * Dispatches the screen's clicks by view id; ids not listed here do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_layout_return:
                AppUtil.resetAppState(app, context);
                finish();
                break;
            case R.id.tv_layout_save:
                //保存之前判断是否已经在面板上加了图片
                if (app.getFirstPictures().size() == 0 && app.getBackgrounds().size() == 0) {
                    Toast.makeText(this, "请加入至少一张图片或背景颜色", Toast.LENGTH_SHORT).show();
                } else {
                    showSaveDialog();
                }
                break;
            case R.id.btn_foot_layout:
                Dialog dialog = LayoutDialogFactory.createLayoutDialog(this);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                break;
            case R.id.btn_foot_pic:
                // Opens the first-zone or second-zone picker depending on which half was tapped
                // last; the dialog is kept in a static field.
                if (firstHalfSelected) {
                    picturePickerDialog = PicChooseOneDialog.create(this);
                    picturePickerDialog.setCanceledOnTouchOutside(true);
                    picturePickerDialog.show();
                } else {
                    pictureSlotDialog = PicChooseTwoDialog.create(this);
                    pictureSlotDialog.setCanceledOnTouchOutside(true);
                    pictureSlotDialog.show();
                }
                break;
            case R.id.btn_foot_text:
                // The current preview text is passed in so the input dialog opens pre-filled.
                String oldInput = inputTextView.getText().toString();
                showTextInputDialog(oldInput);
                break;
            case R.id.btn_foot_background:
                backgroundDialog = BgDialogFactory.createBgDialog(this);
                backgroundDialog.setCanceledOnTouchOutside(true);
                backgroundDialog.show();
                break;
            case R.id.btn_foot_music:
                musicDialog = MusicDialogFactory.createMusicDialog(this);
                musicDialog.setCanceledOnTouchOutside(true);
                musicDialog.show();
                break;
            // Hide and show swap visibility between the footer bar and the single button that
            // brings it back.
            case R.id.btn_foot_hide:
                footLayout.setVisibility(View.GONE);
                footShowButton.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_foot_show:
                footLayout.setVisibility(View.VISIBLE);
                footShowButton.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_layout);
        // initLayoutViews must run first, since initLayoutSize uses mainLayout.
        initLayoutViews();
        initLayoutSize();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the shared app state before the default handling runs, the same as the
        // return button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtil.resetAppState(app, context);
        }
        return super.onKeyDown(keyCode, event);
    }


    //回显
    @Override
    protected void onStart() {
        // Runs after onCreate and again each time the screen comes back from a picker, so new
        // selections appear in the preview.
        super.onStart();
        ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
        ArrayList<String> firstImageList = app.getFirstPictures();
        ArrayList<String> secondImageList = app.getSecondPictures();
        ArrayList<String> bgImageList = app.getBackgrounds();

        // Only the first entry of each list is previewed; the full lists are used only when
        // building the upload JSON.
        if (bgImageList.size() != 0) {
            mainBgImage.setVisibility(View.VISIBLE);
            x.image().bind(mainBgImage, bgImageList.get(0).toString(), imageOptions);
        }
        if (firstImageList.size() != 0) {
            //视频显示对应的jpg预览图
            rollOneImage.setVisibility(View.VISIBLE);
            // A video path is previewed through a sibling image, for example "clips/a.mp4" becomes
            // "clips/a.jpg". The first picture fills the one-zone image and the first half of both
            // two-zone layouts.
            x.image().bind(rollOneImage, firstImageList.get(0).toString().replace(".mp4", ".jpg"), imageOptions);
            x.image().bind(rollTwoHorOneImage, firstImageList.get(0).toString().replace(".mp4", ".jpg"), imageOptions);
            x.image().bind(rollTwoVerOneImage, firstImageList.get(0).toString().replace(".mp4", ".jpg"), imageOptions);
        }
        // Second-zone pictures go only to the second half of the horizontal and vertical layouts.
        if (secondImageList.size() != 0) {
            x.image().bind(rollTwoHorTwoImage, secondImageList.get(0).toString().replace(".mp4", ".jpg"), imageOptions);
            x.image().bind(rollTwoVerTwoImage, secondImageList.get(0).toString().replace(".mp4", ".jpg"), imageOptions);
        }
    }

    public void showTextInputDialog(String oldInput) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View dialogView = View.inflate(context, R.layout.dialog_text_input, null);
        final EditText dialogEditText = (EditText) dialogView.findViewById(R.id.dialog_edittext);
        TextView cancelTxt = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView okTxt = (TextView) dialogView.findViewById(R.id.tv_ok);

        builder.setView(dialogView);
        builder.setCancelable(false);

        // Pre-fills the editor with the text passed in, so confirming without changes keeps the
        // text.
        dialogEditText.setText(oldInput);
        final AlertDialog dialog = builder.show();
        okTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = dialogEditText.getText().toString();
                // Empty input clears the preview text and shows a toast, but does not write to the
                // "inputContent" preference.
                if (TextUtils.isEmpty(input)) {
                    inputTextView.setText("");
                    Toast.makeText(context, "您没有任何输入!", Toast.LENGTH_SHORT).show();
                } else {
                    // Non-empty input sets the preview text and its size, and is saved under
                    // "inputContent", which buildLayoutJson reads when building the upload.
                    inputTextView.setText(input);
                    inputTextView.setTextSize(AppUtil.pxToDp(context, 30.0F));
                    inputTextView.setPadding(10, 0, 0, 0);
                    SpUtil.saveValue(context, "inputContent", input);
                }
                dialog.dismiss();
            }
        });

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 构建上传的json
     */
    private String buildLayoutJson() {
        // Reads the template chosen by layoutType line by line. If the asset cannot be read, data
        // stays empty, the JSONArray parse below throws, and the method returns its failure
        // marker.
        BufferedReader br = null;
        StringBuilder data = new StringBuilder();

        try {
            InputStream is = getAssets().open("layout/layout" + layoutType + ".txt");
            String line;
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                data.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String layoutContent;
        try {
            // The template is an array whose first element is the page. Its "center" array holds
            // the background zone at 0, the first roll zone at 1 and the second at 2, and its
            // "move" array holds text at 0 and music at 1.
            JSONArray tablets = new JSONArray(data.toString());
            JSONObject pageObject = tablets.getJSONObject(0);
            JSONArray centerInfoJsonArray = pageObject.getJSONArray("center");
            //根布局的设置------------
            ArrayList<String> bgImageList = app.getBackgrounds();
            if (bgImageList.size() != 0) {
                String[] bgImageStrArr = bgImageList.toArray(new String[bgImageList.size()]);
                JSONArray mainZoneContentArray = centerInfoJsonArray.getJSONObject(0).getJSONArray("content");
                // Only the first background is used; it replaces index 0 of the background zone's
                // content.
                mainZoneContentArray.put(0, bgImageStrArr[0]);
            }
            //第一滚动布局的设置---------
            ArrayList<String> firstImageList = app.getFirstPictures();
            if (firstImageList.size() != 0) {
                String[] firstImageStrArr = firstImageList.toArray(new String[firstImageList.size()]);
                // JSONArray.put(index, value) replaces or appends by index, so pictures fill
                // content from index 0 and extra template entries past the list length stay as
                // they are.
                for (int i = 0; i < firstImageStrArr.length; i++) {
                    JSONArray rollZoneOneContent = centerInfoJsonArray.getJSONObject(1).getJSONArray("content");
                    rollZoneOneContent.put(i, firstImageStrArr[i]);
                }
                centerInfoJsonArray.getJSONObject(1).getJSONObject("imageDetail").put("isAutoPlay", isAutoPlay);
                centerInfoJsonArray.getJSONObject(1).getJSONObject("imageDetail").put("playTime", playTime);
                centerInfoJsonArray.getJSONObject(1).getJSONObject("imageDetail").put("imagePlayType", imagePlayType);
            } else {
                // With no first-zone pictures the zone's type becomes "-3" and its content and
                // imageDetail keep their template values.
                centerInfoJsonArray.getJSONObject(1).put("type", "-3");
            }
            //第二滚动布局的设置（如果类型是"1_1"，屏蔽第二滚动布局）---------
            ArrayList<String> secondImageList = app.getSecondPictures();
            // For "1_1" neither branch runs, so the second zone keeps its template values; for
            // other types an empty list sets its type to "-3".
            if (secondImageList.size() != 0 && !layoutType.equals("1_1")) {
                String[] secondImageStrArr = secondImageList.toArray(new String[secondImageList.size()]);
                for (int i = 0; i < secondImageStrArr.length; i++) {
                    JSONArray rollZoneTwoContent = centerInfoJsonArray.getJSONObject(2).getJSONArray("content");
                    rollZoneTwoContent.put(i, secondImageStrArr[i]);
                }
                centerInfoJsonArray.getJSONObject(2).getJSONObject("imageDetail").put("isAutoPlay", isAutoPlaySecond);
                centerInfoJsonArray.getJSONObject(2).getJSONObject("imageDetail").put("playTime", playTimeSecond);
                centerInfoJsonArray.getJSONObject(2).getJSONObject("imageDetail").put("imagePlayType", imagePlayTypeSecond);
            } else if (secondImageList.size() == 0 && !layoutType.equals("1_1")) {
                centerInfoJsonArray.getJSONObject(2).put("type", "-3");
            }


            JSONArray moveArray = pageObject.getJSONArray("move");
            //单独配置浮动内容的设置
            ArrayList<String> musicPath = app.getMusicPaths();
            ArrayList<String> musicName = app.getMusicNames();
            // Music is written only when both the path and name lists are non-empty, and only
            // their first entries are used.
            if (musicPath.size() != 0 && musicName.size() != 0) {
                moveArray.getJSONObject(1).getJSONObject("bgmusic").put("music", musicPath.get(0).toString());
                moveArray.getJSONObject(1).getJSONObject("bgmusic").put("name", musicName.get(0).toString());
            }
            //文本内容 字体大小 字体颜色
            String inputText = SpUtil.getValue(context, "inputContent", "");
            moveArray.getJSONObject(0).getJSONArray("content").put(0, inputText);
            moveArray.getJSONObject(0).getJSONObject("textDetail").put("fontSize", textFontSize);
            moveArray.getJSONObject(0).getJSONObject("textDetail").put("fontColor", textFontColor);
            moveArray.getJSONObject(0).getJSONObject("textDetail").put("background", textBackgroundColor);
            //计算浮动内容位置和大小 先控制数据精度
            NumberFormat nt = NumberFormat.getInstance();
            // Limits percentages to five decimals, for example 1/3 of the width gives "33.33333".
            nt.setMaximumFractionDigits(5);

            //文字容器的左部离手机根布局左边的距离
            int oLeft = inputTextView.getLeft();
            //文字容器的顶部离手机根布局顶部的距离
            int oTop = inputTextView.getTop();
            //文字容器的宽度
            int oWidth = inputTextView.getWidth();
            //文字容器的高度
            int oHeight = inputTextView.getHeight();
            //以根布局的设计尺寸作为百分比基础
            int rootWidth = AppUtil.dpToPx(context, designWidth);
            int rootHeight = AppUtil.dpToPx(context, designHeight);
            //left、top也是根据设计尺寸以百分比作为基础
            if (oLeft >= 0 && oTop >= 0) {
                String realLeft = nt.format(oLeft / (float) rootWidth * 100);
                String realTop = nt.format(oTop / (float) rootHeight * 100);
                moveArray.getJSONObject(0).getJSONObject("container").put("left", realLeft + "%");
                moveArray.getJSONObject(0).getJSONObject("container").put("top", realTop + "%");
            }
            // Width is a percentage of the panel's pixel width, for example 480 px on 960 px gives
            // "50%".
            String realWidth = nt.format(oWidth / (float) rootWidth * 100);
            //高度按设计高度计算后再做六等分
            String realHeight = nt.format((oHeight / (float) designHeight * 100) / heightDivisor);
            moveArray.getJSONObject(0).getJSONObject("container").put("width", realWidth + "%");
            moveArray.getJSONObject(0).getJSONObject("container").put("height", realHeight + "%");
            // Only the page object is uploaded, not the surrounding array.
            layoutContent = tablets.getJSONObject(0).toString();
            Log.e("AddLayoutActivity", "createLayout: " + layoutContent);
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON failure returns this fixed marker, which UploadTask posts as the content.
            layoutContent = "faile";
        }
        return layoutContent;
    }

    /**
     * Runs on the thread started from the save dialog and does the build and the blocking post off
     * the UI thread.
     */
    public class UploadTask implements Runnable {

        public UploadTask() {
        }

        @Override
        public void run() {
            //更改布局方向---横向 1 竖向 0
            if (designWidth > designHeight) {
                layoutOrientation = "1";
            } else {
                layoutOrientation = "0";
            }
            //获取token
            String accessToken = SpUtil.getValue(AddLayoutActivity.this, "accesstoken", "");
            String layoutContent = buildLayoutJson();
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", accessToken);
            params.put("id", "0");
            params.put("name", layoutName);
            params.put("content", layoutContent);
            // Joins fixed parts with the type and orientation, for example "0:1_1:1080*1920:1" for
            // the default settings.
            params.put("layoutInfo", "0:" + layoutType + ":" + "1080*1920" + ":" + layoutOrientation);
            //结果
            String result = HttpUtil.post("https://www.display.example/api/layout/update.html", params);
            if (uploadCallback != null) {
                uploadCallback.onUploadResult(result);
            }
        }
    }

    /**
     * Receives the raw HTTP response of an upload, on the upload thread.
     */
    public interface UploadCallback {
        public void onUploadResult(String pResult);
    }
}
