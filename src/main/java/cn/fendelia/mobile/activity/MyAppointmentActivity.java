/*
 * Shows a loading layout, fetches the user's appointments on a worker thread with
 * UserImpl.getOwnAppointment, and hands the result to fetchAppointment on the UI thread.
 * fetchAppointment swaps in the list layout and fills it through MyAppointmentAdapter. A null or
 * empty result leaves the list empty and shows either the network error or a not-found toast,
 * depending on connectivity.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.business.impl.UserImpl;
import cn.fendelia.mobile.listadapter.MyAppointmentAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的预约
 * 
 */
public class MyAppointmentActivity extends Activity {

	private static String tag = MyAppointmentActivity.class.getName();
	// 查询类型
	public String queryType = "consultant";
	// 预约列表
	private ArrayList<JSONObject> newAppointments = new ArrayList<JSONObject>();
	// 适配器
	private MyAppointmentAdapter adapter_new;

	/**
	 * 获取预约列表
	 */
	public void fetchAppointment(ArrayList<JSONObject> appointments) {
		// The layout is set before the empty check, so the back button works even when no list is
		// shown.
		setContentView(R.layout.xr_myappointment);
		// 注册返回按钮事件
		findViewById(R.id.llBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyAppointmentActivity.this.finish();
					}
				});
		// 获取列表出错
		if (appointments == null || appointments.size() == 0) {
			// Null and empty results are treated alike; the connectivity check only chooses which
			// message the user sees.
			if (!XRNetwork.isNetworkConnected(MyAppointmentActivity.this))
				XRNetwork.showNetworkError(MyAppointmentActivity.this);
			else
				Toast.makeText(
						MyAppointmentActivity.this,
						R.string.msg_appointment_notfound,
						Toast.LENGTH_SHORT).show();
			return;
		}
		// Appends to newAppointments, which starts empty; the method runs once per onCreate.
		for (int i = 0; i < appointments.size(); i++) {
			JSONObject jsonObject = appointments.get(i);
			newAppointments.add(jsonObject);
		}
		ListView lv_new = (ListView) findViewById(R.id.lv);

		adapter_new = new MyAppointmentAdapter(MyAppointmentActivity.this,
				newAppointments);
		lv_new.setAdapter(adapter_new);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading_screen);

		// The list is fetched off the main thread; the loading layout shows until it is handed back.
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<JSONObject> appointments = UserImpl.getOwnAppointment();
				runOnUiThread(new Runnable() {
					public void run() {
						fetchAppointment(appointments);
					}
				});
			}
		}).start();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes this screen directly.
		finish();
	}
	
	
}
