/*
 * Lets the user pick target devices for a layout and passes them on to RunTimeActivity. onCreate
 * sets the layout, findViews binds the views and reads layoutId from the Intent, and initListeners
 * starts the device-list request and wires the buttons. Row taps toggle entries in
 * selectedPositions and selectedDeviceIds; the adapter draws check marks from the first. The next
 * button joins the selected ids into a comma-separated string and starts RunTimeActivity with it
 * and the layoutId.
 */
package com.calleto.yunbiaocontrol.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.bean.DeviceBean;
import com.calleto.yunbiaocontrol.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PublishLayoutActivity extends BaseActivity {
    private ImageView backButton;
    private ListView deviceListView;
    private TextView nextButton;
    private LayoutInflater inflater;
    private List<DeviceBean> deviceList;
    private ImageView noDeviceImage;
    private LayoutDeviceListAdapter adapter;
    /**
     * The same list is given to the adapter, so toggles appear after notifyDataSetChanged.
     */
    ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * Parallel to selectedPositions in tap order; this order is the order of ids in the "devices"
     * extra.
     */
    ArrayList<String> selectedDeviceIds = new ArrayList();
    /**
     * Read from the Intent in findViews and forwarded unchanged to RunTimeActivity.
     */
    private String layoutId;

    /**
     * findViews must run before initListeners, which uses the bound buttons and the inflater.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_layout);
        findViews();
        initListeners();
    }
    /**
     * Besides binding views, it sets the inflater the adapter needs and reads layoutId from the
     * Intent.
     */
    private void findViews() {
        inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        backButton = (ImageView) findViewById(R.id.iv_return_publishLayout);
        deviceListView = (ListView) findViewById(R.id.lv_deviceList_publishLayout);
        nextButton = (TextView) findViewById(R.id.tv_next_publishLayout);
        noDeviceImage = (ImageView) findViewById(R.id.iv_publishLay_noDev);
        Intent intent = getIntent();
        layoutId = intent.getStringExtra("layoutId");
    }

    /**
     * Starts the asynchronous device load before wiring the buttons; the list fills in when the
     * reply arrives.
     */
    private void initListeners() {
        loadDevices();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving on needs at least one device; otherwise only a toast is shown.
                if (selectedDeviceIds.size() == 0) {
                    Toast.makeText(context, "设备不能为空，请选择设备", Toast.LENGTH_SHORT).show();
                } else {
                    String deviceIdStr = "";
                    for (int i = 0; i < selectedDeviceIds.size(); i++) {
                        deviceIdStr += "," + selectedDeviceIds.get(i);
                    }
                    // With ids "12" and "34" the loop builds ",12,34", and dropping the first
                    // character gives "12,34"; the size check above ensures a leading comma is
                    // present.
                    deviceIdStr = deviceIdStr.substring(1);
                    Intent intent = new Intent();
                    // This activity stays on the back stack, so returning from RunTimeActivity
                    // keeps the current selection.
                    intent.setClass(PublishLayoutActivity.this, RunTimeActivity.class);
                    intent.putExtra("layoutId", layoutId);
                    intent.putExtra("devices", deviceIdStr);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 加载设备列表
     */
    private void loadDevices() {
        // Requests page 1 of devices with searchDeviceType "1"; the token is read from SpUtil
        // under "accesstoken", with "" when none is stored.
        RequestParams params = new RequestParams("https://www.signage.example/api/device/list.html");
        params.addQueryStringParameter("accessToken",
                "" + SpUtil.getValue(context, "accesstoken", ""));
        params.addQueryStringParameter("searchDeviceType",
                "1");
        params.addQueryStringParameter("pageNow", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Hidden first, then shown again below for an empty filtered list or a non-"1"
                    // status.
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
                            // Only devices with layoutControl "1" are listed, so row positions
                            // index this filtered list.
                            if (jsonObject.getString("layoutControl").equals("1")) {
                                deviceBean = new DeviceBean();
                                deviceBean.setDeviceNo(jsonObject.getString("serialNumber"));
                                deviceBean.setDeviceName(jsonObject.getString("deviceName"));
                                deviceBean.setId(jsonObject.getString("id"));
                                deviceList.add(deviceBean);
                            }
                        }
                        // A new adapter is created on each successful load, sharing the
                        // selectedPositions list.
                        adapter = new LayoutDeviceListAdapter(deviceList, selectedPositions);
                        deviceListView.setAdapter(adapter);
                        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                if (selectedPositions.contains(position)) {
                                    // The loop finds the index holding this position, since
                                    // ArrayList.remove(int) removes by index; with [1, 3], tapping
                                    // row 3 removes index 1.
                                    for (int i = 0; i < selectedPositions.size(); i++) {
                                        if (position == selectedPositions.get(i)) {
                                            selectedPositions.remove(i);
                                            // Removes the first id string equal to this device's
                                            // id.
                                            selectedDeviceIds.remove(deviceList.get(position).getId());
                                        }
                                    }
                                } else {
                                    selectedPositions.add(position);
                                    selectedDeviceIds.add(deviceList.get(position).getId());
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                        if (deviceList.size() == 0) {
                            noDeviceImage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noDeviceImage.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failed or cancelled requests are not reported; the list stays without an adapter.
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

    /**
     * All setup is done in onCreate, so this BaseActivity hook is left empty.
     */
    @Override
    protected void initViews() {

    }

    /**
     * Shows the same row layout as the device picker used for direct publishing, with a check icon
     * driven by the shared selection list.
     */
    private class LayoutDeviceListAdapter extends BaseAdapter {
        private List<DeviceBean> devices;
        private ArrayList<Integer> selectedPositions;

        public LayoutDeviceListAdapter(List<DeviceBean> deviceList, ArrayList<Integer> selectedPositions) {
            this.devices = deviceList;
            this.selectedPositions = selectedPositions;
        }

        public DeviceBean getItemAt(int position) {
            return devices.get(position);
        }

        @Override
        public int getCount() {
            return devices == null ? 0 : devices.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutDeviceViewHolder holder;
            if (convertView == null) {
                // Rows are inflated only when none is recycled; the holder keeps the looked-up
                // child views in the row's tag.
                convertView = inflater.inflate(R.layout.adapter_publishdevice, null);
                holder = new LayoutDeviceViewHolder();
                holder.deviceNoView = (TextView) convertView.findViewById(R.id.tv_deivceNo_publishDevice);
                holder.deviceNameView = (TextView) convertView.findViewById(R.id.tv_deivceName_publishDevice);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_isSelected_publishDevice);
                convertView.setTag(holder);
            } else {
                holder = (LayoutDeviceViewHolder) convertView.getTag();
            }
            DeviceBean device = devices.get(position);
            holder.deviceNoView.setText(device.getDeviceNo());
            holder.deviceNameView.setText(device.getDeviceName());
            // Reset first so a recycled row does not keep a previous check mark; it is set to
            // selected when selectedPositions contains this position.
            holder.selectedIcon.setImageResource(R.mipmap.un_pictures_selected);
            for (int i = 0; i < selectedPositions.size(); i++) {
                if (selectedPositions.contains(position)) {
                    holder.selectedIcon.setImageResource(R.mipmap.pictures_selected);
                }
            }
            return convertView;
        }

        private class LayoutDeviceViewHolder {
            TextView deviceNoView, deviceNameView;
            ImageView selectedIcon;
        }
    }
}
