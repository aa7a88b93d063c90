/*
 * Sends the text typed in the feedback box to a remote endpoint as a POST with the user's access
 * token, and reports the outcome in a toast. The submit click runs submitFeedback, which trims the
 * text and sends nothing when no text is left. Otherwise the xUtils callback parses the JSON reply
 * and closes the screen only when its status field equals "1".
 */
package com.calleto.yunbiaocontrol.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {

    @ViewInject(R.id.et_content_feedback)
    private EditText contentEditText;

    /**
     * 提交反馈
     */
    private void submitFeedback() {
        RequestParams params = new RequestParams("https://www.feedback-api.example/api/advice/addadvice.html");
        params.addParameter("accessToken", "" + getAccessToken());
        // Trimmed first, so input made only of spaces or line breaks counts as empty and no
        // request goes out.
        String content = contentEditText.getText().toString().trim();
        //内容不可为空
        if (TextUtils.isEmpty(content)) {
            showMessage("FeedbackActivity", "意见内容不能为空");
        } else {
            params.addParameter("content", content);
            // The callback runs after the request completes; the activity stays open on every
            // outcome except a success status.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply that is not JSON, or that lacks status, throws JSONException and
                        // lands in the catch, giving the same failure toast as any status other
                        // than "1".
                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            Toast.makeText(FeedbackActivity.this, "提交成功！感谢您的支持！", Toast.LENGTH_SHORT).show();
                           finish();
                        } else {
                            Toast.makeText(FeedbackActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(FeedbackActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(FeedbackActivity.this, "连接失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    @Event({R.id.iv_return_feedback, R.id.tv_submit_feedback})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return_feedback:
                //返回
                finish();
                break;
            case R.id.tv_submit_feedback:
                submitFeedback();
                break;
        }
    }

    @Override
    protected void initViews() {
    }

}
