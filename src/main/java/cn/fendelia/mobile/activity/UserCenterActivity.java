/*
 * Shows the user-center menu as a list whose rows come from UserImpl.getCenterList and are drawn
 * by UserCenterAdapter, with a back row that closes the screen.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.business.impl.UserImpl;
import cn.fendelia.mobile.listadapter.UserCenterAdapter;

/**
 * 个人中心
 */
public class UserCenterActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_usercenter);
		findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView lv = (ListView) findViewById(R.id.lv);
		// The rows are fetched once, in onCreate on the UI thread.
		lv.setAdapter(new UserCenterAdapter(this, UserImpl.getCenterList()));
	}
}
