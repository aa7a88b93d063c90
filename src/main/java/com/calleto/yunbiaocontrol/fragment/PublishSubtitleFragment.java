/*
 * Collects the settings for a scrolling subtitle and passes them to PublishDeviceActivity. xUtils
 * binds the views, and one click handler sends each tap on the font-size, color, transparency,
 * speed, direction, position, play-count or send controls to its own branch. Each branch or dialog
 * callback writes one of the string fields from location to transparent. Those fields therefore
 * hold the current choices, starting from their declared defaults. The send branch first checks
 * that the text box is not blank, then reads all the fields and puts them on an Intent as string
 * extras.
 */
package com.calleto.yunbiaocontrol.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevio.lib.ui.ColorPicker;
import com.telmevio.ui.ColorListener;
import com.calleto.yunbiaocontrol.BaseFragment;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.PublishDeviceActivity;
import com.calleto.yunbiaocontrol.view.WheelView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_publishsubtitle)
public class PublishSubtitleFragment extends BaseFragment {

    @ViewInject(R.id.et_content_publish)
    private EditText etContent;//输入框

    @ViewInject(R.id.tv_fontsize_publish)
    private TextView tvFontSize;//字号显示

    @ViewInject(R.id.civ_textcolor_publish)
    private CircleImageView civTextColor;//文字颜色显示

    @ViewInject(R.id.civ_textbgColor__publish)
    private CircleImageView civTextBgColor;//文字背景颜色显示

    //播放速度选择
    @ViewInject(R.id.rb_speedSlow_publish)
    private RadioButton rbSpeedSlow;
    @ViewInject(R.id.rb_speedNormal_publish)
    private RadioButton rbSpeedNormal;
    @ViewInject(R.id.rb_speedFast_publish)
    private RadioButton rbSpeedFast;

    //滚动方向选择
    @ViewInject(R.id.rb_rollLeft_publish)
    private ImageView ivRollLeft;
    @ViewInject(R.id.rb_rollRight_publish)
    private ImageView ivRollRight;
    @ViewInject(R.id.rb_rollDown_publish)
    private ImageView ivRollDown;
    @ViewInject(R.id.rb_rollUp_publish)
    private ImageView ivRollUp;

    @ViewInject(R.id.tv_playTime_publish)
    private TextView tvPlayTime;//播放次数选择
    @ViewInject(R.id.tv_playPosition_publish)
    private TextView tvPlayPosition;//播放位置选择

    /**
     * These are the choices on the font-size wheel; the default fontSize of "50" is the last
     * entry, at index 8.
     */
    private static final String[] FONT_SIZES = {"20", "24", "28", "32", "36", "40", "44","48","50"};//字号集合

    /**
     * Each dialog is kept in a field so its single-choice callback can dismiss it, and the field
     * is reassigned every time that dialog is opened.
     */
    private AlertDialog positionDialog, timesDialog;
    /**
     * Each string field holds the value the send branch uses if the user never touches its
     * control. For location, "0" is the first row of the position dialog and "1" the second.
     */
    private String location = "0";
    private String fontSize = "50";
    private String textBgColor = "#000000";
    /**
     * "3" is the value the left-arrow branch sets, so leftward scrolling is the starting choice.
     */
    private String rollDir = "3";
    /**
     * Colors are stored as '#' plus Integer.toHexString. For an opaque color this gives eight
     * digits with alpha first, e.g. Color.RED becomes "#ffff0000". The background default has only
     * six digits.
     */
    private String textColor = "#ffcccccc";
    /**
     * "0" is the value the normal-speed button sets; slow sets "1" and fast sets "2".
     */
    private String playSpeed = "0";
    /**
     * "1" matches the first play-count row; the dialog maps the other rows to "2", "-1" and "0".
     */
    private String speechCount = "1";
    /**
     * "1" is the value rb_touming sets, and "0" is the value rb_butouming sets.
     */
    private String transparent = "1";

    /**
     * 显示字体大小滚轮型
     */
    private void showFontSizeDialog(final String[] items, final TextView textView) {
        AlertDialog.Builder builder;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_interval_wheelview, null);
        final WheelView wheelView = (WheelView) view.findViewById(R.id.wheelView);
        wheelView.setOffset(2);
        wheelView.setItems(Arrays.asList(items));
        // The wheel is preselected at the entry equal to the label's current text. If the label
        // holds anything not in items, the wheel starts at index 0, which is "20" for FONT_SIZES.
        String currentText = textView.getText().toString();
        int currentSelection = 0;
        for (int i = 0; i < items.length; i++) {
            if (currentText.equals(items[i])) {
                currentSelection = i;
            }
        }
        wheelView.setSeletion(currentSelection);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
            }
        });
        builder = new android.app.AlertDialog.Builder(getActivity())
                .setTitle("设置字体大小")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button copies the wheel's item into both the label and
                        // fontSize, so scrolling the wheel and then backing out leaves both
                        // unchanged.
                        textView.setText(wheelView.getSeletedItem());
                        fontSize = wheelView.getSeletedItem();
                    }
                });
        // The builder is not kept, so every tap inflates a fresh layout and wheel.
        builder.show();
    }

    @Override
    protected void initFragmentViews() {
    }

    /**
     * A view whose id is missing here never reaches this handler. The three numeric ids name no
     * view of this screen.
     */
    @Event({R.id.iv_fontsize_publish, R.id.tv_fontsize_publish, R.id.civ_textcolor_publish, R.id.civ_textbgColor__publish,
            R.id.rb_touming, R.id.rb_butouming, R.id.rb_speedSlow_publish, R.id.rb_speedNormal_publish, R.id.rb_speedFast_publish,
            R.id.rb_rollLeft_publish, R.id.rb_rollRight_publish, R.id.rb_rollDown_publish, R.id.rb_rollUp_publish,
            R.id.iv_playPosition_publish, R.id.tv_playPosition_publish, R.id.iv_playTime_publish, R.id.tv_playTime_publish,
            R.id.tv_sendTitle_publish, 2131624687, 2131624695, 2131624696})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fontsize_publish:
                showFontSizeDialog(FONT_SIZES,tvFontSize);
                break;
            case R.id.tv_fontsize_publish:
                showFontSizeDialog(FONT_SIZES,tvFontSize);
                break;
            case R.id.civ_textcolor_publish:
                //字体颜色
                Integer colorText = (Integer) civTextColor.getTag();
                if (colorText == null) {
                    colorText = Color.RED;
                }
                new ColorPicker(getContext(), COLORS)
                        .setRoundButton(false)
                        .setTitle("选择颜色")
                        .setOnColorSelectedListener(new ColorListener() {
                            @Override
                            public void onColorSelected(int color) {
                                civTextColor.setTag(color);
                                civTextColor.setColorFilter(color);
                                // Example: picking Color.BLUE stores "#ff0000ff".
                                textColor = "#" + Integer.toHexString(color);
                            }
                        })
                        .setColumns(6)
                        .setDefaultColor(colorText)
                        .show();
                break;
            case R.id.civ_textbgColor__publish:
                //背景颜色
                Integer colorTextBg = (Integer) civTextBgColor.getTag();
                if (colorTextBg == null) {
                    colorTextBg = Color.BLACK;
                }
                new ColorPicker(getContext(), COLORS)
                        .setRoundButton(false)
                        .setTitle("选择颜色")
                        .setOnColorSelectedListener(new ColorListener() {
                            @Override
                            public void onColorSelected(int color) {
                                civTextBgColor.setTag(color);
                                civTextBgColor.setColorFilter(color);
                                textBgColor = "#" + Integer.toHexString(color);
                            }
                        })
                        .setColumns(6)
                        .setDefaultColor(colorTextBg)
                        .show();
                break;
            case R.id.rb_touming:
                transparent = "1";
                break;
            case R.id.rb_butouming:
                transparent = "0";
                break;
            case R.id.rb_speedSlow_publish:
                playSpeed = "1";
                // All three buttons are set by hand here so that only the tapped one stays
                // checked.
                rbSpeedSlow.setChecked(true);
                rbSpeedNormal.setChecked(false);
                rbSpeedFast.setChecked(false);
                break;
            case R.id.rb_speedNormal_publish:
                playSpeed = "0";
                rbSpeedSlow.setChecked(false);
                rbSpeedNormal.setChecked(true);
                rbSpeedFast.setChecked(false);
                break;
            case R.id.rb_speedFast_publish:
                playSpeed = "2";
                rbSpeedSlow.setChecked(false);
                rbSpeedNormal.setChecked(false);
                rbSpeedFast.setChecked(true);
                break;
            case R.id.rb_rollLeft_publish:
                // Each direction branch sets rollDir and swaps all four arrow images so only the
                // chosen arrow shows its active icon. Left gives "3", right "2", down "1" and up
                // "0".
                rollDir = "3";
                ivRollUp.setImageResource(R.mipmap.un_roll_top);
                ivRollDown.setImageResource(R.mipmap.un_roll_bottom);
                ivRollLeft.setImageResource(R.mipmap.roll_left);
                ivRollRight.setImageResource(R.mipmap.un_roll_right);
                break;
            case R.id.rb_rollRight_publish:
                rollDir = "2";
                ivRollUp.setImageResource(R.mipmap.un_roll_top);
                ivRollDown.setImageResource(R.mipmap.un_roll_bottom);
                ivRollLeft.setImageResource(R.mipmap.un_roll_left);
                ivRollRight.setImageResource(R.mipmap.roll_right);
                break;
            case R.id.rb_rollDown_publish:
                rollDir = "1";
                ivRollUp.setImageResource(R.mipmap.un_roll_top);
                ivRollDown.setImageResource(R.mipmap.roll_bottom);
                ivRollLeft.setImageResource(R.mipmap.un_roll_left);
                ivRollRight.setImageResource(R.mipmap.un_roll_right);
                break;
            case R.id.rb_rollUp_publish:
                rollDir = "0";
                ivRollUp.setImageResource(R.mipmap.roll_top);
                ivRollDown.setImageResource(R.mipmap.un_roll_bottom);
                ivRollLeft.setImageResource(R.mipmap.un_roll_left);
                ivRollRight.setImageResource(R.mipmap.un_roll_right);
                break;
            case R.id.iv_playPosition_publish:
                showPlayPositionDialog();
                break;
            case R.id.tv_playPosition_publish:
                showPlayPositionDialog();
                break;
            case R.id.iv_playTime_publish:
                showPlayTimeDialog();
                break;
            case R.id.tv_playTime_publish:
                showPlayTimeDialog();
                break;
            case R.id.tv_sendTitle_publish:
                // Whitespace is trimmed first, so text made only of spaces counts as empty and
                // shows the toast instead of opening the next screen.
                String content = etContent.getText().toString().trim();
                if (content.length() == 0) {
                    Toast.makeText(getActivity(), "输入框内容不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent(getActivity(), PublishDeviceActivity.class);
                // Every extra is a String, including the fixed type "1", so the receiving activity
                // has to read them as string extras.
                intent.putExtra("type", "1");
                intent.putExtra("content", content);
                intent.putExtra("location", location);
                intent.putExtra("fontSize",fontSize);
                intent.putExtra("textBgColor",textBgColor);
                intent.putExtra("rollDir",rollDir);
                intent.putExtra("textColor",textColor);
                intent.putExtra("playSpeed",playSpeed);
                intent.putExtra("speechCount",speechCount);
                intent.putExtra("transparent",transparent);
                startActivity(intent);
                break;
        }
    }

    /**
     * Opens a single-choice list preselected at the item equal to tvPlayTime's text, or at row 0
     * if nothing matches. Picking a row updates the label and speechCount and closes the dialog at
     * once; there is no confirm button.
     */
    public void showPlayTimeDialog() {
        final String[] items = {"一次", "两次", "循环播报", "不播报"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("播放次数");
        int defaultPosition = 0;
        for (int i = 0; i < items.length; i++) {
            if (tvPlayTime.getText().toString().equals(items[i])) {
                defaultPosition = i;
            }
        }
        builder.setSingleChoiceItems(items, defaultPosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                tvPlayTime.setText(items[whichButton]);
                // Row index maps to speechCount: 0 gives "1", 1 gives "2", 2 (loop) gives "-1",
                // and any other row, which here is only 3, gives "0".
                if (whichButton == 0) {
                    //speechCount = 1
                    speechCount = "1";
                } else if (whichButton == 1) {
                    //speechCount = 2
                    speechCount = "2";
                } else if (whichButton == 2) {
                    //speechCount = -1
                    speechCount = "-1";
                } else {
                    //speechCount = 0
                    speechCount = "0";
                }
                // timesDialog is set to this dialog before it is shown, so it refers to the dialog
                // the user just tapped.
                timesDialog.dismiss();
            }
        });
        timesDialog = builder.create();
        timesDialog.show();
    }

    /**
     * Unlike the play-count dialog, the preselected row comes from location rather than from the
     * label text. Any value other than "0" or "1" falls back to row 0.
     */
    public void showPlayPositionDialog() {
        final String[] items = {"上部", "下部"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("播放位置");
        int defaultPosition;
        if (location.equals("0")) {
            defaultPosition = 0;
        } else if (location.equals("1")) {
            defaultPosition = 1;
        } else {
            defaultPosition = 0;
        }
        builder.setSingleChoiceItems(items, defaultPosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                tvPlayPosition.setText(items[whichButton]);
                // Row 0 stores "0" and row 1 stores "1"; the label text and location are updated
                // together.
                if (whichButton == 0) {
                    //location = 0
                    location = "0";
                } else {
                    //location = 1
                    location = "1";
                }
                positionDialog.dismiss();
            }
        });
        positionDialog = builder.create();
        positionDialog.show();
    }


    /**
     * These 18 colors are offered by both pickers. This is an instance field set at construction,
     * so it is filled before any click can reach the pickers even though it is declared last.
     * Color.rgb makes each custom entry fully opaque, so every hex string built from this list has
     * eight digits.
     */
    final int[] COLORS = new int[]{
            Color.YELLOW, Color.BLACK, Color.BLUE, Color.GRAY, Color.GREEN, Color.CYAN, Color.RED, Color.DKGRAY, Color.LTGRAY,
            Color.MAGENTA, Color.rgb(100, 22, 33), Color.rgb(82, 182, 2), Color.rgb(122, 32, 12), Color.rgb(82, 12, 2),
            Color.rgb(89, 23, 200), Color.rgb(13, 222, 23), Color.rgb(222, 22, 2), Color.rgb(2, 22, 222)};

}
