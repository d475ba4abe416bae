/*
 * Shows an error screen whose retry button re-sends the PendingIntent passed under the "source"
 * extra and then closes the screen. Returning false for the back key skips the superclass handling
 * of that key.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.fendelia.mobile.R;

/**
 * @Description: 错误窗口
 */
public class ErrorActivity extends Activity implements View.OnClickListener
{
	private static String tag = ErrorActivity.class.getName(); // 调试标记

	private PendingIntent pi = null;

	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		// 显示错误界面
		setContentView(R.layout.activity_error_screen);

		// 设置按钮的监听
		Button bt_retry = (Button) findViewById(R.id.bt_retry);
		bt_retry.setOnClickListener(this);

		// getExtras must not be null here, so the launching intent needs at least one extra.
		pi = (PendingIntent) getIntent().getExtras().getParcelable("source");
	}

	public void onClick(View v)
	{
		if (pi != null)
		{
			try
			{
				// Only a successful send closes the screen; a canceled PendingIntent leaves it
				// open.
				pi.send();
				finish();
			}
			catch (PendingIntent.CanceledException e)
			{
				// do nothing
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;

		return super.onKeyDown(keyCode, event);
	}
}
