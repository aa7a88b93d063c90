/*
 * Lets the user choose pictures from a personal list or a picture library and stores them in the
 * application object under one of two slots. The same switch pattern as the music picker swaps two
 * fragments into the frame. Each switch also zeroes the selection counters kept in MyPicFragment
 * and PictureListLoader and empties selectedPics, so a selection never spans both sides. The
 * "picChoose" intent extra decides on confirm whether the pictures go to the first or the second
 * slot. Static fields here and in those two classes carry the selection state, so closing or
 * confirming also resets the counters.
 */
package com.calleto.yunbiaocontrol.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.app.CalletoApp;
import com.calleto.yunbiaocontrol.library.LibraryPicFragment;
import com.calleto.yunbiaocontrol.library.MyPicFragment;
import com.calleto.yunbiaocontrol.util.PictureListLoader;
import com.calleto.yunbiaocontrol.util.SwitchBtn;

import java.util.ArrayList;

public class FootPicActivity extends BaseActivity {

    private SwitchBtn switchBtn;
    private MyPicFragment myPicFragment = new MyPicFragment();
    private LibraryPicFragment picLibraryFragment = new LibraryPicFragment();
    private ImageView returnImageView;
    public static Button confirmButton;
    private CalletoApp myApplication;
    /**
     * Reset to an empty list in findViews and on each side switch; confirm reads it to decide
     * whether anything was chosen.
     */
    public static ArrayList<String> selectedPics;


    private void findViews() {
        switchBtn = (SwitchBtn) findViewById(R.id.sb_footPic_select);
        returnImageView = (ImageView) findViewById(R.id.iv_footPic_return);
        confirmButton = (Button)findViewById(R.id.btn_footPic_ok);
        myApplication = (CalletoApp) this.getApplication();
        // Created here so each new screen starts with an empty selection, even though the static
        // field outlives earlier instances.
        selectedPics = new ArrayList<String>();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setupSwitch() {
        switchBtn.getLeftButton().setText("我的");
        switchBtn.getLeftButton().setBackgroundColor(Color.parseColor("#DEDEDE"));
        switchBtn.getRightButton().setText("图片库");
        switchBtn.getRightButton().setBackgroundColor(Color.parseColor("#DEDEDE"));
        // The fragment instance created with this activity is not yet added here, so the personal
        // side opens first with the left half styled as pressed.
        if (!myPicFragment.isAdded()) {
            switchBtn.getRightButton().setBackground(getResources().getDrawable(R.drawable.switch_pic_right_btn));
            switchBtn.getRightButton().setTextColor(Color.parseColor("#FFFFFF"));
            switchBtn.getLeftButton().setBackground(getResources().getDrawable(R.drawable.switch_left_press));
            switchBtn.getLeftButton().setTextColor(Color.parseColor("#363638"));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_footPic_content, myPicFragment);
            transaction.commit();
        }
        final Button leftButton = switchBtn.getLeftButton();
        final Button rightButton = switchBtn.getRightButton();
        switchBtn.setOnLeftClickListener(new SwitchBtn.OnLeftClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onLeftClick() {
                // Both counters are zeroed together on every side switch, back press and confirm,
                // keeping the two classes' counts in agreement.
                MyPicFragment.selectedCount = 0;
                PictureListLoader.selectedCount = 0;
                confirmButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                confirmButton.setText("请选择图片");
                confirmButton.setTextColor(Color.parseColor("#000000"));
                selectedPics = new ArrayList<String>();
                leftButton.setBackground(FootPicActivity.this.getResources().getDrawable(R.drawable.switch_left_press));
                leftButton.setTextColor(Color.parseColor("#363638"));
                rightButton.setBackground(FootPicActivity.this.getResources().getDrawable(R.drawable.switch_pic_right_btn));
                rightButton.setTextColor(Color.parseColor("#FFFFFF"));
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_footPic_content, myPicFragment);
                transaction.commit();
            }
        });
        switchBtn.setOnRightClickListener(new SwitchBtn.OnRightClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onRightClick() {
                MyPicFragment.selectedCount = 0;
                PictureListLoader.selectedCount = 0;
                // Only the library side also replaces the shared file-name list; the left-side
                // handler keeps it.
                PictureListLoader.selectedPictureFileNames = new ArrayList<String>();
                confirmButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                confirmButton.setText("请选择图片");
                confirmButton.setTextColor(Color.parseColor("#000000"));
                selectedPics = new ArrayList<String>();
                // Hides the personal side's upload menu and its image and video upload buttons
                // before that fragment is swapped out.
                MyPicFragment.uploadMenu.setVisibility(View.GONE);

                MyPicFragment.imageUploadButton.setVisibility(View.GONE);
                MyPicFragment.videoUploadButton.setVisibility(View.GONE);
                rightButton.setBackground(FootPicActivity.this.getResources().getDrawable(R.drawable.switch_right_press));
                rightButton.setTextColor(Color.parseColor("#363638"));
                leftButton.setBackground(FootPicActivity.this.getResources().getDrawable(R.drawable.switch_pic_left_btn));
                leftButton.setTextColor(Color.parseColor("#FFFFFF"));
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_footPic_content, picLibraryFragment);
                transaction.commit();
            }
        });
    }

    private void setupListeners() {
        // Read once when the listeners are set; "one" sends the confirmed pictures to the first
        // slot and "two" to the second.
        final String identifier = getIntent().getStringExtra("picChoose");
        returnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPicFragment.selectedCount = 0;
                PictureListLoader.selectedCount = 0;
                FootPicActivity.this.finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection keeps the screen open with a toast and leaves the counters as
                // they are.
                if(selectedPics.size() == 0){
                    Toast.makeText(context, "未选择图片", Toast.LENGTH_SHORT).show();
                }else {
                    MyPicFragment.selectedCount = 0;
                    PictureListLoader.selectedCount = 0;
                    // Any other value stores nothing, but the screen still closes.
                    if(identifier.equals("one")){
                        myApplication.setFirstPictures(selectedPics);
                    }else if(identifier.equals("two")){
                        myApplication.setSecondPictures(selectedPics);
                    }
                    FootPicActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before findViews looks up the switch, return icon and
        // confirm button.
        setContentView(R.layout.activity_foot_pic);
        findViews();
        setupSwitch();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // confirmButton is static, so a newer instance may already have replaced it; it is cleared
        // only while it still points at this activity's own button, leaving a newer screen's
        // button in place.
        if (confirmButton == findViewById(R.id.btn_footPic_ok)) {
            confirmButton = null;
        }
    }

}
