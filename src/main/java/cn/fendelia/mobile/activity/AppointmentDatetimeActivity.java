/*
 * Lets the user pick a date and a set of hours for one consultant, then returns them to
 * AppointActivity. Each of the 24 buttons in ll_datetime is tagged with its hour, "0" to "23".
 * Every time the date is set or changed, fetchConsultationDate clears appointHours and loads that
 * date's schedule on a worker thread. mHandler then colours the buttons: gray means not offered,
 * blue available, green selected. Hour clicks switch between blue and green, and the completion
 * row joins the green hours into a comma list for the result. With query "yes" the screen is
 * read-only: there are no hour listeners and no completion row.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.business.impl.UserImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 咨询时间选择
 *
 */
public class AppointmentDatetimeActivity extends Activity implements
		View.OnClickListener {

	/**
	 * One slot per hour of the day; appointHours is indexed by the hour number.
	 */
	private static final int HOURS = 24;

	/**
	 * State codes kept in appointHours; 0, set by the reset in fetchConsultationDate, means the
	 * hour is not offered.
	 */
	private static final int APPOINTMENT_AVAILABLE = 1;

	private static final int APPOINTMENT_SELECTED = 3;

	/**
	 * 日期
	 */
	private DatePicker datePicker;

	private LinearLayout llComplete;

	/**
	 * 咨询师id
	 */
	private String consultantId;

	/**
	 * 选中日期
	 */
	private String consultationDate;

	/**
	 * 时间
	 */
	private String times;


	/**
	 * 时间表
	 */
	private JSONObject consultationList;

	// 是否查询用
	private String query = "";

	/**
	 * Written by mHandler and onClick and read by joinStringArray; all of these run on the main
	 * thread.
	 */
	private int[] appointHours = new int[HOURS];

	// 预约时间查询返回消息
	Handler mHandler = new Handler() {
		// Runs on the main thread after each fetch and applies consultationList to the 24 buttons.
		public void handleMessage(Message msg) {
			try {
				LinearLayout ll_datetime = (LinearLayout) AppointmentDatetimeActivity.this
						.findViewById(R.id.ll_datetime);
				switch (msg.what) {
				case Util.NETWORK_ERROR:
					XRNetwork.showNetworkError(AppointmentDatetimeActivity.this);
					break;
				case Util.OPERATION_SUCCESS:
					// If consultationList lacks an hour key, get throws; the outer catch ends the
					// loop, and the remaining buttons keep their old colour.
					for (int i = 0; i < HOURS; i++) {
						Button btn = (Button) ll_datetime.findViewWithTag(i
								+ "");

						// times is the selection passed in, and it changes only on completion, so
						// those hours show as selected again on any new date where they are free.
						String[] arrTimes = convertStrToArray(times, ",");
						// Only the string value "1" marks an hour as offered; any other value or
						// type takes the gray branch.
						if (consultationList.get(i + "").equals("1")) {
							if (isInStringArray(i + "", arrTimes)) {
								btn.setBackgroundColor(Color.GREEN);
								appointHours[i] = APPOINTMENT_SELECTED;
							} else {

								btn.setBackgroundColor(Color.BLUE);
								appointHours[i] = APPOINTMENT_AVAILABLE;
							}
						} else {
							// The hour's state stays 0 from the reset, so onClick ignores later
							// clicks on it.
							btn.setBackgroundColor(Color.GRAY);
						}
					}
					break;
				case Util.OPERATION_FAILURE:
					// A null schedule greys every hour, and all states stay 0, so nothing can be
					// picked for that date.
					for (int i = 0; i < HOURS; i++) {
						Button btn = (Button) ll_datetime.findViewWithTag(i
								+ "");
						btn.setBackgroundColor(Color.GRAY);
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_appointment_datetime);

		Intent intent = getIntent();
		//咨询师id
		consultantId = intent.getStringExtra("consultantId");
		//选中日期
		consultationDate = intent.getStringExtra("consultationDate");
		//选中时间
		times = intent.getStringExtra("times");

		// 查询区分
		query = intent.getStringExtra("query");

		// Query mode only changes the title; the schedule is still fetched the same way.
		if (query.equals("yes")) {
			TextView titleText = (TextView) findViewById(R.id.txtTitle);
			titleText.setText("空闲时段查询");
		}

		LinearLayout ll_datetime = (LinearLayout) findViewById(R.id.ll_datetime);

		for (int i = 0; i < HOURS; i++) {
			Button btn = (Button) ll_datetime.findViewWithTag(i + "");
			// Without listeners in query mode, hours cannot be toggled.
			if (!query.equals("yes")) {
				btn.setOnClickListener(this);
			}
		}

		datePicker = (DatePicker) findViewById(R.id.dtp);
		llComplete = (LinearLayout) findViewById(R.id.llComplete);

		if (query.equals("yes")) {
			llComplete.setVisibility(View.INVISIBLE);
		}

		// Dates travel as yyyy-MM-dd text; if parsing fails, calendar keeps the current date.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		Calendar calendar = Calendar.getInstance();
		if (consultationDate != null && !consultationDate.equals("")) {
			try {
				Date dateSel = dateFormat.parse(consultationDate);
				calendar.setTime(dateSel);

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		// Calendar months run from 0, so month index 2 is formatted as "03".
		consultationDate = formatConsultationDate(year, (monthOfYear + 1),
				dayOfMonth);

		// The listener is attached in init, which sets the date without firing it; the first fetch
		// comes from the explicit call at the end of onCreate.
		datePicker.init(year, monthOfYear, dayOfMonth,
				new DatePicker.OnDateChangedListener() {

					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The session check applies only in selection mode; query mode always
						// refetches.
						if (!query.equals("yes")) {
							if (XRNetwork.isSessionTimeout()) {
								Toast.makeText(
										AppointmentDatetimeActivity.this,
										R.string.msg_session_timeout,
										Toast.LENGTH_LONG).show();
								Intent intent = new Intent(
										AppointmentDatetimeActivity.this,
										XRMainActivity.class);
								AppointmentDatetimeActivity.this
										.startActivity(intent);
								AppointmentDatetimeActivity.this.finish();
							} else {
								consultationDate = formatConsultationDate(year,
										(monthOfYear + 1), dayOfMonth);
								fetchConsultationDate();
							}
						} else {
							consultationDate = formatConsultationDate(year,
									(monthOfYear + 1), dayOfMonth);
							fetchConsultationDate();
						}
					}
				});

		this.findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				AppointmentDatetimeActivity.this.finish();
			}
		});

		llComplete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (XRNetwork.isSessionTimeout()) {
					Toast.makeText(AppointmentDatetimeActivity.this,
							R.string.msg_session_timeout, Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent(
							AppointmentDatetimeActivity.this,
							XRMainActivity.class);
					AppointmentDatetimeActivity.this.startActivity(intent);
					AppointmentDatetimeActivity.this.finish();
				} else {
					// Builds the result from the green hours alone; with none picked it returns
					// "", which AppointActivity rejects on save.
					times = joinStringArray(appointHours, ",");
					if (times == null)
						times = "";

					Intent intent = new Intent(
							AppointmentDatetimeActivity.this,
							AppointActivity.class);
					intent.putExtra("consultationDate", consultationDate);
					intent.putExtra("times", times);
					// The intent only carries the extras; setResult hands them to the caller's
					// onActivityResult.
					AppointmentDatetimeActivity.this.setResult(RESULT_OK,
							intent);
					AppointmentDatetimeActivity.this.finish();
				}
			}
		});

		fetchConsultationDate();
	}

	public void onClick(View view) {
		try {
			// The button's tag is its hour, which indexes appointHours.
			Integer position = Integer.valueOf(view.getTag().toString());

			Button btn = (Button) view;
			// Toggles only between available and selected; state 0 means not offered and the click
			// is ignored.
			if (appointHours[position] == APPOINTMENT_AVAILABLE) {
				btn.setBackgroundColor(Color.GREEN);
				appointHours[position] = APPOINTMENT_SELECTED;
			} else if (appointHours[position] == APPOINTMENT_SELECTED) {
				btn.setBackgroundColor(Color.BLUE);
				appointHours[position] = APPOINTMENT_AVAILABLE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取得consulationer的预约安排
	 */
	public void fetchConsultationDate() {
		// Clears states left from the previous date before the new schedule arrives, so stale blue
		// or green hours cannot be returned.
		for (int i = 0; i < appointHours.length; i++) {
			appointHours[i] = 0;
		}
		// 等待画面
		final ProgressDialog dialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.msg_waiting), true);

		new Thread(new Runnable() {
			public void run() {
				Message msg = mHandler.obtainMessage();

				if (!XRNetwork.isNetworkConnected(AppointmentDatetimeActivity.this)) {
					msg.what = Util.NETWORK_ERROR;
					msg.sendToTarget();
				} else {
					// consultationList is replaced before the message is sent, so the handler
					// reads the schedule for consultationDate.
					consultationList = UserImpl.getTimesWithConsultorId(
							consultantId, consultationDate);

					if (consultationList == null) {
						msg.what = Util.OPERATION_FAILURE;
						msg.sendToTarget();
					} else {
						msg.what = Util.OPERATION_SUCCESS;
						msg.sendToTarget();
					}
				}
				dialog.dismiss();
			}
		}).start();
	}

	/**
	 * 返回格式化的预约csonsultationDate
	 * 
	 * @return 预约csonsultationDate
	 */
	public String formatConsultationDate(int year, int month, int date) {
		// Zero-pads month and day to two digits, so month 3 and day 7 give "-03-07" after the
		// year.
		StringBuilder selectedDate = new StringBuilder();

		selectedDate = selectedDate.append(year);

		selectedDate.append("-");

		selectedDate = selectedDate.append(month < 10 ? ("0" + month) : month)
				.append("-");
		selectedDate = selectedDate.append(date < 10 ? ("0" + date) : date);

		return selectedDate.toString();
	}

	/**
	 * 返回整数加工后的string--APPOINTMENT_SELECTED
	 */
	public String joinStringArray(int[] intArray, String strSeparator) {
		// Each selected index is prefixed with the separator, so hours 9 and 14 give ",9,14".
		// Deleting the first char gives "9,14", which works because the separator is one char
		// long.
		try {
			StringBuffer strBuf = new StringBuffer();
			boolean findResult = false;
			for (int i = 0; i < intArray.length; i++) {
				if (intArray[i] == APPOINTMENT_SELECTED) {
					strBuf.append(strSeparator).append(i + "");
					findResult = true;
				}
			}
			if (findResult) {
				return strBuf.deleteCharAt(0).toString();
			} else {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Returns null rather than an empty array for empty input; isInStringArray treats null as no
	 * match.
	 */
	public static String[] convertStrToArray(String str, String spl) {
		if (str == null || str.length() == 0) {
			return null;
		}
		return str.split(spl);

	}

	/**
	 * Compares whole strings, so "1" does not match "10".
	 */
	public static boolean isInStringArray(String substring, String[] strArray) {
		if (strArray == null || strArray.length == 0) {
			return false;
		}
		for (int i = 0; i < strArray.length; i++) {
			if (strArray[i].equals(substring)) {
				return true;
			}
		}
		return false;
	}

}
