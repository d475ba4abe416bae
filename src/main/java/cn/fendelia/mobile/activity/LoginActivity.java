/*
 * Login form that checks the user name and password locally, then runs XRNetwork.login on a worker
 * thread and reports the outcome to mHandler on the main thread as a message code. The JSON
 * response passes between the two threads through the dataParser field: the worker writes it
 * before sending the message, and the handler reads it. When the returned code is "0", the trimmed
 * user name is saved under "username" in the "LOGIN" preferences, which onCreate reads back to
 * prefill the field. The "login_src" extra then decides which screen comes next.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import cn.fendelia.mobile.business.api.domain.Consultant;

import org.json.JSONObject;

/**
 * 登入
 * 
 */
public class LoginActivity extends Activity {
	private EditText editLoginName;
	private EditText editPassword;
	private Button btnRegister;
	private Button btnRetrieve;
	private Button btnSave;

	// 用户登入
	private JSONObject dataParser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_logine);

		// 注册返回按钮事件
		findViewById(R.id.llBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginActivity.this.finish();
					}
				});
		
		// A failure while looking up or wiring the views is only printed, and the screen stays
		// open.
		try {
			// 登录名称
			editLoginName = (EditText) findViewById(R.id.editLoginName);
			// 密码
			editPassword = (EditText) findViewById(R.id.editPassword);
			// 注册
			btnRegister = (Button) findViewById(R.id.btnRegister);
			btnRegister.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LoginActivity.this,
							RegisterActivity.class);
					startActivity(intent);
				}
			});
			// 找回密码
			btnRetrieve = (Button) findViewById(R.id.btnRetrieve);
			btnRetrieve.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LoginActivity.this,
							RetrievePasswordActivity.class);
					startActivity(intent);
				}
			});
			// 保存
			btnSave = (Button) findViewById(R.id.btnSave);
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					login();
				}

			});
			
			// Prefills the name from the last successful login; the "" default leaves the field
			// blank on first use.
			SharedPreferences loginPreferences = getSharedPreferences("LOGIN",
					Activity.MODE_PRIVATE);
			String username=loginPreferences.getString("username", "");
			editLoginName.setText(username);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 用户登入
	public void login() {
		// An empty name stops here with a toast, and no request is made.
		if (editLoginName.getText().toString() == null
				|| editLoginName.getText().toString().equals("")) {
			Toast.makeText(LoginActivity.this,
					R.string.msg_loginname_invalid,
					Toast.LENGTH_LONG).show();
			return;
		}
		if (editPassword.getText().toString() == null
				|| editPassword.getText().toString().equals("")) {
			Toast.makeText(
					LoginActivity.this,
					R.string.msg_password_invalid,
					Toast.LENGTH_LONG).show();
			return;
		}
		// Accepts lengths 6 to 20 inclusive: 6 passes, while 5 and 21 are rejected. Length is
		// measured on the untrimmed text, though the request sends the trimmed value.
		if (editPassword.getText().toString().length() < 6
				|| editPassword.getText().toString().length() > 20) {
			Toast.makeText(
					LoginActivity.this,
					R.string.msg_password_invalidformat,
					Toast.LENGTH_LONG).show();
			return;
		}

		// The indeterminate dialog is shown on the main thread and dismissed by the worker after
		// it has sent its message.
		final ProgressDialog dialog = ProgressDialog.show(LoginActivity.this,
				"", getResources().getString(R.string.msg_logining),
				true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// obtainMessage ties the message to mHandler, so sendToTarget delivers it on the
				// handler's main thread.
				final Message msg = mHandler
						.obtainMessage();
				// Connectivity is checked first; when disconnected, no login request is made.
				if (!XRNetwork.isNetworkConnected(LoginActivity.this)) {
					msg.what = Util.NETWORK_ERROR;
					msg.sendToTarget();
				} else {
					dataParser = XRNetwork.login(
							editLoginName.getText().toString().trim(),
							editPassword.getText().toString().trim());
					// Only a null response counts as a failure here. A non-null response can still
					// carry a non-zero code, which the handler shows as the server's message.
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
					// A missing "code" or "msg" key throws, is caught below and printed, and the
					// screen stays open.
					String status = dataParser.getString("code");
					String responseMsg = dataParser.getString("msg");
					if (status.equals("0")) {

						// 保存用户名
						SharedPreferences settings = getSharedPreferences("LOGIN",
								Activity.MODE_PRIVATE);
						SharedPreferences.Editor preferencesEditor = settings.edit();
						preferencesEditor.putString("username", editLoginName.getText().toString()
								.trim());
						preferencesEditor.commit();

						// "main" opens UserCenterActivity, "consult" opens ConsultActivity,
						// "order" opens AppointActivity, and "myquestion" returns RESULT_OK to the
						// caller. Any other value just finishes this screen.
						Intent it = getIntent();
						String login_src = it.getStringExtra("login_src");
						if (login_src.equals("main")) {
							Intent userCenterIntent = new Intent(
									LoginActivity.this,
									UserCenterActivity.class);
							startActivity(userCenterIntent);
							finish();
						} else if (login_src.equals("consult")) {
							// The Consultant is wrapped again under the same keys it arrived with,
							// "fendelia.response" and "response".
							Consultant consultant = (Consultant) it
									.getBundleExtra("fendelia.response").getParcelable(
											"response");

							Bundle data = new Bundle();
							data.putParcelable("response", consultant);

							Intent consultIntent = new Intent(LoginActivity.this,
									ConsultActivity.class);
							consultIntent.putExtra("fendelia.response", data);
							startActivity(consultIntent);
							finish();
						} else if (login_src.equals("order")) {
							Consultant consultant = (Consultant) it
									.getBundleExtra("fendelia.response").getParcelable(
											"response");

							Bundle data = new Bundle();
							data.putParcelable("response", consultant);
							Intent appointIntent = new Intent(LoginActivity.this,
									AppointActivity.class);
							appointIntent.putExtra("fendelia.response",
									data);
							startActivity(appointIntent);
							finish();
						} else {
							if (login_src.equals("myquestion")) {
								Intent i = new Intent(LoginActivity.this,
										QuestionListActivity.class);
								// The intent naming QuestionListActivity is only handed back as
								// result data to the caller; it is not started here.
								LoginActivity.this.setResult(Activity.RESULT_OK, i);
								finish();
							} else
								finish();
						}

					} else {
						Toast.makeText(LoginActivity.this, responseMsg,
								Toast.LENGTH_LONG).show();
					}

					// Each handled case returns early, so super.handleMessage runs only for other
					// codes or after an exception.
					return;
				case Util.OPERATION_FAILURE:
					Toast.makeText(LoginActivity.this,
							R.string.msg_login_fail,
							Toast.LENGTH_LONG).show();
					return;
				case Util.NETWORK_ERROR:
					XRNetwork.showNetworkError(LoginActivity.this);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

}
