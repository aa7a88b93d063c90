/*
 * Lists the user's consumption records. initViews calls loadConsumeRecords once, which POSTs the
 * access token and page number 1. Each entry of tradeInfoList is mapped by hand into a ConsumeBean
 * and shown through ConsumeAdapter. The empty-state layout is hidden at the start of each response
 * and shown again when the server reports failure or returns no records.
 */
package com.calleto.yunbiaocontrol.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.adapter.ConsumeAdapter;
import com.calleto.yunbiaocontrol.bean.ConsumeBean;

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

//我的消费
@ContentView(R.layout.activity_myconsume)
public class MyConsumeActivity extends BaseActivity{

    @ViewInject(R.id.lv_myConsume)
    private ListView consumeListView;//消费记录列表
    ConsumeAdapter consumeAdapter;//消费记录适配器
    List<ConsumeBean> consumeList;//消费记录List
    @ViewInject(R.id.rl_no_consume)
    private RelativeLayout emptyView;//无消费记录提示

    /**
     * 加载消费记录
     */
    private void loadConsumeRecords(){
        RequestParams recordParam = new RequestParams("https://www.media-panel.example/api/user/consumptionrecords.html");
        recordParam.addParameter("accessToken",""+getAccessToken());
        // Only the first page is requested; nothing here loads later pages.
        recordParam.addParameter("pageNow", "1");
        x.http().post(recordParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Hidden before parsing; if parsing then throws a JSONException, the empty
                    // view stays hidden and no adapter is set.
                    emptyView.setVisibility(View.GONE);
                    JSONObject consumeObject = new JSONObject(result);
                    if (consumeObject.getString("status").equals("1")) {
                        consumeList = new ArrayList<ConsumeBean>();
                        JSONArray infoArray = consumeObject.getJSONArray("tradeInfoList");
                        // Each field is read with a typed getter, so a missing or wrongly typed
                        // field in any record throws and aborts the whole list, not just that
                        // entry.
                        for(int i = 0; i < infoArray.length(); i++) {
                            JSONObject recordObject = infoArray.getJSONObject(i);
                            ConsumeBean consumeBean = new ConsumeBean();
                            consumeBean.setCost(recordObject.getDouble("cost"));
                            consumeBean.setConsumptionType(recordObject.getInt("consumptionType"));
                            consumeBean.setPayTime(recordObject.getString("payTime"));
                            // expireDate is read as an int, unlike payTime, which is read as a
                            // string.
                            consumeBean.setExpireDate(recordObject.getInt("expireDate"));
                            consumeBean.setSerialNumber(recordObject.getString("serialNumber"));
                            consumeList.add(consumeBean);
                        }
                        consumeAdapter = new ConsumeAdapter(MyConsumeActivity.this, consumeList);
                        consumeListView.setAdapter(consumeAdapter);
                        // An empty array still gets an empty adapter set before the empty view is
                        // shown.
                        if (consumeList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are reported through BaseActivity's showMessage with this class name as
                // the tag.
                showMessage("MyConsumeActivity", "连接失败！");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void initViews() {
        loadConsumeRecords();
    }

    //点击事件监听
    @Event({R.id.iv_return_myConsume})
    private void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_return_myConsume:
                this.finish();
                break;
        }
    }
}
