/*
 * Shows three app rows, and a tap opens that app's address from Util in whatever installed app
 * handles an ACTION_VIEW intent for it.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.Util;

/**
 * 更多精彩应用: each app opens its download address.
 */
public class MoreAppsActivity extends Activity implements View.OnClickListener {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_more_apps);
		findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.llMagazine).setOnClickListener(this);
		findViewById(R.id.llSecret).setOnClickListener(this);
		findViewById(R.id.llTest).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String url;
		switch (v.getId()) {
		case R.id.llMagazine:
			url = Util.app_magazine_url;
			break;
		case R.id.llSecret:
			url = Util.app_secret_url;
			break;
		// Only llTest reaches this branch among the registered views, so it maps to the test app's
		// address.
		default:
			url = Util.app_test_url;
		}
		// Throws ActivityNotFoundException if no installed app can view the URL.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
