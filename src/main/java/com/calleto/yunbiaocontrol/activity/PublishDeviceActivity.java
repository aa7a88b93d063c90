/*
 * Lets the user pick target devices from a server-fetched list and publish either a scrolling-text
 * item or a batch of images to them. initViews starts the device-list request, then reads the
 * publish type and its settings from the launching Intent. Tapping a row toggles it in
 * selectedPositions and selectedDeviceIds; the adapter reads the first list to draw check marks.
 * The confirm button sends type "1" to sendScrollText and type "2" to sendImages. Each joins the
 * selected ids into a comma-separated string and posts it with the settings, and a reply with
 * status "1" closes the screen.
 */
package com.calleto.yunbiaocontrol.activity;

import android.app.Service;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.bean.DeviceBean;
import com.calleto.yunbiaocontrol.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the xUtils ContentView annotation rather than a setContentView call, and
 * the two ViewInject fields below are bound through xUtils view injection.
 */
@ContentView(R.layout.activity_publishdevice)
public class PublishDeviceActivity extends BaseActivity {
    @ViewInject(R.id.lv_deviceList_publishDevice)
    private ListView deviceListView;
    @ViewInject(R.id.iv_publishDev_noDev)
    private ImageView noDeviceImage;

    /**
     * Set in initViews and used by the adapter's getView, so initViews must run before any row is
     * drawn.
     */
    private LayoutInflater inflater;
    /**
     * Replaced by a new adapter on every successful device-list response.
     */
    private PublishDeviceActivity.DeviceListAdapter adapter;
    /**
     * Holds only the devices whose layoutControl is "1", in server order; list row positions index
     * straight into it.
     */
    private List<DeviceBean> deviceList;
    /**
     * Local image paths taken from the Intent extra "file"; only sendImages reads them, to build
     * the multipart upload.
     */
    private ArrayList<String> filePaths;
    /**
     * Created anew on each sendImages call and dismissed from that call's callbacks or from its
     * no-device branch.
     */
    private LoadingDialog loadingDialog;
    /**
     * The same list object is handed to the adapter, so changes made here appear after
     * notifyDataSetChanged without rebuilding the adapter.
     */
    ArrayList<Integer> selectedPositions = new ArrayList();
    /**
     * Kept in step with selectedPositions, in tap order; this order is the order of ids in
     * deviceIdStr.
     */
    List<String> selectedDeviceIds = new ArrayList();
    /**
     * 类型
     */
    private String type = "";
    /**
     * 内容
     */
    private String content = "";
    /**
     * 位置
     */
    private String location = "0";
    /**
     * 字体大小
     */
    private String fontSize = "12";
    /**
     * 字体背景颜色
     */
    private String textBgColor = "#000000";
    /**
     * 滚动方向
     */
    private String rollDirection = "1";
    /**
     * 字体颜色
     */
    private String textColor = "#000000";
    /**
     * 滚动速度
     */
    private String playSpeed = "0";
    /**
     * 播放次数
     */
    private String speechCount = "1";
    /**
     * 透明度
     */
    private String transparent = "0";
    /**
     * 切换方式
     */
    private String switchType = "3";
    /**
     * 间隔时间
     */
    private String intervalTime = "5";
    /**
     * Builds one POST with the comma-joined device ids and the text settings read in initViews,
     * then closes the screen when the server replies with status "1". If nothing is selected, it
     * only shows a prompt.
     */
    private void sendScrollText() {
        RequestParams entity = new RequestParams("https://www.signage.example/api/fastpublish/addbatscrolltext.html");
        entity.addParameter("accessToken", getAccessToken()+"");
        // The non-empty check guarantees the joined string starts with a comma, so substring(1)
        // below is always valid here.
        if (selectedDeviceIds.size() != 0) {
            String deviceIdStr = "";
            for (int i = 0; i < selectedDeviceIds.size(); i++) {
                // Each id is prefixed with a comma: ids "12" and "34" give ",12,34", and
                // substring(1) turns that into "12,34".
                deviceIdStr += "," + selectedDeviceIds.get(i);
            }
            entity.addParameter("deviceIdStr", deviceIdStr.substring(1));
            entity.addParameter("content", content);
            entity.addParameter("transparent", transparent);
            entity.addParameter("location", location);
            entity.addParameter("fontSize", fontSize);
            entity.addParameter("background", textBgColor);
            entity.addParameter("playType", rollDirection);
            entity.addParameter("fontColor", textColor);
            entity.addParameter("playSpeed", playSpeed);
            entity.addParameter("speechCount", speechCount);
            // The play time is a fixed value rather than a user setting.
            entity.addParameter("playTime", "99999999");
            // The request runs asynchronously; this method returns at once, and the outcome is
            // handled only in these callbacks.
            x.http().post(entity, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        // Only "1" and "0" produce a message; any other status leaves the screen
                        // open with no feedback.
                        if (status.equals("1")) {
                            showMessage("PublishDeviceActivity", "发送成功！");
                            finish();
                        } else if (status.equals("0")) {
                            showMessage("PublishDeviceActivity", "发送失败！");
                        }
                    } catch (JSONException e) {
                        // An unparseable body or a missing "status" key is reported the same way
                        // as a status "0" reply.
                        e.printStackTrace();
                        showMessage("PublishDeviceActivity", "发送失败！");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network or server errors keep the screen open so the user can retry with the
                    // same selection.
                    showMessage("PublishDeviceActivity", "发送失败！");
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            // With no device selected, no request is made.
            showMessage("PublishDeviceActivity", "请选择设备");
        }
    }

    /**
     * Uploads every file in filePaths as one multipart POST to all selected devices, along with
     * the image switch type and interval. A loading dialog stays up until the callbacks end.
     */
    private void sendImages() {
        // The dialog is shown before the selection check, so both the request path and the
        // no-device branch must dismiss it.
        loadingDialog = new LoadingDialog(context, "", R.drawable.frame, R.style.handset);
        loadingDialog.show();
        RequestParams entity = new RequestParams("https://www.signage.example/api/fastpublish/addbatimages.html");
        entity.addParameter("accessToken", getAccessToken() + "");
        String deviceIdStr = "";
        if (selectedDeviceIds.size() != 0) {
            for (int i = 0; i < selectedDeviceIds.size(); i++) {
                deviceIdStr += "," + selectedDeviceIds.get(i);
            }
            deviceIdStr = deviceIdStr.substring(1);
            // Converts each stored path to a File, in the order the Intent supplied them.
            File[] files = new File[filePaths.size()];
            for (int i = 0; i < filePaths.size(); i++) {
                files[i] = new File(filePaths.get(i));
            }
            entity.addParameter("deviceIdStr", deviceIdStr);
            for (File file : files) {
                // Every image is added under the same part name "files", so the server receives
                // them as repeated fields of one upload.
                entity.addBodyParameter("files", file);
            }
            // Multipart encoding is needed to carry the File body parameters alongside the text
            // fields.
            entity.setMultipart(true);
            entity.addParameter("playTime", intervalTime);
            entity.addParameter("imagePlayType", switchType);
            // Auto-play is always requested as "true"; intervalTime is sent as playTime.
            entity.addParameter("isAutoPlay", "true");
            x.http().post(entity, new Callback.CommonCallback<String>() {
                // Per-request flag shared by the callbacks: onSuccess and onError set it, and
                // onFinished reads it afterward.
                private boolean hasFailed = false;

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        // Any status other than "1" marks the request as failed, so onFinished
                        // will not close the screen.
                        hasFailed = !status.equals("1");
                        switch (status) {
                            case "1":
                                showMessage("PublishDeviceActivity",
                                        "发送成功！");
                                finish();
                                break;
                            case "0":
                                showMessage("PublishDeviceActivity", "发送失败");
                                break;
                            // Status "3" is shown to the user as insufficient account storage.
                            case "3":
                                showMessage("PublishDeviceActivity", "账户空间不足！");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog is dismissed whatever the status, including after a parse error.
                    loadingDialog.dismiss();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    hasFailed = true;
                    if (ex instanceof HttpException) { // 网络错误
                        HttpException httpEx = (HttpException) ex;
                        int responseCode = httpEx.getCode();
                        String responseMsg = httpEx.getMessage();
                        String errorResult = httpEx.getResult();
                    }
                    showMessage("PublishDeviceActivity",
                            "网络请求失败");
                    loadingDialog.dismiss();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Dismissing and closing here happen only while hasFailed is false, i.e. when
                    // neither onSuccess nor onError marked the request as failed.
                    if (!hasFailed) {
                        loadingDialog.dismiss();
                        finish();
                    }
                }
            });
        } else {
            // No request is sent, so the dialog shown above is closed at once.
            loadingDialog.dismiss();
            showMessage("PublishDeviceActivity", "请选择设备");
        }
    }

    /**
     * 加载设备列表
     */
    private void loadDevices() {
        // Fetches page 1 of the account's devices with searchDeviceType "1", keeps those with
        // layoutControl "1", and installs a fresh adapter and row-click handler.
        RequestParams params = new RequestParams("https://www.signage.example/api/device/list.html");
        params.addQueryStringParameter("accessToken", getAccessToken() + "");
        params.addQueryStringParameter("searchDeviceType", "1");
        params.addQueryStringParameter("pageNow", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Hidden first so an earlier empty state does not linger; it is shown again
                    // below when the result is empty or the status is not "1".
                    noDeviceImage.setVisibility(View.GONE);
                    JSONObject rootObject = new JSONObject(result);
                    String status = rootObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray jsonArray = rootObject.getJSONArray("deviceList");
                        deviceList = new ArrayList<>();
                        DeviceBean deviceBean;
                        JSONObject jsonObject;
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            // Devices without layoutControl "1" are left out, so positions refer
                            // to the filtered list, not the server's array.
                            if (jsonObject.getString("layoutControl").equals("1")) {
                                deviceBean = new DeviceBean();
                                deviceBean.setDeviceNo(jsonObject.getString("serialNumber"));
                                deviceBean.setDeviceName(jsonObject.getString("deviceName"));
                                deviceBean.setId(jsonObject.getString("id"));
                                deviceList.add(deviceBean);
                            }
                        }
                        // Passing selectedPositions by reference lets the click handler and the
                        // adapter share one selection state.
                        adapter = new DeviceListAdapter(deviceList, selectedPositions);
                        deviceListView.setAdapter(adapter);
                        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // Toggle: a selected row is deselected, an unselected one is
                                // selected.
                                if (selectedPositions.contains(position)) {
                                    // The loop finds the index that holds this position, because
                                    // ArrayList.remove(int) removes by index, not by value. For
                                    // example, with [0, 2], tapping row 2 removes index 1 and
                                    // leaves [0].
                                    for (int i = 0; i < selectedPositions.size(); i++) {
                                        if (position == selectedPositions.get(i)) {
                                            selectedPositions.remove(i);
                                            // remove(Object) drops the first id string equal to
                                            // this device's id.
                                            selectedDeviceIds.remove(deviceList.get(position).getId());
                                        }
                                    }
                                } else {
                                    selectedPositions.add(position);
                                    // Appends the id at the same time as the position, so both
                                    // lists grow together.
                                    selectedDeviceIds.add(deviceList.get(position).getId() + "");
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                        // A successful reply with no controllable devices shows the empty-state
                        // image.
                        if (deviceList.size() == 0) {
                            noDeviceImage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A non-"1" status is treated as having no devices.
                        noDeviceImage.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Load failures are only logged; the list stays without an adapter.
                Log.e("PublishDeviceActivity", "onError: " + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("PublishDeviceActivity", "onCancelled: ");
            }

            @Override
            public void onFinished() {
                Log.e("PublishDeviceActivity", "onFinished: ");
            }
        });
    }

    /**
     * Handles the return button and the confirm button, both bound through the xUtils Event
     * annotation.
     */
    @Event({R.id.iv_return_publishDevice, R.id.tv_ensure_publishDevice})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return_publishDevice:
                finish();
                break;
            case R.id.tv_ensure_publishDevice:
                // The type comes from the launching Intent; any value other than "1" or "2" makes
                // confirm do nothing.
                if (type.equals("1")) {
                    sendScrollText();
                } else if (type.equals("2")) {
                    sendImages();
                }
                break;
        }
    }

    @Override
    protected void initViews() {
        // Must be assigned before the adapter inflates any row.
        inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // The request starts before the Intent is read; its reply only fills the list and does not
        // depend on the publish settings.
        loadDevices();
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, replacing the default "" set
            // at the field.
            type = intent.getStringExtra("type");
            if (type.equals("1")) {
                content = intent.getStringExtra("content");
                location = intent.getStringExtra("location");
                fontSize = intent.getStringExtra("fontSize");
                textBgColor = intent.getStringExtra("textBgColor");
                rollDirection = intent.getStringExtra("rollDir");
                textColor = intent.getStringExtra("textColor");
                playSpeed = intent.getStringExtra("playSpeed");
                speechCount = intent.getStringExtra("speechCount");
                transparent = intent.getStringExtra("transparent");
            } else {
                switchType = intent.getStringExtra("switchType");
                intervalTime = intent.getStringExtra("intervalTime");
                filePaths = intent.getStringArrayListExtra("file");
            }

        }
    }
    /**
     * Draws each device's serial number and name with a check icon reflecting the shared
     * selectedPositions list.
     */
    private class DeviceListAdapter extends BaseAdapter {
        private List<DeviceBean> devices;
        private ArrayList<Integer> selectedPositions;

        public DeviceListAdapter(List<DeviceBean> deviceList,
                                 ArrayList<Integer> selectedPositions) {
            this.devices = deviceList;
            this.selectedPositions = selectedPositions;
        }

        public DeviceBean getItemAt(int position) {
            return devices.get(position);
        }

        @Override
        public int getCount() {
            // Returns 0 when no list has been supplied.
            return devices == null ? 0 : devices.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; click handling uses the position, not a server id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceViewHolder holder;
            if (convertView == null) {
                // Rows are inflated only when there is no recycled view; the holder caches the
                // three child views so recycled rows skip findViewById.
                convertView = inflater.inflate(
                        R.layout.adapter_publishdevice,
                        null);
                holder = new DeviceViewHolder();
                holder.deviceNoView = (TextView) convertView
                        .findViewById(R.id.tv_deivceNo_publishDevice);
                holder.deviceNameView = (TextView) convertView
                        .findViewById(R.id.tv_deivceName_publishDevice);
                holder.selectedIcon = (ImageView) convertView
                        .findViewById(R.id.iv_isSelected_publishDevice);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }
            DeviceBean device = devices.get(position);
            holder.deviceNoView.setText(device.getDeviceNo());
            holder.deviceNameView.setText(device.getDeviceName());
            // Reset to unselected first, because a recycled row may still show another device's
            // check mark; it is switched to selected only when selectedPositions holds this
            // position.
            holder.selectedIcon.setImageResource(R.mipmap.un_pictures_selected);
            for (int i = 0; i < selectedPositions.size(); i++) {
                if (selectedPositions.contains(position)) {
                    holder.selectedIcon
                            .setImageResource(R.mipmap.pictures_selected);
                }
            }
            return convertView;
        }

        /**
         * Cached child views stored in each row's tag.
         */
        private class DeviceViewHolder {
            TextView deviceNoView, deviceNameView;
            ImageView selectedIcon;
        }
    }
}
