/*
 * Lists the user's signage devices, filtered by a status code and a menu group, and lets each row
 * open device screens or call clear actions on the server. Every list, count and menu comes from
 * an xUtils HTTP GET whose JSON callback rebuilds the matching field and widget. Two fields carry
 * the current selection between the filter popup, the refresh icon, the lifecycle callbacks and
 * the network event handler: statusFilter, which is the status code, and selectedMenuIndex, which
 * is the menu position. onCreate registers the fragment with EventBus and onDestroy unregisters
 * it. onStart reloads the list each time the fragment starts.
 */
package com.calleto.yunbiaocontrol.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.AlterDeviceActivity;
import com.calleto.yunbiaocontrol.activity.DeviceInfoActivity;
import com.calleto.yunbiaocontrol.activity.DeviceRenewActivity;
import com.calleto.yunbiaocontrol.activity.HandSetActivity;
import com.calleto.yunbiaocontrol.activity.SelectLayoutActivity;
import com.calleto.yunbiaocontrol.activity.SwitchSettingActivity;
import com.calleto.yunbiaocontrol.BaseFragment;
import com.calleto.yunbiaocontrol.app.NetworkEvent;
import com.calleto.yunbiaocontrol.bean.DeviceBean;
import com.calleto.yunbiaocontrol.bean.DeviceItemBean;
import com.calleto.yunbiaocontrol.bean.LayoutBean;

import de.greenrobot.event.EventBus;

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

@ContentView(R.layout.fragment_devicemanage)
public class DeviceManageFragment extends BaseFragment {

    @ViewInject(R.id.lv_deviceList)
    private ListView deviceListView;
    @ViewInject(R.id.layout_header)
    private RelativeLayout headerLayout;
    @ViewInject(R.id.view_transparent)
    private View transparentView;
    @ViewInject(R.id.view_transparent_no_device)
    private View transparentNoDeviceView;
    @ViewInject(R.id.rl_no_device)
    private RelativeLayout noDeviceLayout;
    /**
     * Only one of these three header counters is visible at a time. onStart, the network event
     * handler and the popup tabs each pick it from statusFilter.
     */
    @ViewInject(R.id.tv_device_online_num)
    private TextView onlineNumText;
    @ViewInject(R.id.tv_device_offline_num)
    private TextView offlineNumText;
    @ViewInject(R.id.tv_device_noActive_num)
    private TextView noActiveNumText;

    /**
     * Filled by loadMenu each time the popup opens, and null until the first menu response
     * arrives. selectedMenuIndex indexes into it, and DeviceMenuAdapter shares the same list
     * instance.
     */
    List<DeviceItemBean> menuItems;

    /**
     * These point at the views of the most recently opened popup, because showFilterPopup inflates
     * a new menu each time.
     */
    private TextView onlineTab;
    private TextView offlineTab;
    private TextView noActiveTab;
    /**
     * Set in initFragmentViews. Both adapters inflate their rows through it, so rows cannot be
     * built before that method has run.
     */
    private LayoutInflater inflater;

    /**
     * Replaced by each successful list response. DeviceListAdapter reads this field directly
     * instead of holding its own copy.
     */
    private List<DeviceBean> devices;
    private List<LayoutBean> layouts;

    /**
     * Holds "1", "2" or "3" and is sent as searchDeviceType. An empty value means no filter has
     * been chosen, and onStart turns that into "1".
     */
    String statusFilter = "";
    /**
     * Stays true until the filter icon is clicked. After that, onStart keeps the user's chosen
     * statusFilter instead of reading the "type" argument again.
     */
    private boolean useArguments = true;
    /**
     * Position in menuItems of the chosen menu. It highlights the grid cell and supplies the
     * menuId when a status tab is clicked.
     */
    private int selectedMenuIndex = 0;

    //显示过滤菜单
    private void showFilterPopup() {
        //设备菜单
        final View deviceMenu = LayoutInflater.from(getActivity()).inflate(R.layout.pop_devicelist, null);
        // These must be assigned before loadStatistics("0") is issued, because that request's
        // callback writes its counts into these fields.
        onlineTab = (TextView) deviceMenu.findViewById(R.id.tv_device_onLine);
        offlineTab = (TextView) deviceMenu.findViewById(R.id.tv_device_offLine);
        noActiveTab = (TextView) deviceMenu.findViewById(R.id.tv_device_noActive);

        //加载设备统计
        loadStatistics("0");

        //菜单网格
        final GridView gridView = (GridView) deviceMenu.findViewById(R.id.gridview_item);

        //加载设备菜单列表
        loadMenu(gridView);

        // The popup is focusable, spans the full width and is as tall as its content. Its fully
        // transparent background drawable adds nothing visible around the menu.
        final PopupWindow popupWindow = new PopupWindow(deviceMenu,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        //显示透明遮罩
        transparentView.setVisibility(View.VISIBLE);
        transparentNoDeviceView.setVisibility(View.VISIBLE);

        //标签根据条件改变
        onlineTab.setSelected(false);
        offlineTab.setSelected(false);
        noActiveTab.setSelected(false);
        switch (statusFilter) {
            case "1":
                onlineTab.setSelected(true);
                break;
            case "2":
                offlineTab.setSelected(true);
                break;
            case "3":
                noActiveTab.setSelected(true);
                break;
            default:
                onlineTab.setSelected(true);
                break;
        }


        // The click is ignored, and the popup stays open, while menuItems is null or empty. The
        // highlight comes from selectedMenuIndex, not from the beans' selected flags.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (menuItems != null && menuItems.size() != 0) {
                    for (DeviceItemBean item : menuItems) {
                        item.setSelected(false);
                    }
                    selectedMenuIndex = position;
                    // This passes menuId first and the filter second, the reverse of the argument
                    // order of loadDevices.
                    loadDevicesByMenu("" + menuItems.get(position).getId(), statusFilter);
                    popupWindow.dismiss();
                }
            }
        });

        // The tab keeps the current menu only while selectedMenuIndex is still inside menuItems.
        // For example, with 3 menu items and an index of 5 left from a larger list, it loads menu
        // "0" and resets the index to 0. The same fallback applies while the menu response has not
        // arrived yet.
        onlineTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusFilter = "1";
                if (menuItems != null && menuItems.size() > selectedMenuIndex) {
                    loadDevices("1", "" + menuItems.get(selectedMenuIndex).getId());
                } else {
                    loadDevices("1", "0");
                    selectedMenuIndex = 0;
                }
                // Only the header counter that matches the new filter stays visible.
                onlineNumText.setVisibility(View.VISIBLE);
                offlineNumText.setVisibility(View.GONE);
                noActiveNumText.setVisibility(View.GONE);
                popupWindow.dismiss();
            }
        });
        // Same as the online tab, but with the filter "2" and the offline counter.
        offlineTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusFilter = "2";
                if (menuItems != null && menuItems.size() > selectedMenuIndex) {
                    loadDevices("2", "" + menuItems.get(selectedMenuIndex).getId());
                } else {
                    loadDevices("2", "0");
                    selectedMenuIndex = 0;
                }
                onlineNumText.setVisibility(View.GONE);
                offlineNumText.setVisibility(View.VISIBLE);
                noActiveNumText.setVisibility(View.GONE);
                popupWindow.dismiss();
            }
        });
        noActiveTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusFilter = "3";
                if (menuItems != null && menuItems.size() > selectedMenuIndex) {
                    loadDevices("3", "" + menuItems.get(selectedMenuIndex).getId());
                } else {
                    loadDevices("3", "0");
                    selectedMenuIndex = 0;
                }
                onlineNumText.setVisibility(View.GONE);
                offlineNumText.setVisibility(View.GONE);
                noActiveNumText.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });


        //关闭时，取消透明遮罩
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                transparentView.setVisibility(View.GONE);
                transparentNoDeviceView.setVisibility(View.GONE);
            }
        });

        //菜单显示位置，头布局底下
        popupWindow.showAsDropDown(headerLayout);
    }

    //加载设备菜单列表
    private void loadMenu(final GridView gridView) {
        // Only the access token is sent. Because of the string concatenation, a null token goes
        // out as the text "null".
        RequestParams params = new RequestParams("https://www.signage.example/api/devicemenu/list.html");
        params.addQueryStringParameter("accessToken", "" + getAccessToken());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Only status "1" counts as success, and any other status shows a toast. If a
                    // key is missing, the JSONException is only printed and the grid gets no
                    // adapter.
                    if (status.equals("1")) {
                        JSONArray array = jsonObject.getJSONArray("menuList");
                        // A fresh list and a fresh adapter are built for every response. The
                        // adapter holds this same list, so grid positions and menuItems indexes
                        // always match.
                        menuItems = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            DeviceItemBean deviceItem = new DeviceItemBean();
                            deviceItem.setId(object.getInt("id"));
                            deviceItem.setMenuName(object.getString("menuName"));
                            deviceItem.setDeviceCount(object.getString("deviceCount"));
                            menuItems.add(deviceItem);
                        }
                        gridView.setAdapter(new DeviceMenuAdapter(menuItems));
                    } else {
                        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Errors and cancellations are silent here. The grid of that popup simply stays empty.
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

    //设置设备状态图标
    private void setStatusIcon(String status, ImageView iconStatus) {
        // The status passed in is the filter the list was requested with, stored by setType, not a
        // value read from each device's JSON. An unknown code shows the online icon.
        switch (status) {
            case "1":
                iconStatus.setImageResource(R.mipmap.device_online);
                break;
            case "2":
                iconStatus.setImageResource(R.mipmap.device_offline);
                break;
            case "3":
                iconStatus.setImageResource(R.mipmap.device_noactive);
                break;
            default:
                iconStatus.setImageResource(R.mipmap.device_online);
                break;
        }
    }

    //加载设备
    private void loadDevices(final String searchDeviceType, String menuId) {
        // Only the first page is requested. The menuId is the id of the selected menu, "0" as a
        // fallback, or an empty string when called from refresh, onStart or the network handler.
        RequestParams params = new RequestParams("https://www.signage.example/api/device/list.html");
        params.addQueryStringParameter("accessToken", "" + getAccessToken());
        params.addQueryStringParameter("searchDeviceType", searchDeviceType);
        params.addQueryStringParameter("menuId", menuId);
        params.addQueryStringParameter("pageNow", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The empty-state view is hidden first. It is shown again only for an empty
                    // list or a non-"1" status. A parse failure leaves it hidden.
                    noDeviceLayout.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray deviceList = jsonObject.getJSONArray("deviceList");
                        devices = new ArrayList<>();
                        for (int i = 0; i < deviceList.length(); i++) {
                            JSONObject jsonDevice = deviceList.getJSONObject(i);
                            DeviceBean device = new DeviceBean();
                            device.setDeviceNo(jsonDevice.getString("serialNumber"));
                            device.setSerialNumber(jsonDevice.getString("deviceNo"));
                            device.setDeviceName(jsonDevice.getString("deviceName"));
                            device.setExpireDate(jsonDevice.getString("expireDate"));
                            device.setDeviceType(jsonDevice.getString("deviceType"));
                            device.setId(jsonDevice.getString("id"));
                            device.setVolume(jsonDevice.getString("volume"));
                            // Each device is tagged with the requested filter. This tag later
                            // drives both the status icon and whether the row's controls are
                            // enabled.
                            device.setType(searchDeviceType);
                            device.setRenewalControl(jsonDevice.getString("renewalControl"));
                            device.setLayoutControl(jsonDevice.getString("layoutControl"));
                            devices.add(device);
                        }
                        // A new adapter is set for every response instead of notifying the old
                        // one. The expanded state lives on the DeviceBean objects, which are
                        // recreated here, so it does not carry over a reload.
                        DeviceListAdapter adapter = new DeviceListAdapter();
                        deviceListView.setAdapter(adapter);
                        if (devices.size() == 0) {
                            noDeviceLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noDeviceLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request leaves the previous list and empty-state view as they were.
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //加载设备统计信息
    private void loadStatistics(final String type) {
        // The type argument picks where the counts are written: "0" writes to the popup tabs and
        // "1" to the header counters. Any other value parses the response but writes nothing.
        RequestParams params = new RequestParams("https://www.signage.example/api/device/statusstatistics.html");
        params.addQueryStringParameter("accessToken", "" + getAccessToken());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        layouts = new ArrayList<>();
                        JSONObject object = jsonObject.getJSONObject("statisc");
                        String online = object.getString("online");
                        String offline = object.getString("offline");
                        String noActive = object.getString("noactive");
                        //"0"刷新过滤菜单标签上的统计，"1"刷新列表头部的统计
                        if (type.equals("0")) {
                            // Each count is written as its value followed by a closing
                            // parenthesis.
                            onlineTab.setText("" + online + ")");
                            offlineTab.setText("" + offline + ")");
                            noActiveTab.setText("" + noActive + ")");
                        } else if (type.equals("1")) {
                            onlineNumText.setText("" + online + ")");
                            offlineNumText.setText("" + offline + ")");
                            noActiveNumText.setText("" + noActive + ")");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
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
     * Type codes "0", "1" and "10" share the first icon, and codes "2" to "7" each have their own.
     * Any other code leaves the image view as it was.
     */
    private void setTypeIcon(String deviceType, ImageView iconType) {
        switch (deviceType) {
            case "0":
                iconType.setImageResource(R.mipmap.device_type1);
                break;
            case "1":
                iconType.setImageResource(R.mipmap.device_type1);
                break;
            case "2":
                iconType.setImageResource(R.mipmap.device_type2);
                break;
            case "3":
                iconType.setImageResource(R.mipmap.device_type3);
                break;
            case "4":
                iconType.setImageResource(R.mipmap.device_type4);
                break;
            case "5":
                iconType.setImageResource(R.mipmap.device_type5);
                break;
            case "6":
                iconType.setImageResource(R.mipmap.device_type6);
                break;
            case "7":
                iconType.setImageResource(R.mipmap.device_type7);
                break;
            case "10":
                iconType.setImageResource(R.mipmap.device_type1);
                break;
        }
    }

    //加载设备数据
    private void loadDevicesByMenu(String menuId, final String searchDeviceType) {
        // Builds the same request and parses the response the same way as loadDevices. Only the
        // parameter order differs, with menuId first, so swapping the arguments would send the
        // menu id as the filter.
        RequestParams params = new RequestParams("https://www.signage.example/api/device/list.html");
        params.addQueryStringParameter("accessToken", "" + getAccessToken());
        params.addQueryStringParameter("menuId", menuId);
        params.addQueryStringParameter("searchDeviceType", searchDeviceType);
        params.addQueryStringParameter("pageNow", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    noDeviceLayout.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray deviceList = jsonObject.getJSONArray("deviceList");
                        devices = new ArrayList<>();
                        for (int i = 0; i < deviceList.length(); i++) {
                            JSONObject jsonDevice = deviceList.getJSONObject(i);
                            DeviceBean device = new DeviceBean();
                            device.setDeviceNo(jsonDevice.getString("serialNumber"));
                            device.setSerialNumber(jsonDevice.getString("deviceNo"));
                            device.setDeviceName(jsonDevice.getString("deviceName"));
                            device.setExpireDate(jsonDevice.getString("expireDate"));
                            device.setDeviceType(jsonDevice.getString("deviceType"));
                            device.setVolume(jsonDevice.getString("volume"));
                            device.setId(jsonDevice.getString("id"));
                            device.setType(searchDeviceType);
                            device.setRenewalControl(jsonDevice.getString("renewalControl"));
                            device.setLayoutControl(jsonDevice.getString("layoutControl"));
                            devices.add(device);
                        }
                        DeviceListAdapter adapter = new DeviceListAdapter();
                        deviceListView.setAdapter(adapter);
                        if (devices.size() == 0) {
                            noDeviceLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noDeviceLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void clearSubtitle(String deviceStr) {
        // Sends the device's id, not its number, as deviceIdStr. The device list is not reloaded
        // afterwards.
        RequestParams params = new RequestParams("https://www.signage.example/api/fastpublish/clearscrolltext.html");
        params.addQueryStringParameter("accessToken", "" + getAccessToken());
        params.addQueryStringParameter("deviceIdStr", deviceStr + "");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        Toast.makeText(getActivity(), "字幕清除成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void clearLayout(String deviceStr) {
        // Works like clearSubtitle but calls the layout-clearing endpoint. It also passes the
        // device id and reports the result only through a toast.
        RequestParams params = new RequestParams("https://www.signage.example/api/fastpublish/clearlayout.html");
        params.addQueryStringParameter("accessToken", "" + getAccessToken());
        params.addQueryStringParameter("deviceIdStr", deviceStr + "");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        Toast.makeText(getActivity(), "布局清除成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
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
     * xUtils binds both icons to this private method by their ids.
     */
    @Event({R.id.iv_filter, R.id.iv_refresh})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_filter:
                // Cleared before the popup opens, so later onStart calls keep whatever filter the
                // user picks in the popup.
                useArguments = false;
                showFilterPopup();
                break;
            case R.id.iv_refresh:
                // Refresh reloads with the current filter and an empty menuId, not the id of the
                // selected menu.
                loadDevices(statusFilter, "");
                break;
            default:
                break;
        }
    }

    /**
     * A grid cell shows the menu name with its device count in parentheses; for example, name A
     * with count 4 gives "A(4)". Every getView inflates a new cell without reusing convertView, so
     * the highlight is always rebuilt from selectedMenuIndex.
     */
    public class DeviceMenuAdapter extends BaseAdapter {

        private List<DeviceItemBean> items;

        public DeviceMenuAdapter(List<DeviceItemBean> items) {
            this.items = items;
        }

        public DeviceItemBean getDeviceItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getDeviceItem(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as item ids, because the grid click handler uses the position to
            // index menuItems.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.adapter_pop_deviceitem, null);
            TextView name = (TextView) view.findViewById(R.id.tv_device_item);
            DeviceItemBean item = items.get(position);
            name.setText(item.getMenuName() + "(" + item.getDeviceCount() + ")");
            if (position == selectedMenuIndex) {
                name.setSelected(true);
            }

            return view;
        }
    }

    /**
     * Reads the fragment's devices field on every call. getCount returns 0 while that field is
     * null.
     */
    private class DeviceListAdapter extends BaseAdapter {
        public DeviceBean getDevice(int position) {
            return devices.get(position);
        }

        @Override
        public int getCount() {
            return devices == null ? 0 : devices.size();
        }

        @Override
        public Object getItem(int position) {
            return getDevice(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row view is inflated once and its child views are looked up once. They are kept
            // in a holder stored as the view's tag and reused when the ListView recycles the row.
            DeviceViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_devicemanager, null);
                holder = new DeviceViewHolder();
                holder.iconStatus = (ImageView) convertView.findViewById(R.id.iv_deviceStatus);
                holder.iconType = (ImageView) convertView.findViewById(R.id.iv_deviceType);
                holder.deviceNoText = (TextView) convertView.findViewById(R.id.tv_deviceNo);
                holder.deviceNameText = (TextView) convertView.findViewById(R.id.tv_deviceName);
                holder.expireDateText = (TextView) convertView.findViewById(R.id.tv_expireDate);
                holder.renewButton = (TextView) convertView.findViewById(R.id.tv_renew);
                holder.handsetText = (TextView) convertView.findViewById(R.id.tv_handset);
                holder.showControlIcon = (ImageView) convertView.findViewById(R.id.iv_toShowControl);
                holder.controlLayout = (LinearLayout) convertView.findViewById(R.id.layout_control);
                holder.detailButton = (Button) convertView.findViewById(R.id.btn_device_detail);
                holder.editButton = (Button) convertView.findViewById(R.id.btn_device_edit);
                holder.publishButton = (Button) convertView.findViewById(R.id.btn_device_publish);
                holder.restartButton = (Button) convertView.findViewById(R.id.btn_device_restart);
                holder.deleteTitleButton = (Button) convertView.findViewById(R.id.btn_device_deleteTitle);
                holder.deleteLayoutButton = (Button) convertView.findViewById(R.id.btn_device_deleteLayout);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }

            // Everything below is rebound on every call, because a recycled convertView still
            // carries the text, icons, colours and listeners of whatever row it showed before.
            final DeviceBean deviceBean = devices.get(position);
            holder.deviceNoText.setText(deviceBean.getDeviceNo());
            holder.deviceNameText.setText(deviceBean.getDeviceName());
            String expireDate = deviceBean.getExpireDate();
            // Only the first ten characters of the expiry date are shown. An empty date skips this
            // line and leaves the field's current text.
            if (expireDate.length() != 0) {
                holder.expireDateText.setText(expireDate.substring(0, 10));
            }

            //设置设备类型图标
            setTypeIcon(deviceBean.getDeviceType(), holder.iconType);

            //设置设备状态图标
            setStatusIcon(deviceBean.getType(), holder.iconStatus);

            //根据状态显示或隐藏操作栏
            boolean showControl = deviceBean.isShowControl();
            // The expanded state is read from the bean rather than the view, so it follows the
            // device when rows are recycled during scrolling.
            if (showControl) {
                holder.showControlIcon.setImageResource(R.mipmap.device_hide);
                holder.controlLayout.setVisibility(View.VISIBLE);
            } else {
                holder.showControlIcon.setImageResource(R.mipmap.device_show);
                holder.controlLayout.setVisibility(View.GONE);
            }


            //续费
            holder.renewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Renewal opens only when renewalControl is "1". Otherwise a no-permission
                    // toast is shown.
                    if (deviceBean.getRenewalControl().equals("1")) {
                        Intent intent = new Intent(getActivity(), DeviceRenewActivity.class);
                        intent.putExtra("number", deviceBean.getSerialNumber());
                        intent.putExtra("id", deviceBean.getId());
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), R.string.user_no_power, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The action buttons are enabled only for devices listed under filter "1" whose
            // layoutControl is also "1". The colour literals are opaque ARGB values for the active
            // state.
            final String layoutControl = deviceBean.getLayoutControl();
            if (deviceBean.getType().equals("1") && layoutControl.equals("1")) {
                holder.handsetText.setTextColor(0xFF2A8BE8);
                holder.publishButton.setTextColor(0xFF333333);
                holder.restartButton.setTextColor(0xFF333333);
                holder.editButton.setTextColor(0xFF333333);
                holder.deleteTitleButton.setTextColor(0xFF333333);
                holder.deleteLayoutButton.setTextColor(0xFF333333);
                holder.handsetText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handset screen receives the device number, the volume and the serial
                        // number under three separate keys.
                        Intent intent = new Intent(getActivity(), HandSetActivity.class);
                        intent.putExtra("number", deviceBean.getDeviceNo());
                        intent.putExtra("volume", deviceBean.getVolume());
                        intent.putExtra("SerialNumber", deviceBean.getSerialNumber());
                        startActivity(intent);
                    }
                });
                //布局
                holder.publishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SelectLayoutActivity.class);
                        // Publish passes the device id under the key "number". Edit, restart and
                        // detail pass the device number under that same key, so each target
                        // activity reads a different value from it.
                        intent.putExtra("number", deviceBean.getId());
                        startActivity(intent);
                    }
                });
                //修改
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), AlterDeviceActivity.class);
                        intent.putExtra("number", deviceBean.getDeviceNo());
                        startActivity(intent);
                    }
                });
                //开关机
                holder.restartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SwitchSettingActivity.class);
                        intent.putExtra("number", deviceBean.getDeviceNo());
                        startActivity(intent);
                    }
                });

                //删除字幕
                holder.deleteTitleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both clear actions pass the device id and report their result only
                        // through a toast.
                        clearSubtitle(deviceBean.getId());
                    }
                });

                //删除布局
                holder.deleteLayoutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearLayout(deviceBean.getId());
                    }
                });
            } else {
                //不可操作时置灰
                holder.handsetText.setOnClickListener(null);
                holder.publishButton.setOnClickListener(null);
                holder.restartButton.setOnClickListener(null);
                holder.editButton.setOnClickListener(null);
                holder.deleteTitleButton.setOnClickListener(null);
                holder.deleteLayoutButton.setOnClickListener(null);
                holder.handsetText.setTextColor(getResources().getColor(R.color.anheise));
                holder.publishButton.setTextColor(getResources().getColor(R.color.anheise));
                holder.restartButton.setTextColor(getResources().getColor(R.color.anheise));
                holder.editButton.setTextColor(getResources().getColor(R.color.anheise));
                holder.deleteTitleButton.setTextColor(getResources().getColor(R.color.anheise));
                holder.deleteLayoutButton.setTextColor(getResources().getColor(R.color.anheise));
            }
            //详情
            holder.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
                    intent.putExtra("number", deviceBean.getDeviceNo());
                    startActivity(intent);
                }
            });

            //显示、隐藏切换布局
            holder.showControlIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceBean.isShowControl()) {
                        deviceBean.setShowControl(false);
                    } else {
                        deviceBean.setShowControl(true);
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the child views of one row so getView avoids repeated findViewById calls on recycled
     * rows.
     */
    private class DeviceViewHolder {
        ImageView iconStatus;
        ImageView iconType;
        TextView deviceNoText;
        TextView deviceNameText;
        TextView expireDateText;
        //设备一些属性
        TextView renewButton;
        TextView handsetText;

        //操作栏展开开关
        ImageView showControlIcon;
        LinearLayout controlLayout;

        //详情及一些操作
        Button detailButton;
        Button editButton;
        Button publishButton;
        Button restartButton;
        Button deleteTitleButton;
        Button deleteLayoutButton;
    }

    /**
     * Sets up the inflater that both adapters depend on, then fills the header counters by passing
     * "1" to loadStatistics.
     */
    @Override
    protected void initFragmentViews() {
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadStatistics("1");
    }

    /**
     * The registration is paired with the unregister call in onDestroy, so the bus stops
     * delivering events once the fragment is destroyed.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on every start, so returning to the fragment always reloads the list with an empty
     * menuId.
     */
    @Override
    public void onStart() {
        super.onStart();
        //优先按传入的类型加载设备
        if (getArguments() != null && useArguments) {
            statusFilter = getArguments().getString("type");
            loadDevices(statusFilter, "");
        } else {
            //否则按当前过滤条件加载设备
            statusFilter = TextUtils.isEmpty(statusFilter) ? "1" : statusFilter;
            loadDevices(statusFilter, "");
        }

        // This switch has no default case, so a filter value outside "1" to "3" leaves the
        // counters' visibility unchanged.
        switch (statusFilter) {
            case "1":
                onlineNumText.setVisibility(View.VISIBLE);
                offlineNumText.setVisibility(View.GONE);
                noActiveNumText.setVisibility(View.GONE);
                break;
            case "2":
                onlineNumText.setVisibility(View.GONE);
                offlineNumText.setVisibility(View.VISIBLE);
                noActiveNumText.setVisibility(View.GONE);
                break;
            case "3":
                onlineNumText.setVisibility(View.GONE);
                offlineNumText.setVisibility(View.GONE);
                noActiveNumText.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * EventBus delivers this on the main thread, based on the method name. Only status "0"
     * triggers a reload. Unlike onStart, this handler ignores useArguments, so a "type" argument
     * overrides the user's popup choice whenever arguments exist. Without arguments, it always
     * resets the filter to "1".
     */
    public void onEventMainThread(NetworkEvent event) {
        if (event.getStatus().equals("0")) {
            if (getArguments() != null) {
                statusFilter = getArguments().getString("type");
                loadDevices(statusFilter, "");
            } else {
                loadDevices("1", "");
                statusFilter = "1";
            }
            switch (statusFilter) {
                case "1":
                    onlineNumText.setVisibility(View.VISIBLE);
                    offlineNumText.setVisibility(View.GONE);
                    noActiveNumText.setVisibility(View.GONE);
                    break;
                case "2":
                    onlineNumText.setVisibility(View.GONE);
                    offlineNumText.setVisibility(View.VISIBLE);
                    noActiveNumText.setVisibility(View.GONE);
                    break;
                case "3":
                    onlineNumText.setVisibility(View.GONE);
                    offlineNumText.setVisibility(View.GONE);
                    noActiveNumText.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Unregisters from EventBus so the bus no longer holds this fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
