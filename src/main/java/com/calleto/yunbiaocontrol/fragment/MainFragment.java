/*
 * Home dashboard that fetches cloud space usage, the first page of layouts and device counts by
 * status on every start and every re-show. Each fetch is an independent asynchronous xUtils GET
 * carrying the access token, and its callback writes only its own views and fields, so the
 * responses may arrive in any order. The user type read in initFragmentViews decides in onClick
 * whether scanning and device binding are allowed. Other taps open activities, or ask the hosting
 * HomeActivity to show the device list filtered by status. onStart also fetches the member level
 * and stores its name in shared preferences.
 */
package com.calleto.yunbiaocontrol.fragment;

import android.content.Intent;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calleto.yunbiaocontrol.BaseFragment;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.AddLayoutActivity;
import com.calleto.yunbiaocontrol.activity.CaptureActivity;
import com.calleto.yunbiaocontrol.activity.DeviceAccessActivity;
import com.calleto.yunbiaocontrol.activity.FastPublishActivity;
import com.calleto.yunbiaocontrol.activity.HomeActivity;
import com.calleto.yunbiaocontrol.activity.PreviewLayoutActivity;
import com.calleto.yunbiaocontrol.activity.SpaceRenewActivity;
import com.calleto.yunbiaocontrol.adapter.LayoutAdapter;
import com.calleto.yunbiaocontrol.bean.LayoutBean;
import com.calleto.yunbiaocontrol.bean.MemberBean;
import com.calleto.yunbiaocontrol.util.SpUtil;
import com.calleto.yunbiaocontrol.view.MyGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;


/**
 * The xUtils annotations name the layout for this fragment and the view ID bound to each field
 * below.
 */
@ContentView(R.layout.fragment_main)
public class MainFragment extends BaseFragment {

    @ViewInject(R.id.tv_deviceNo_online)
    private TextView tvDeviceOnline;
    @ViewInject(R.id.tv_deviceNo_offline)
    private TextView tvDeviceOffline;
    @ViewInject(R.id.tv_deviceNo_noactive)
    private TextView tvDeviceNoActive;
    @ViewInject(R.id.tv_spaceAllSize)
    private TextView tvSpaceAllSize;
    @ViewInject(R.id.tv_spaceSize_used)
    private TextView tvSpaceUsed;
    @ViewInject(R.id.tv_spaceSizePercent)
    private TextView tvSpacePercent;
    @ViewInject(R.id.pb_spacePercent)
    private ProgressBar pbSpacePercent;
    @ViewInject(R.id.btn_space_image)
    private Button btnSpaceImage;
    @ViewInject(R.id.btn_space_video)
    private Button btnSpaceVideo;
    @ViewInject(R.id.btn_space_music)
    private Button btnSpaceMusic;
    @ViewInject(R.id.btn_space_pdf)
    private Button btnSpacePdf;
    @ViewInject(R.id.gv_layout)
    private MyGridView gvLayout;
    @ViewInject(R.id.rl_main_no_layout)
    private RelativeLayout rlNoLayout;
    /**
     * Read once in initFragmentViews and compared with "1" and "2" in onClick to allow the scan
     * and bind actions.
     */
    private String userType;
    /**
     * Replaced by a new list on each successful layout response; the grid's item click listener
     * reads this field to turn a tapped position into a layout id.
     */
    private List<LayoutBean> layoutList;
    /**
     * Recreated with each new layoutList, so the grid always shows an adapter bound to the current
     * list.
     */
    private LayoutAdapter adapter;

    @Override
    protected void initFragmentViews() {
        userType = getUserType();
        Log.e("MainFragment", "用户类型: " + userType);
    }

    /**
     * Asks for page 1 of layouts with layoutFrom 1 and an empty direction, then shows at most
     * eight in the grid, or the empty-state panel when none come back or the status is not "1";
     * each call also installs the grid's item click listener again.
     */
    private void loadLayouts() {
        RequestParams params = new RequestParams("https://www.signcloud.example/api/layout/list.html");
        // String concatenation turns a null token into the text "null" rather than throwing here.
        params.addQueryStringParameter("accessToken", "" + getAccessToken());
        params.addQueryStringParameter("layoutFrom", "1");
        params.addQueryStringParameter("direction", "");
        params.addQueryStringParameter("pageNow", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Hidden first so an earlier empty state is cleared; it is shown again below
                    // if this response yields no layouts.
                    rlNoLayout.setVisibility(View.GONE);
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    if (status.equals("1")) {
                        JSONArray layoutArray = object.getJSONArray("layoutList");
                        layoutList = new ArrayList<>();

                        // The adapter is bound to the still-empty list; the notifyDataSetChanged
                        // call after the loop makes the grid draw the items added in between.
                        adapter = new LayoutAdapter(getActivity(), layoutList);
                        gvLayout.setAdapter(adapter);

                        int size = layoutArray.length();
                        // 最多显示 8 个布局
                        for (int i = 0; i < (size <= 8 ? size : 8); i++) {
                            LayoutBean layout = new LayoutBean();
                            // A missing key throws JSONException, which ends the loop and skips
                            // the adapter refresh; items added before it stay in the list.
                            layout.setLayoutImg(layoutArray.getJSONObject(i).getString("layoutImg"));
                            layout.setName(layoutArray.getJSONObject(i).getString("name"));
                            layout.setUsecount(layoutArray.getJSONObject(i).getInt("usecount"));
                            layout.setId(layoutArray.getJSONObject(i).getString("id"));
                            layout.setDirection(layoutArray.getJSONObject(i).getString("direction"));
                            layoutList.add(layout);
                        }
                        adapter.notifyDataSetChanged();

                        // Covers a status "1" response whose layoutList array is empty.
                        if (layoutList.size() == 0) {
                            rlNoLayout.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Any status other than "1" counts as having no layouts; the previous list
                        // and adapter are left as they were.
                        rlNoLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A parse error is only logged, so the grid and the empty panel keep whatever
                    // state was set before it.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

        // The listener reads the field rather than a captured list, so positions always map
        // against the newest list from the latest response.
        gvLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (layoutList.size() > 0) {
                    String layoutId = layoutList.get(position).getId();
                    Intent intent = new Intent();
                    intent.setClass(getContext(), PreviewLayoutActivity.class);
                    // PreviewLayoutActivity receives the layout id under the key "editID".
                    intent.putExtra("editID", layoutId);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Fetches device counts for the online, offline and noactive states and shows each as the
     * server sends it, followed by the unit 台.
     */
    private void loadDeviceStatus() {
        RequestParams params = new RequestParams("https://www.signcloud.example/api/device/statusstatistics.html");
        params.addQueryStringParameter("accessToken", "" + getAccessToken());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    // With a status other than "1", the three counters keep their previous text.
                    if (status.equals("1")) {
                        JSONObject statisc = object.getJSONObject("statisc");
                        String online = statisc.getString("online");
                        String offline = statisc.getString("offline");
                        String noactive = statisc.getString("noactive");
                        tvDeviceOnline.setText(online + "台");
                        tvDeviceOffline.setText(offline + "台");
                        tvDeviceNoActive.setText(noactive + "台");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(getActivity(), "获取云空间信息失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Reads total space, used space and the usage for image, video, music and pdf as byte-count
     * strings, formats each for display and derives the used percentage from the first two.
     */
    private void loadSpaceInfo() {
        RequestParams params = new RequestParams("https://www.signcloud.example/api/space/info.html");
        params.addQueryStringParameter("accessToken", "" + getAccessToken());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    if (status.equals("1")) {
                        JSONObject space = object.getJSONObject("space");
                        String allspace = space.getString("allspace");
                        String usespace = space.getString("usespace");

                        String image = space.getString("img");
                        String video = space.getString("video");
                        String music = space.getString("music");
                        String pdf = space.getString("pdf");

                        // Every size string must be a decimal byte count that fits in a long,
                        // because formatSize and the percentage below both parse it.
                        tvSpaceAllSize.setText(formatSize(allspace));
                        tvSpaceUsed.setText("已使用: " + formatSize(usespace));
                        // Multiplying by 100f makes the division a float division. Example:
                        // usespace 536870912 and allspace 2147483648 give 53687091200 / 2147483648
                        // = 25.0.
                        float percent = Long.parseLong(usespace) * 100f / Long.parseLong(allspace);
                        // The pattern keeps at most two decimals and no trailing zeros, so 25.0
                        // shows as "25%", 12.5 as "12.5%" and 33.333 as "33.33%".
                        DecimalFormat df = new DecimalFormat("#.##");
                        tvSpacePercent.setText(df.format(percent) + "%");
                        // The cast drops the fraction, so 33.99 sets the progress to 33.
                        pbSpacePercent.setProgress((int) percent);

                        btnSpaceImage.setText(formatSize(image));
                        btnSpaceVideo.setText(formatSize(video));
                        btnSpaceMusic.setText(formatSize(music));
                        btnSpacePdf.setText(formatSize(pdf));
                    } else {
                        // A status other than "1" leaves all space views with their previous text
                        // and shows the failure toast.
                        Toast.makeText(getActivity(), "获取云空间信息失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(getActivity(), "获取云空间信息失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 格式化云空间大小
     *
     * @param size 空间大小
     * @return 格式化后的字符串
     */
    private String formatSize(String size) {
        // Long.valueOf throws NumberFormatException for a non-numeric string. formatFileSize
        // chooses the unit from the byte count, so 1536 comes out near 1.5 kB; the exact text
        // depends on the Android version and the locale.
        return Formatter.formatFileSize(getActivity(), Long.valueOf(size));
    }

    /**
     * Reloads when the fragment is shown again; the hidden case does nothing here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again: reloads the three dashboard sections but not the member level, which only
        // onStart fetches.
        if (!hidden) {
            loadSpaceInfo();
            loadLayouts();
            loadDeviceStatus();
            gvLayout.setFocusable(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        loadSpaceInfo();
        loadLayouts();
        loadDeviceStatus();
        gvLayout.setFocusable(false);
        // The member level is fetched only here, not when the fragment is re-shown.
        loadMemberLevel();
    }

    /**
     * xUtils sends a click on any listed view ID to this method.
     */
    @Event({R.id.rl_scanTobind, R.id.rl_fastPublish, R.id.layout_online, R.id.layout_offline, R.id.layout_noactive,
            R.id.tv_newLayout, R.id.tv_spaceUp, R.id.iv_scan, R.id.layout_online, R.id.layout_offline,
            R.id.layout_noactive
    })
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_scan:
                // Only user types "1" and "2" may open the scanner; any other value shows the
                // no-permission toast.
                if (userType.equals("1") || userType.equals("2")) {
                    startActivity(new Intent(getActivity(), CaptureActivity.class));
                } else {
                    Toast.makeText(getActivity(), R.string.user_no_power, Toast.LENGTH_SHORT).show();
                }
                break;
            // The host must be a HomeActivity. The codes "1", "2" and "3" ask it for the online,
            // offline and noactive device lists, matching the counter that was tapped.
            case R.id.layout_online:
                ((HomeActivity) getActivity()).showDeviceFragment("1");
                break;
            case R.id.layout_offline:
                ((HomeActivity) getActivity()).showDeviceFragment("2");
                break;
            case R.id.layout_noactive:
                ((HomeActivity) getActivity()).showDeviceFragment("3");
                break;
            case R.id.rl_scanTobind:
                // Binding a device uses the same rule as scanning: only user types "1" and "2".
                if (userType.equals("1") || userType.equals("2")) {
                    startActivity(new Intent(getActivity(), DeviceAccessActivity.class));
                } else {
                    Toast.makeText(getActivity(), R.string.user_no_power, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_fastPublish:
                startActivity(new Intent(getActivity(), FastPublishActivity.class));
                break;
            case R.id.tv_spaceUp:
                startActivity(new Intent(getActivity(), SpaceRenewActivity.class));
                break;
            case R.id.tv_newLayout:
                startActivity(new Intent(getActivity(), AddLayoutActivity.class));
                break;
        }
    }

    /**
     * Stores the member level name under the "vip_level" preference; network failures and statuses
     * other than "1" leave the stored value as it was.
     */
    private void loadMemberLevel() {
        RequestParams params = new RequestParams("https://www.signcloud.example/api/member/upgrade.html");
        params.addQueryStringParameter("accessToken", "" + getAccessToken());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    if (status.equals("1")) {
                        JSONObject userMember = object.getJSONObject("userMember");
                        Gson gson = new Gson();
                        // The userMember object is turned back into text so Gson can bind it to
                        // MemberBean.
                        MemberBean memberBean = gson.fromJson(userMember.toString(), MemberBean.class);
                        String name = memberBean.getName();
                        SpUtil.saveValue(getContext(), "vip_level", name);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
