/*
 * Lets the user choose an optional start and end date and a daily start and end time, then sends a
 * publish request for the layout id and device string that arrived as intent extras. Date and time
 * pickers opened from runClick write formatted strings into fields and onto the matching views.
 * The OK handler parses those strings, checks three differences in turn, and calls publish only
 * when none is negative. A reply with status "1" opens a dialog whose only way forward is a button
 * that starts HomeActivity.
 */
package com.calleto.yunbiaocontrol.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.util.SpUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RunTimeActivity extends BaseActivity {

	private ImageView returnView;
	private TextView okView;
	private TextView monthStartView;
	private TextView monthEndView;
	private TextView timeStartView;
	private TextView timeEndView;

	/**
	 * Dates are "yyyy-MM-dd" strings, where empty means not chosen, and times are "HH:mm" strings;
	 * publish sends all four exactly as stored.
	 */
	private String startDate;
	private String endDate;
	private String startTime;
	private String endTime;
	/**
	 * The OK handler fills these three: end time minus start time, start date minus today at
	 * midnight, and end date minus start date. A negative value in any of them blocks publishing.
	 */
	private long runDurationMs;
	private long startDateDelayMs;
	private long endDateSpanMs;
	private String layoutId;
	private String devices;
	private String runRule;

	@Override
	protected void initViews() {
	}

	private void findViews() {
		returnView = (ImageView) findViewById(R.id.iv_runTime_return);
		okView = (TextView) findViewById(R.id.tv_runTime_ok);
		monthStartView = (TextView) findViewById(R.id.tv_date_month_start);
		monthEndView = (TextView) findViewById(R.id.tv_date_month_end);
		timeStartView = (TextView) findViewById(R.id.tv_date_time_start);
		timeEndView = (TextView) findViewById(R.id.tv_date_time_end);
		Intent intent = getIntent();
		// SelectLayoutActivity supplies these two extras; either is null if it is missing from the
		// intent.
		layoutId = intent.getStringExtra("layoutId");
		devices = intent.getStringExtra("devices");
	}

	private void initListeners() {
		startDate = "";
		endDate = "";
		// Both times default to 00:00, so an untouched pair gives a duration of 0, which passes
		// the check; runRule stays "1" and is sent as run_rule.
		startTime = "00:00";
		endTime = "00:00";
		endDateSpanMs = 0;
		startDateDelayMs = 0;
		runRule = "1";
		returnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date curTimeStart = simpleTimeFormat.parse(startTime);
					Date curTimeEnd = simpleTimeFormat.parse(endTime);
					// Both times parse onto the same day, so only the time of day counts: 08:00 to
					// 17:30 gives 34,200,000 ms, while 18:00 to 08:00 is negative and shows the
					// first toast.
					runDurationMs = curTimeEnd.getTime() - curTimeStart.getTime();
					if (!TextUtils.isEmpty(startDate)) {
						// Formatting the current time and parsing it back drops the hours, giving
						// today's midnight; picking today therefore yields a delay of 0, which is
						// allowed.
						Date curDate = simpleDateFormat.parse(simpleDateFormat.format(new Date(System.currentTimeMillis())));
						Date startRunDate = simpleDateFormat.parse(startDate);
						startDateDelayMs = startRunDate.getTime() - curDate.getTime();
						// The end date is compared only when a start date exists; with no start
						// date, both deltas keep their earlier values.
						if (!TextUtils.isEmpty(endDate)) {
							Date endRunDate = simpleDateFormat.parse(endDate);
							endDateSpanMs = endRunDate.getTime() - startRunDate.getTime();
						}
					}
					// The checks run in order, so only the first failing one shows its toast.
					if (runDurationMs < 0) {
						Toast.makeText(RunTimeActivity.this, "关闭时间不能小于运行时间",
								Toast.LENGTH_LONG).show();
					} else if (startDateDelayMs < 0) {
						Toast.makeText(RunTimeActivity.this, "开始日期不能小于当前日期",
								Toast.LENGTH_LONG).show();
					} else if (endDateSpanMs < 0) {
						Toast.makeText(RunTimeActivity.this, "停止日期不能小于开始日期",
								Toast.LENGTH_LONG).show();
					} else {
						publish();
					}
				} catch (ParseException e) {
					// A parse failure is only logged and the user sees no message.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends every choice as GET query parameters; dates that were not chosen go out as empty
	 * strings and weekDayStr is always empty.
	 */
	private void publish() {
		String url = "https://www.signage-cloud.example/api/layout/publish.html";
		RequestParams params = new RequestParams(url);
		// The access token is read from SpUtil under "accesstoken", with "" as the default.
		params.addQueryStringParameter("accessToken", "" + SpUtil.getValue(this, "accesstoken", ""));
		params.addQueryStringParameter("layoutId", layoutId);
		params.addQueryStringParameter("devices", devices);
		params.addQueryStringParameter("runSDateStr", startDate);
		params.addQueryStringParameter("runEDateStr", endDate);
		params.addQueryStringParameter("runStart", startTime);
		params.addQueryStringParameter("runEnd", endTime);
		params.addQueryStringParameter("run_rule", runRule);
		params.addQueryStringParameter("weekDayStr", "");
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					// Only status "1" counts as success; a body without "status" throws a
					// JSONException, which is only logged. The empty onError also means network
					// failures show nothing.
					if (status.equals("1")) {
						showPublishSuccessDialog();
					} else {
						Toast.makeText(RunTimeActivity.this, "发送失败，请重新发送",
								Toast.LENGTH_SHORT).show();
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

	private void showPublishSuccessDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		View dialogView = View.inflate(context, R.layout.dialog_publish_ok, null);
		Button button = (Button) dialogView.findViewById(R.id.btn_runtime_ok);
		dialogBuilder.setView(dialogView);
		// The dialog can't be cancelled, so its button, which starts HomeActivity, is the only way
		// out of it.
		dialogBuilder.setCancelable(false);
		dialogBuilder.show();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RunTimeActivity.this, HomeActivity.class));
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_run_time);

		// findViews must run first, because initListeners attaches listeners to the views it
		// finds.
		findViews();
		initListeners();
	}

	/**
	 * Dispatches on the clicked view's id: the date pickers open on today's date, and the time
	 * pickers open at 08:00 in 24-hour mode.
	 */
	public void runClick(View view) {
		Calendar calendar = Calendar.getInstance();
		switch (view.getId()) {
			case R.id.tv_date_month_start:
				final DatePickerDialog datePickerStartDialog = new DatePickerDialog(RunTimeActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfyear, int dayOfMonth) {
						// DatePicker months start at zero, hence the +1; with %02d padding, month
						// index 2 and day 5 become "-03-05".
						startDate = "" + String.format("%02d", year) + "-"
								+ String.format("%02d", monthOfyear + 1) + "-"
								+ String.format("%02d", dayOfMonth);
						monthStartView.setText(startDate);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				datePickerStartDialog.show();
				break;
			case R.id.tv_date_month_end:
				final DatePickerDialog datePickerEndDialog = new DatePickerDialog(RunTimeActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfyear, int dayOfMonth) {
						endDate = "" + String.format("%02d", year) + "-"
								+ String.format("%02d", monthOfyear + 1) + "-"
								+ String.format("%02d", dayOfMonth);
						monthEndView.setText(endDate);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				datePickerEndDialog.show();
				break;
			case R.id.tv_date_time_start:
				TimePickerDialog timePickerStartDialog = new TimePickerDialog(RunTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Zero padding keeps the "HH:mm" form that the OK handler parses; hour 9
						// and minute 5 become "09:05".
						startTime = "" + String.format("%02d", hourOfDay) + ":"
								+ String.format("%02d", minute);
						timeStartView.setText(startTime);
					}
				}, 8, 0, true);
				timePickerStartDialog.show();
				break;
			case R.id.tv_date_time_end:
				TimePickerDialog timePickerEndDialog = new TimePickerDialog(RunTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						endTime = "" + String.format("%02d", hourOfDay) + ":"
								+ String.format("%02d", minute);
						timeEndView.setText(endTime);
					}
				}, 8, 0, true);
				timePickerEndDialog.show();
				break;
			default:
				break;
		}
	}
}
