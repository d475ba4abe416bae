/*
 * Shows the static xr_weixin layout; its only behaviour is a back row that closes the screen.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.fendelia.mobile.R;

/**
 * 官方微信
 */
public class FendeLiaWeiXinActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_weixin);
		findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish returns to the activity that started this one.
				finish();
			}
		});
	}
}
