/*
 * Validates the registration form on the UI thread, then runs each network call on a new
 * background thread and reports the outcome to mHandler as a message code. Two flows share this
 * path: getCheckCode asks the server to send a code to the entered mobile number, and register
 * submits the number, account, password and code. The worker stores the parsed JSON reply in
 * dataParser before sending its message, and the handler reads that field on the main thread to
 * choose a toast. A reply whose code is "0" counts as success, and a successful registration
 * closes the screen.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.business.impl.UserImpl;

import org.json.JSONObject;

/**
 * 注册: a mobile number, an account, a password and the check code sent to that number.
 */
public class RegisterActivity extends Activity {

	private EditText editLoginName, editUserAccount, editPassword, editConfirmPassword, editCheckCode;
	/**
	 * Holds the last parsed server reply; a worker thread sets it just before sending its message,
	 * and mHandler then reads it.
	 */
	private JSONObject dataParser;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_register);
		findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editLoginName = (EditText) findViewById(R.id.editLoginName);
		editUserAccount = (EditText) findViewById(R.id.editLUserAccount);
		editPassword = (EditText) findViewById(R.id.editPassword);
		editConfirmPassword = (EditText) findViewById(R.id.editConfirmPassword);
		editCheckCode = (EditText) findViewById(R.id.editCheckCode);
		findViewById(R.id.btnCheckCode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCheckCode();
			}
		});
		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	/**
	 * Message codes: -1 no network; 1/2 the registration, 101/102 the check-code request, each as
	 * reply or null reply.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case Util.NETWORK_ERROR:
					XRNetwork.showNetworkError(RegisterActivity.this);
					break;
				case Util.OPERATION_SUCCESS:
					// Only code "0" means the server accepted the request; any other code shows
					// the server's own msg text instead.
					if (dataParser.getString("code").equals("0")) {
						Toast.makeText(RegisterActivity.this, R.string.msg_register_success, Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(RegisterActivity.this, dataParser.getString("msg"), Toast.LENGTH_SHORT).show();
					}
					break;
				case Util.OPERATION_FAILURE:
					Toast.makeText(RegisterActivity.this, R.string.msg_register_fail, Toast.LENGTH_SHORT).show();
					break;
				case Util.CHECKCODE_SENDING_SUCCESS:
					if (dataParser.getString("code").equals("0")) {
						Toast.makeText(RegisterActivity.this, R.string.msg_checkcode_sending_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RegisterActivity.this, dataParser.getString("msg"), Toast.LENGTH_SHORT).show();
					}
					break;
				case Util.CHECKCODE_SENDING_FAILURE:
					Toast.makeText(RegisterActivity.this, R.string.msg_checkcode_sending_fail, Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	public void getCheckCode() {
		// The code is sent to this number, so the number is checked before any dialog or thread
		// starts.
		if (!Util.isMobileNO(editLoginName.getText().toString())) {
			Toast.makeText(this, R.string.msg_mobile_invalid, Toast.LENGTH_LONG).show();
			return;
		}
		// The indeterminate dialog stays up until the worker thread dismisses it after posting its
		// message.
		final ProgressDialog dialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.msg_checkcode_fetching), true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// obtainMessage ties the message to mHandler, so sendToTarget delivers it on the
				// thread that created the handler.
				final Message msg = mHandler.obtainMessage();
				if (!XRNetwork.isNetworkConnected(RegisterActivity.this)) {
					msg.what = Util.NETWORK_ERROR;
				} else {
					// The reply, or null when the request failed, is stored before the message is
					// sent, so the handler can read it.
					dataParser = UserImpl.getMobileCheckCode(editLoginName.getText().toString().trim(), "1");
					msg.what = dataParser == null ? Util.CHECKCODE_SENDING_FAILURE : Util.CHECKCODE_SENDING_SUCCESS;
				}
				msg.sendToTarget();
				dialog.dismiss();
			}
		}).start();
	}

	public void register() {
		// Checks run in form order and return at the first failure, so only one toast is shown.
		String password = editPassword.getText().toString();
		if (!Util.isMobileNO(editLoginName.getText().toString())) {
			Toast.makeText(this, R.string.msg_mobile_invalid, Toast.LENGTH_LONG).show();
			return;
		}
		// The empty case is checked first so it gets its own message before Util.isAccount checks
		// the format.
		if (editUserAccount.getText().toString().equals("")) {
			Toast.makeText(this, R.string.msg_username_invalid, Toast.LENGTH_LONG).show();
			return;
		}
		if (!Util.isAccount(editUserAccount.getText().toString())) {
			Toast.makeText(this, R.string.msg_username_invalidformat, Toast.LENGTH_LONG).show();
			return;
		}
		if (password.equals("")) {
			Toast.makeText(this, R.string.msg_password_invalid, Toast.LENGTH_LONG).show();
			return;
		}
		// Length is counted after trimming: "  abc12  " counts as 5 characters and is rejected,
		// even though the raw text has 9.
		if (password.trim().length() < 6 || password.trim().length() > 20) {
			Toast.makeText(this, R.string.msg_password_invalidformat, Toast.LENGTH_LONG).show();
			return;
		}
		// Compared without trimming, so a trailing space in only one of the two fields makes them
		// differ.
		if (!password.equals(editConfirmPassword.getText().toString())) {
			Toast.makeText(this, R.string.msg_confirmpassword_invalid, Toast.LENGTH_LONG).show();
			return;
		}
		if (editCheckCode.getText().toString().equals("")) {
			Toast.makeText(this, R.string.msg_checkcode_invalid, Toast.LENGTH_LONG).show();
			return;
		}
		final ProgressDialog dialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.msg_registering), true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Message msg = mHandler.obtainMessage();
				if (!XRNetwork.isNetworkConnected(RegisterActivity.this)) {
					msg.what = Util.NETWORK_ERROR;
				} else {
					// The fields are read again on the worker and trimmed, so the password sent is
					// the trimmed value whose length was checked.
					dataParser = UserImpl.register(editLoginName.getText().toString().trim(),
							editUserAccount.getText().toString().trim(),
							editPassword.getText().toString().trim(),
							editCheckCode.getText().toString().trim());
					// A null reply is reported as a failure, without a server message.
					msg.what = dataParser == null ? Util.OPERATION_FAILURE : Util.OPERATION_SUCCESS;
				}
				msg.sendToTarget();
				dialog.dismiss();
			}
		}).start();
	}
}
