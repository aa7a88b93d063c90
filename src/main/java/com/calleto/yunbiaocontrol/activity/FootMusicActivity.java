/*
 * Lets the user pick background music from either a personal list or a music library, then hands
 * the choice to the application object. A two-sided switch swaps which of the two fragments fills
 * the frame, restyling both halves and resetting the confirm button's text each time. Choosing the
 * library side also replaces the shared name lists in PictureListLoader. The selection lives in
 * the static selectedMusics and selectedNames lists, which confirm passes to CalletoApp before
 * closing. onCreate must run findViews before setupSwitch and setupListeners, since both use the
 * views it looks up.
 */
package com.calleto.yunbiaocontrol.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.adapter.MusicAdapter;
import com.calleto.yunbiaocontrol.app.CalletoApp;
import com.calleto.yunbiaocontrol.library.MusicLibraryFragment;
import com.calleto.yunbiaocontrol.library.MyMusicFragment;
import com.calleto.yunbiaocontrol.util.PictureListLoader;
import com.calleto.yunbiaocontrol.util.SwitchBtn;

import java.util.ArrayList;

public class FootMusicActivity extends BaseActivity {

    private SwitchBtn switchBtn;
    private FrameLayout frameLayout;
    private ImageView returnImageView;
    private CalletoApp myApplication;
    /**
     * Both fragments are built once per activity and reused, so switching sides swaps the same
     * instances back in rather than creating new ones.
     */
    private MyMusicFragment myMusicFragment = new MyMusicFragment();
    private MusicLibraryFragment musicLibraryFragment = new MusicLibraryFragment();
    /**
     * Static, so these lists and the button are shared by every instance and outlive this
     * activity.
     */
    public static ArrayList<String> selectedMusics;
    public static ArrayList<String> selectedNames;
    public static Button confirmButton;

    private void findViews() {
        switchBtn = (SwitchBtn) findViewById(R.id.sb_footMusic_select);
        frameLayout = (FrameLayout) findViewById(R.id.fl_footMusic_content);
        returnImageView = (ImageView) findViewById(R.id.iv_footMusic_return);
        confirmButton = (Button)findViewById(R.id.btn_footMusic_ok);
        // The application object is where the confirmed paths and names end up.
        myApplication = (CalletoApp) this.getApplication();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setupSwitch() {
        switchBtn.getLeftButton().setText("我的");
        switchBtn.getLeftButton().setBackgroundColor(Color.parseColor("#DEDEDE"));
        switchBtn.getRightButton().setText("音乐库");
        switchBtn.getRightButton().setBackgroundColor(Color.parseColor("#DEDEDE"));
        // The fragment instance created with this activity is not yet added here, so this branch
        // opens the personal side first and styles the left half as pressed.
        if (!myMusicFragment.isAdded()) {
            switchBtn.getRightButton().setBackground(getResources().getDrawable(R.drawable.switch_pic_right_btn));
            switchBtn.getRightButton().setTextColor(Color.parseColor("#FFFFFF"));
            switchBtn.getLeftButton().setBackground(getResources().getDrawable(R.drawable.switch_left_press));
            switchBtn.getLeftButton().setTextColor(Color.parseColor("#363638"));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_footMusic_content, myMusicFragment);
            transaction.commit();
        }
        // Captured as final locals so the anonymous listeners below can restyle the same two
        // buttons.
        final Button leftButton = switchBtn.getLeftButton();
        final Button rightButton = switchBtn.getRightButton();
        switchBtn.setOnLeftClickListener(new SwitchBtn.OnLeftClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onLeftClick() {
                // Each side switch puts the confirm button back to its prompt state before the new
                // fragment appears.
                confirmButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                confirmButton.setText("请选择一首音乐");
                confirmButton.setTextColor(Color.parseColor("#000000"));
                leftButton.setBackground(FootMusicActivity.this.getResources().getDrawable(R.drawable.switch_left_press));
                leftButton.setTextColor(Color.parseColor("#363638"));
                rightButton.setBackground(FootMusicActivity.this.getResources().getDrawable(R.drawable.switch_pic_right_btn));
                rightButton.setTextColor(Color.parseColor("#FFFFFF"));
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_footMusic_content, myMusicFragment);
                transaction.commit();
            }
        });
        switchBtn.setOnRightClickListener(new SwitchBtn.OnRightClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onRightClick() {
                confirmButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                confirmButton.setText("请选择一首音乐");
                confirmButton.setTextColor(Color.parseColor("#000000"));
                // Fresh lists here, so whatever those shared lists held is dropped when the
                // library side opens; the left-side handler leaves them as they are.
                PictureListLoader.selectedMusicShowNames = new ArrayList<String>();
                PictureListLoader.selectedMusicFileNames = new ArrayList<String>();
                rightButton.setBackground(FootMusicActivity.this.getResources().getDrawable(R.drawable.switch_right_press));
                rightButton.setTextColor(Color.parseColor("#363638"));
                leftButton.setBackground(FootMusicActivity.this.getResources().getDrawable(R.drawable.switch_pic_left_btn));
                leftButton.setTextColor(Color.parseColor("#FFFFFF"));
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_footMusic_content, musicLibraryFragment);
                transaction.commit();
            }
        });
    }

    private void setupListeners() {
        // Reset on each creation; selectedNames is not reset here and may still hold names from an
        // earlier visit.
        selectedMusics = new ArrayList<String>();
        returnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FootMusicActivity.this.finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection keeps the screen open with a toast instead of overwriting the
                // stored music.
                if(selectedMusics.size() == 0){
                    Toast.makeText(context, "未选择音乐", Toast.LENGTH_SHORT).show();
                }else {
                    // The application's current lists are emptied first, then it is handed
                    // selectedMusics and selectedNames.
                    myApplication.getMusicPaths().clear();
                    myApplication.getMusicNames().clear();
                    myApplication.setMusicPaths(selectedMusics);
                    myApplication.setMusicNames(selectedNames);
                    FootMusicActivity.this.finish();
                }
            }
        });
    }

    /**
     * Left empty because onCreate below sets the layout and finds the views itself.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, whose lookups would otherwise find nothing.
        setContentView(R.layout.activity_foot_music);
        findViews();
        setupSwitch();
        setupListeners();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops the music a row started, so it does not play on after the screen closes.
        MusicAdapter.stopPlaying();
    }
}
