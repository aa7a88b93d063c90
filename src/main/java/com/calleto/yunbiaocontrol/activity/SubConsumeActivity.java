/*
 * Consumption record screen. When its views are set up, it posts the access token and page 1 to
 * the server and lists the returned trade records. onSuccess parses each record into a
 * SubConsumeBean, builds a new SubConsumeAdapter over the list and attaches it to the ListView.
 * The empty layout is hidden before parsing and shown again when the status is not 1, the list is
 * empty or parsing fails. The back button just finishes the activity.
 */
package com.calleto.yunbiaocontrol.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.adapter.SubConsumeAdapter;
import com.calleto.yunbiaocontrol.bean.SubConsumeBean;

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
 * @description 消费记录界面
 */
@ContentView(R.layout.activity_subconsume)
public class SubConsumeActivity extends BaseActivity {

    /**
     * 消费记录列表
     */
    @ViewInject(R.id.lv_subConsume)
    private ListView consumeListView;

    /**
     * 空页面布局
     */
    @ViewInject(R.id.rl_no_consume)
    private RelativeLayout emptyView;

    /**
     * 适配器
     */
    SubConsumeAdapter adapter;

    /**
     * Records from the latest load; replaced, not appended to, on each successful response.
     */
    List<SubConsumeBean> consumeList;

    /**
     * 加载消费记录列表
     */
    private void loadConsumeRecords() {
        RequestParams params = new RequestParams("https://www.panel.example/api/user/sunConsume.html");
        params.addParameter("accessToken", "" + getAccessToken());
        // Only the first page is requested; nothing here asks for later pages.
        params.addParameter("pageNow", "1");//默认加载第一页，所以为1
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Hidden first, so only the three failure paths below bring it back.
                    emptyView.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        //后台返回消费记录数据
                        consumeList = new ArrayList<>();
                        // Each entry must carry all six fields. A missing one throws JSONException
                        // before the adapter is set, which drops the whole list and shows the
                        // empty layout.
                        JSONArray jsonArray = jsonObject.getJSONArray("tradeInfoList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemRecord = jsonArray.getJSONObject(i);
                            SubConsumeBean consumeBean = new SubConsumeBean();
                            consumeBean.setUserName(itemRecord.getString("userName"));
                            consumeBean.setCost(itemRecord.getDouble("cost"));
                            consumeBean.setConsumptionType(itemRecord.getInt("consumptionType"));
                            consumeBean.setPayTime(itemRecord.getString("payTime"));
                            consumeBean.setExpireDate(itemRecord.getInt("expireDate"));
                            consumeBean.setSerialNumber(itemRecord.getString("serialNumber"));
                            consumeList.add(consumeBean);
                        }
                        // A new adapter is built on every load instead of updating an existing
                        // one.
                        adapter = new SubConsumeAdapter(SubConsumeActivity.this, consumeList);
                        consumeListView.setAdapter(adapter);
                        if (consumeList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A connection error only shows a message; the empty layout is left as it was.
                showMessage("MyConsumeActivity", "连接失败！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }


    @Override
    protected void initViews() {
        // Records load once, when the views are set up, so returning to this screen does not
        // refresh them.
        loadConsumeRecords();
    }

    @Event(R.id.iv_return_subConsume)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return_subConsume://返回
                finish();
                break;
        }
    }
}
