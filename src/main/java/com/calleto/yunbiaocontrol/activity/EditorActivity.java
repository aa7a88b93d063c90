/*
 * Shows a scaled preview of one layout, lets the user edit it, and uploads the result as JSON. The
 * background, one or two image panes, draggable text and music arrive as Intent extras.
 * readIntentExtras copies the extras into fields, many of them public static, and applyContent
 * pushes them into the views and into the CalletoApp lists. onStart rebinds the previews from
 * those app lists each time the screen becomes visible again. On save, createNewLayout fills an
 * asset JSON template from the app lists and static fields, UploadTask posts it on a worker
 * thread, and the ResultCallback reports back on the UI thread.
 */
package com.calleto.yunbiaocontrol.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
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
import com.calleto.yunbiaocontrol.view.EtDragTextView;
import com.calleto.yunbiaocontrol.view.dialog.BgDialog;
import com.calleto.yunbiaocontrol.view.dialog.MusicDialog;
import com.calleto.yunbiaocontrol.view.dialog.PicDialogs;
import com.calleto.yunbiaocontrol.view.dialog.SecondPicDialog;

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

public class EditorActivity extends BaseActivity {

    /**
     * Editor canvas views are public static, so they point at the views of the most recently
     * created instance; initEditorViews reassigns them on every onCreate.
     */
    public static RelativeLayout editorLayout;
    public static ImageView bgImage;
    public static EtDragTextView inputText;

    /**
     * rollOneImage is the single-pane preview; the HorOne/HorTwo pair shows inside horTwoLayout
     * for "2_2" and the VerOne/VerTwo pair inside verTwoLayout for "2_1".
     */
    public static ImageView rollOneImage;
    public static ImageView rollTwoHorOneImage;
    public static ImageView rollTwoHorTwoImage;
    public static ImageView rollTwoVerOneImage;
    public static ImageView rollTwoVerTwoImage;

    private RelativeLayout oneLayout;
    private LinearLayout horTwoLayout;
    private LinearLayout verTwoLayout;

    /**
     * 1 selects a 320x180 dp canvas and 0 a 180x320 dp one; any other value leaves the canvas
     * unsized and screenWidth/screenHeight at 0.
     */
    private int direction;
    /**
     * Expected to be "1_1", "2_2" or "2_1"; it also names the asset template file read in
     * createNewLayout.
     */
    private String splitScreen;
    private String layoutName;
    private String editId;
    /**
     * Canvas size in dp, set by applyContent and used to convert the text position between
     * percentages and pixels in both directions.
     */
    private int screenWidth, screenHeight;
    /**
     * Lists taken straight from the extras; only element 0 is shown in the preview.
     */
    public static ArrayList<String> textContent, bgContent, oneContent, twoContent;
    /**
     * top and left are percentage strings whose last character is stripped before parsing, e.g.
     * "25%" becomes 25.
     */
    public static String textSize, textColor, textBackground, top, left, height, width, musicName, musicPath;

    /**
     * Play settings for the first pane, copied unchanged into its imageDetail object on save.
     */
    public static String oneImagePlayType, oneIsAutoPlay, onePlayTime;

    private CalletoApp app;
    public static Dialog bgDialog;
    public static Dialog musicDialog;
    public static Dialog photoDialog;
    public static Dialog secondPhotoDialog;
    ImageOptions imageOptions;
    /**
     * Set by saveLayout just before UploadTask starts and invoked on that worker thread.
     */
    private ResultCallback callback;
    public static boolean firstHalfSelected = true;  // 记录是前半部还是后半部

    /**
     * Holds a single callback; each call replaces the previous one.
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        // applyContent needs both the extras and the looked-up views, so it must run after these
        // two calls.
        readIntentExtras();
        initEditorViews();
        applyContent();
    }

    /**
     * Left empty; view setup happens in initEditorViews, which onCreate calls directly.
     */
    @Override
    protected void initViews() {
    }

    private void initEditorViews() {

        app = (CalletoApp) getApplication();
        // One option set is shared by every bind call, so each preview image is cropped and
        // stretched to fill its view.
        imageOptions = new ImageOptions.Builder()
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
        editorLayout = (RelativeLayout) findViewById(R.id.rl_editor_layout);
        bgImage = (ImageView) findViewById(R.id.iv_editor_bg);
        inputText = (EtDragTextView) findViewById(R.id.dtv_editor_input);

        oneLayout = (RelativeLayout) findViewById(R.id.rl_one_editor);
        rollOneImage = (ImageView) findViewById(R.id.iv_editor_rollOne);
        horTwoLayout = (LinearLayout) findViewById(R.id.ll_hor_two_editor);
        rollTwoHorOneImage = (ImageView) findViewById(R.id.iv_rollTwo_horOne_editor);
        rollTwoHorTwoImage = (ImageView) findViewById(R.id.iv_rollTwo_horTwo_editor);
        verTwoLayout = (LinearLayout) findViewById(R.id.ll_ver_two_editor);
        rollTwoVerOneImage = (ImageView) findViewById(R.id.iv_rollTwo_verOne_editor);
        rollTwoVerTwoImage = (ImageView) findViewById(R.id.iv_rollTwo_verTwo_editor);

        // These wrappers, not the images, carry the selection highlight; they are final so the
        // click listeners below can capture them.
        final RelativeLayout rollTwoHorOneLayout = (RelativeLayout) findViewById(R.id.rl_rollTwo_horOne_editor);
        final RelativeLayout rollTwoHorTwoLayout = (RelativeLayout) findViewById(R.id.rl_rollTwo_horTwo_editor);
        final RelativeLayout rollTwoVerOneLayout = (RelativeLayout) findViewById(R.id.rl_rollTwo_verOne_editor);
        final RelativeLayout rollTwoVerTwoLayout = (RelativeLayout) findViewById(R.id.rl_rollTwo_verTwo_editor);

        /** 初始打开界面的时候，水平和垂直的分屏信息，都设置默认画面的第一个是选中的
         */
        rollTwoHorOneLayout.setBackgroundResource(R.drawable.btn_pic_choose);
        rollTwoVerOneLayout.setBackgroundResource(R.drawable.btn_pic_choose);

        // Each listener in a pair highlights its own half, clears the other half and records the
        // choice in firstHalfSelected; the horizontal and vertical pairs write the same flag.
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

    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Bundle.getInt returns 0 when the key is missing, which selects the portrait canvas.
        direction = bundle.getInt("direction");
        splitScreen = bundle.getString("splitScreen");
        editId = bundle.getString("editID");
        layoutName = bundle.getString("layoutName");
        bgContent = bundle.getStringArrayList("bgContent");
        textContent = bundle.getStringArrayList("textContent");
        textSize = bundle.getString("textSize");
        textColor = bundle.getString("textColor");
        textBackground = bundle.getString("textBackground");
        top = bundle.getString("top");
        left = bundle.getString("left");
        height = bundle.getString("height");
        width = bundle.getString("width");
        musicName = bundle.getString("musicName");
        musicPath = bundle.getString("musicPath");

        oneContent = bundle.getStringArrayList("oneContent");
        oneIsAutoPlay = bundle.getString("oneIsAutoPlay");
        oneImagePlayType = bundle.getString("oneImagePlayType");
        onePlayTime = bundle.getString("onePlayTime");

        // Second-pane extras are read only for two-pane layouts; their play settings go into
        // AddLayoutActivity statics, which createNewLayout later reads back.
        if (splitScreen.equals("2_2") || splitScreen.equals("2_1")) {
            twoContent = bundle.getStringArrayList("twoContent");
            AddLayoutActivity.isAutoPlaySecond = bundle.getString("twoIsAutoPlay");
            AddLayoutActivity.imagePlayTypeSecond = bundle.getString("twoImagePlayType");
            AddLayoutActivity.playTimeSecond = bundle.getString("twoPlayTime");
        }
    }

    /**
     * 应用基础布局尺寸
     */
    private void applyScreenSize(int width, int height) {
        // The dp size is converted to pixels and the canvas is centered; EtDragTextView's static
        // parentWidth/parentHeight receive the same pixel size.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtil.dpToPx(context, width), AppUtil.dpToPx(context, height));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        editorLayout.setLayoutParams(layoutParams);
        EtDragTextView.parentWidth = AppUtil.dpToPx(this, width);
        EtDragTextView.parentHeight = AppUtil.dpToPx(this, height);
    }

    /**
     * Only used in createNewLayout, where the text height percentage is divided by it; a computed
     * 60 becomes 10.
     */
    private int heightDivisor = 6;



    /**
     * 应用界面上传来的内容：背景，分屏，文字，音频
     */
    private void applyContent() {

        // E.g. direction 1 gives a 320x180 dp canvas; converted to pixels, this becomes the base
        // for the text margins below.
        if (direction == 1) {
            screenWidth = 320;
            screenHeight = 180;

            applyScreenSize(screenWidth, screenHeight);
        } else if (direction == 0) {
            screenWidth = 180;
            screenHeight = 320;

            applyScreenSize(screenWidth, screenHeight);
        }

        /** 显示选择的分屏类型
         */
        switch (splitScreen) {
            // Any other splitScreen value leaves all three pane layouts with the visibility set in
            // the XML.
            case "1_1":
                oneLayout.setVisibility(View.VISIBLE);
                horTwoLayout.setVisibility(View.GONE);
                verTwoLayout.setVisibility(View.GONE);
                break;
            case "2_2":
                oneLayout.setVisibility(View.GONE);
                horTwoLayout.setVisibility(View.VISIBLE);
                verTwoLayout.setVisibility(View.GONE);
                break;
            case "2_1":
                oneLayout.setVisibility(View.GONE);
                horTwoLayout.setVisibility(View.GONE);
                verTwoLayout.setVisibility(View.VISIBLE);
                break;
        }

        /** 显示选择的背景图片或颜色
         */
        if (bgContent.size() != 0) {
            // Stored in the app so loadPreviewImages and createNewLayout see it. A first entry
            // starting with "#" is parsed as a canvas color, one starting with "http" is loaded
            // into bgImage, and anything else shows nothing.
            app.setBackgrounds(bgContent);
            String bgUrl = bgContent.get(0);

            if (bgUrl.startsWith("#")) {
                editorLayout.setBackgroundColor(Color.parseColor(bgUrl));
            } else if (bgUrl.startsWith("http")) {
                x.image().bind(bgImage, bgUrl, imageOptions);
            }
        }

        /** 显示选择的图片
         */
        if (oneContent.size() != 0 && !TextUtils.isEmpty(oneContent.get(0))) {
            // Video entries are previewed through a same-named still, e.g. "a.mp4" is bound as
            // "a.jpg"; the same image goes to all three first-position previews.
            app.setFirstPictures(oneContent);
            String oneUrl = oneContent.get(0);
            String jpgUrl = oneUrl.replace(".mp4", ".jpg");
            x.image().bind(rollOneImage, jpgUrl, imageOptions);
            x.image().bind(rollTwoHorOneImage, jpgUrl, imageOptions);
            x.image().bind(rollTwoVerOneImage, jpgUrl, imageOptions);
        }
        // Matches readIntentExtras: twoContent is only refreshed from the extras for two-pane
        // layouts.
        if (splitScreen.equals("2_2") || splitScreen.equals("2_1")) {
            if (twoContent.size() != 0 && !TextUtils.isEmpty(twoContent.get(0))) {
                app.setSecondPictures(twoContent);
                String twoUrl = twoContent.get(0);
                String jpgUrl = twoUrl.replace(".mp4", ".jpg");
                x.image().bind(rollTwoHorTwoImage, jpgUrl, imageOptions);
                x.image().bind(rollTwoVerTwoImage, jpgUrl, imageOptions);
            }
        }

        /** 显示选择的音频
         */
        if (!TextUtils.isEmpty(musicPath)) {
            // The single path and name are wrapped in one-element lists because the app stores
            // music as lists.
            ArrayList<String> musicPaths = new ArrayList<>();
            ArrayList<String> musicNames = new ArrayList<>();

            musicPaths.add(musicPath);
            musicNames.add(musicName);
            app.setMusicPaths(musicPaths);
            app.setMusicNames(musicNames);
        }

        /** 显示输入的文字
         */
        if (textContent.size() != 0) {
            // textColor and textBackground must be strings Color.parseColor accepts, and textSize
            // must be an integer string, or this block throws.
            inputText.setText(textContent.get(0));
            inputText.setTextColor(Color.parseColor(textColor));
            inputText.setPadding(10, 0, 0, 0); // 填充内边距
            int intSize = Integer.parseInt(textSize);
            // setTextSize takes sp, so the stored size is first converted with AppUtil.pxToDp.
            inputText.setTextSize(AppUtil.pxToDp(context, (float) intSize));
            inputText.setBackgroundColor(Color.parseColor(textBackground));

            // E.g. left "25%" gives 0.25 times the canvas width in pixels; for a 320 dp canvas at
            // density 2, that is 0.25 * 640 = 160 px.
            int x = (int) ((Float.parseFloat(left.substring(0, left.length() - 1)) / 100) * AppUtil.dpToPx(context, screenWidth));
            int y = (int) ((Float.parseFloat(top.substring(0, top.length() - 1)) / 100) * AppUtil.dpToPx(context, screenHeight));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(x, y, 0, 0);
            inputText.setLayoutParams(params);
            // createNewLayout reads the text back from this key, not from the view.
            SpUtil.saveValue(context, "etInputContent", textContent.get(0));
        }
    }

    /**
     * 显示界面时,在各个预览图上显示已经选择的图片
     */
    private void loadPreviewImages() {
        // Runs from onStart, so the previews reflect whatever the picture and background dialogs
        // stored in the app while this screen was covered.
        ArrayList<String> rollOneList = app.getFirstPictures();
        ArrayList<String> rollTwoList = app.getSecondPictures();
        ArrayList<String> bgList = app.getBackgrounds();

        if (bgList.size() != 0) {
            bgImage.setVisibility(View.VISIBLE);
            x.image().bind(bgImage, bgList.get(0).toString(), imageOptions);
        }

        if (rollOneList.size() != 0) {
            rollOneImage.setVisibility(View.VISIBLE);
            x.image().bind(rollOneImage, rollOneList.get(0).toString().replace(".mp4", ".jpg"), imageOptions);
            x.image().bind(rollTwoHorOneImage, rollOneList.get(0).toString().replace(".mp4", ".jpg"), imageOptions);
            x.image().bind(rollTwoVerOneImage, rollOneList.get(0).toString().replace(".mp4", ".jpg"), imageOptions);
        }
        if (rollTwoList.size() != 0) {
            x.image().bind(rollTwoHorTwoImage, rollTwoList.get(0).toString().replace(".mp4", ".jpg"), imageOptions);
            x.image().bind(rollTwoVerTwoImage, rollTwoList.get(0).toString().replace(".mp4", ".jpg"), imageOptions);
        }
    }

    private void saveLayout() {
        // The callback runs on the upload thread, so only the UI work is posted with
        // runOnUiThread; status "1" shows the success dialog and any other status shows a toast. A
        // response that is not JSON with a status is only printed.
        setCallback(new ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    final String status = object.getString("status");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (status.equals("1")) {
                                showSaveSuccessDialog();
                            } else {
                                Toast.makeText(context, "保存失败，请重试", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        new Thread(new UploadTask()).start();
    }

    /**
     * Receives the raw response string from the upload, on the upload thread.
     */
    public interface ResultCallback {
        void onResult(final String result);
    }


    /**
     * Reads "layout/layout" + splitScreen + ".txt", e.g. "layout/layout2_2.txt", as a JSON array
     * and edits its first object. In "center", index 0 is the background, 1 the first pane and 2
     * the second; in "move", 0 is the text and 1 the music. If the asset can't be read, the
     * builder stays empty and parsing fails, so "faile" is returned.
     */
    private String createNewLayout() {
        BufferedReader reader = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {
            InputStream inputStream = getAssets().open("layout/layout" + splitScreen + ".txt");

            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = ""; // 保存的是读取的行信息
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String layoutJson = "";
        try {
            JSONArray jsonArray = new JSONArray(stringBuilder.toString());
            JSONObject jsonOject = jsonArray.getJSONObject(0);

            JSONArray center = jsonOject.getJSONArray("center");

            ArrayList<String> bgList = app.getBackgrounds();
            // Only the first background is written, into slot 0 of the template's content.
            if(bgList.size()!=0){
                String[] bgArray = new String[bgList.size()];
                bgArray = bgList.toArray(bgArray);
                center.getJSONObject(0).getJSONArray("content").put(0, bgArray[0]);
            }

            // Every first-pane entry overwrites the template content at its own index. An empty
            // list, or an empty first entry, marks the pane with type "-3" instead.
            ArrayList<String> rollOneList = app.getFirstPictures();
            if (rollOneList.size() != 0) {
                String[] rollOneArray = new String[rollOneList.size()];
                rollOneArray = rollOneList.toArray(rollOneArray);
                if(!TextUtils.isEmpty(rollOneArray[0])){
                    for (int i = 0; i < rollOneArray.length; i++) {
                        center.getJSONObject(1).getJSONArray("content").put(i, rollOneArray[i]);
                    }
                    center.getJSONObject(1).getJSONObject("imageDetail").put("isAutoPlay", oneIsAutoPlay);
                    center.getJSONObject(1).getJSONObject("imageDetail").put("playTime", onePlayTime);
                    center.getJSONObject(1).getJSONObject("imageDetail").put("imagePlayType", oneImagePlayType);
                } else {
                    center.getJSONObject(1).put("type","-3");

                }
            } else {
                center.getJSONObject(1).put("type","-3");
            }

            ArrayList<String> rollTwoList = app.getSecondPictures();
            // Only two-pane layouts touch center index 2; for "1_1" it stays exactly as the
            // template has it.
            if (rollTwoList.size() != 0 && !splitScreen.equals("1_1")) {
                String[] rollTwoArray = new String[rollTwoList.size()];
                rollTwoArray = rollTwoList.toArray(rollTwoArray);

                if(!TextUtils.isEmpty(rollTwoArray[0])){
                    for (int i = 0; i < rollTwoArray.length; i++) {
                        center.getJSONObject(2).getJSONArray("content").put(i, rollTwoArray[i]);
                    }
                    center.getJSONObject(2).getJSONObject("imageDetail").put("isAutoPlay", AddLayoutActivity.isAutoPlaySecond);
                    center.getJSONObject(2).getJSONObject("imageDetail").put("playTime", AddLayoutActivity.playTimeSecond);
                    center.getJSONObject(2).getJSONObject("imageDetail").put("imagePlayType", AddLayoutActivity.imagePlayTypeSecond);
                } else {
                    center.getJSONObject(2).put("type","-3");
                }
            } else if ((rollTwoList.size() == 0) && !splitScreen.equals("1_1")){
                center.getJSONObject(2).put("type","-3");
            }

            JSONArray move = jsonOject.getJSONArray("move");

            ArrayList<String> musicPathList = app.getMusicPaths();
            ArrayList<String> musicNameList = app.getMusicNames();
            // Music is written only when both the path and name lists are non-empty; otherwise the
            // template's bgmusic stays.
            if (musicPathList.size() != 0 && musicNameList.size() != 0) {
                move.getJSONObject(1).getJSONObject("bgmusic").put("music", musicPathList.get(0).toString());
                move.getJSONObject(1).getJSONObject("bgmusic").put("name", musicNameList.get(0).toString());
            }

            // Defaults to an empty string when no text was ever saved under this key.
            String contentStr = SpUtil.getValue(context, "etInputContent", "");
            move.getJSONObject(0).getJSONArray("content").put(0, contentStr);
            move.getJSONObject(0).getJSONObject("textDetail").put("fontSize", textSize);
            move.getJSONObject(0).getJSONObject("textDetail").put("fontColor", textColor);
            move.getJSONObject(0).getJSONObject("textDetail").put("background", textBackground);

            NumberFormat numberFormat = NumberFormat.getInstance();

            // 设置精确到小数点后5位
            numberFormat.setMaximumFractionDigits(5);

            // Current pixel position and size of the text view, taken from its last layout pass,
            // possibly after dragging.
            int x = inputText.getLeft();
            int y = inputText.getTop();
            int wid = inputText.getWidth();
            int hei = inputText.getHeight();

            int intWid = AppUtil.dpToPx(context, screenWidth);
            int intHei = AppUtil.dpToPx(context, screenHeight);

            // E.g. left 160 px on a 640 px wide canvas gives "25%"; if either coordinate is
            // negative, the template's left and top are kept.
            if (x >= 0 && y >= 0) {

                String resultX = numberFormat.format((float) x / (float) intWid * 100);
                String resultY = numberFormat.format((float) y / (float) intHei * 100);
                move.getJSONObject(0).getJSONObject("container").put("left", resultX + "%");
                move.getJSONObject(0).getJSONObject("container").put("top", resultY + "%");
            }

            // Width uses the same pixel-to-percentage conversion as left.
            String resultWidth = numberFormat.format((float) wid / (float) intWid * 100);
            String resultHeight = numberFormat.format(((float) hei / (float) screenHeight * 100) / heightDivisor);
            move.getJSONObject(0).getJSONObject("container").put("width", resultWidth + "%");
            move.getJSONObject(0).getJSONObject("container").put("height", resultHeight + "%");

            // Only the first object is returned, serialized on its own rather than inside the
            // array.
            layoutJson = jsonArray.getJSONObject(0).toString();
            Log.e("EditorActivity", "createNewLayout: " + layoutJson);

        } catch (JSONException e) {
            e.printStackTrace();
            layoutJson = "faile";
        }
        return layoutJson;
    }

    /**
     * Runs on a worker thread: it builds the JSON, then posts it with the stored access token, id,
     * name and a layoutInfo string such as "0:2_2:1080*1920:1". Whatever HttpUtil returns is
     * handed to the callback unchanged.
     */
    public class UploadTask implements Runnable {

        @Override
        public void run() {

            String access_token = SpUtil.getValue(EditorActivity.this, "accesstoken", "");
            String layoutJson = createNewLayout();
            HashMap<String, String> params = new HashMap<>();

            params.put("accessToken", access_token);
            params.put("id", editId);
            params.put("name", layoutName);
            params.put("content", layoutJson);
            params.put("layoutInfo", "0:" + splitScreen + ":1080*1920:" + direction);

            String result = HttpUtil.post("https://www.layout-service.example/api/layout/update.html", params);
            Log.e("EditorActivity", "布局上传：" + result);

            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * 创建新布局成功后，弹出对话框
     */
    private void showSaveSuccessDialog() {
        // The dialog can't be cancelled, so the OK button is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View inflate = View.inflate(context, R.layout.dialog_publish_ok, null);
        Button ok = (Button) inflate.findViewById(R.id.btn_runtime_ok);

        builder.setView(inflate);
        builder.setCancelable(false);
        builder.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** 点击创建成功的确定按钮后，清空缓存中的数据，返回首页
                 */
                AppUtil.resetAppState(app, context);
                startActivity(new Intent(EditorActivity.this, HomeActivity.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on first start and again whenever the activity returns to the foreground.
        loadPreviewImages();
    }


    /**
     * Prefills the dialog with the canvas text. An empty entry clears the canvas text and shows a
     * toast without updating the saved value. Other text is shown at a fixed 30 px size converted
     * with pxToDp and saved for createNewLayout.
     */
    public void showTextDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View inflate = View.inflate(context, R.layout.dialog_text_input, null);
        EditText et = (EditText) inflate.findViewById(R.id.dialog_edittext);
        TextView cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        TextView ok = (TextView) inflate.findViewById(R.id.tv_ok);
        builder.setView(inflate);
        builder.setCancelable(false);
        et.setText(content);
        final AlertDialog dialog = builder.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String s = et.getText().toString();
                if (TextUtils.isEmpty(s)) {
                    inputText.setText("");
                    Toast.makeText(context, "您没有任何输入!", Toast.LENGTH_SHORT).show();
                } else {
                    float size = AppUtil.pxToDp(context, 30.0F);
                    inputText.setText(s);
                    inputText.setTextSize(size);
                    inputText.setPadding(10, 0, 0, 0); // 填充内边距
                    SpUtil.saveValue(context, "etInputContent", s);
                }
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Dispatches on the clicked view's id. Return resets the app state and closes the screen. Save
     * needs at least one first-pane picture or one background. The picture button opens the dialog
     * for whichever half firstHalfSelected records. The background and music buttons keep their
     * dialogs in static fields.
     */
    public void editorClick(View view) {
        switch (view.getId()) {
            case R.id.iv_editor_return:
                AppUtil.resetAppState(app, this);
                finish();
                break;
            case R.id.tv_editor_save:
                if (app.getFirstPictures().size() == 0 && app.getBackgrounds().size() == 0) {
                    Toast.makeText(this, "请加入至少一张图片或背景颜色", Toast.LENGTH_SHORT).show();
                } else {
                    saveLayout();
                }

                break;
            case R.id.btn_editor_foot_text:
                String textStr = inputText.getText().toString(); // 编辑框中展示的文字
                showTextDialog(textStr);
                break;
            case R.id.btn_editor_foot_pic:
                if (firstHalfSelected) {
                    photoDialog = PicDialogs.createPicDialog(this);
                    photoDialog.setCanceledOnTouchOutside(true);
                    photoDialog.show();
                } else {
                    secondPhotoDialog = SecondPicDialog.create(this);
                    secondPhotoDialog.setCanceledOnTouchOutside(true);
                    secondPhotoDialog.show();
                }
                break;
            case R.id.btn_editor_foot_bg:
                bgDialog = BgDialog.create(this);
                bgDialog.setCanceledOnTouchOutside(true);
                bgDialog.show();
                break;
            case R.id.btn_editor_foot_music:
                musicDialog = MusicDialog.create(this);
                musicDialog.setCanceledOnTouchOutside(true);
                musicDialog.show();
                break;
        }

    }
}
