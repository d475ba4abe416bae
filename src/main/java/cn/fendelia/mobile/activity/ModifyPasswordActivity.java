/*
 * Password-change form that checks the old password is present, the new one is present and 6 to 20
 * characters long, and the confirmation matches. It then calls UserImpl.modifyPassword on a worker
 * thread. The worker reports to mHandler with NETWORK_ERROR, with OPERATION_FAILURE for a null
 * response, or with OPERATION_SUCCESS, and leaves the response in the dataParser field for the
 * handler to read. The screen stays open after every outcome, and toasts report the result.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.business.impl.UserImpl;

import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class ModifyPasswordActivity extends Activity {

	private EditText editOldPassword;
	private EditText editNewPassword;
	private EditText editConfirmPassword;
	private Button btnSave;
	// 修改密码
	private JSONObject dataParser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_modifypassword);

		// 注册返回按钮事件
		findViewById(R.id.llBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ModifyPasswordActivity.this.finish();
					}
				});

		try {
			// 旧密码
			editOldPassword = (EditText) findViewById(R.id.editOldPassword);
			// 新密码
			editNewPassword = (EditText) findViewById(R.id.editNewPassword);
			// 再次确认密码
			editConfirmPassword = (EditText) findViewById(R.id.editConfirmPassword);

			// 保存
			btnSave = (Button) findViewById(R.id.btnSave);
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					modifyPassword();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 用户修改密码
	public void modifyPassword() {
		// The old password is only checked for being non-empty here; whether it is correct is
		// decided by the response.
		if (editOldPassword.getText().toString() == null
				|| editOldPassword.getText().toString().equals("")) {
			Toast.makeText(
					ModifyPasswordActivity.this,
					R.string.msg_currentpassword_invalid,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (editNewPassword.getText().toString() == null
				|| editNewPassword.getText().toString().equals("")) {
			Toast.makeText(
					ModifyPasswordActivity.this,
					R.string.msg_password_invalid,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Measured on the trimmed text, as the request sends it trimmed.
		if (editNewPassword.getText().toString().trim().length() < 6
				|| editNewPassword.getText().toString().trim().length() > 20) {
			Toast.makeText(
					ModifyPasswordActivity.this,
					R.string.msg_password_invalidformat,
					Toast.LENGTH_LONG).show();
			return;
		}
		// The comparison is exact on the raw text, so "abc123 " and "abc123" do not match, even
		// though both would pass the trimmed length check.
		if (!editNewPassword.getText().toString()
				.equals(editConfirmPassword.getText().toString())) {
			Toast.makeText(
					ModifyPasswordActivity.this,
					R.string.msg_confirmpassword_invalid,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Shown on the main thread and dismissed by the worker once its message is sent.
		final ProgressDialog dialog = ProgressDialog.show(
				ModifyPasswordActivity.this, "", getResources()
						.getString(R.string.msg_updating), true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Message msg = mHandler
						.obtainMessage();
				// When disconnected, no request is made.
				if (!XRNetwork.isNetworkConnected(ModifyPasswordActivity.this)) {
					msg.what = Util.NETWORK_ERROR;
					msg.sendToTarget();
				} else {
					// Both passwords are sent trimmed; a null return is reported as a failure.
					dataParser = UserImpl
							.modifyPassword(editOldPassword
									.getText().toString().trim(),
									editNewPassword
											.getText().toString().trim());
					if (dataParser == null) {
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

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case Util.OPERATION_SUCCESS:
					String status = dataParser.getString("code");
					String responseMsg = dataParser.getString("msg");
					// A code of "0" means success; any other code shows the response's own "msg"
					// text.
					if (status.equals("0")) {
						Toast.makeText(
								ModifyPasswordActivity.this,
								R.string.msg_modifypassword_sucess,
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(ModifyPasswordActivity.this,
								responseMsg, Toast.LENGTH_SHORT).show();
					}

					return;
				case Util.OPERATION_FAILURE:
					Toast.makeText(
							ModifyPasswordActivity.this,
							R.string.msg_modifypassword_fail,
							Toast.LENGTH_SHORT).show();
					return;
				case Util.NETWORK_ERROR:
					XRNetwork
							.showNetworkError(ModifyPasswordActivity.this);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only for unhandled codes, or after an exception such as a missing JSON key.
			super.handleMessage(msg);
		}
	};

}
