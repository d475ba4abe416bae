/*
 * Lets a user reset a forgotten password either by mobile number, using an SMS check code plus a
 * new password, or by email address alone. Two radio buttons switch the form between these modes
 * by showing or hiding the check-code and password rows. Each network call runs on a new
 * background thread, stores the server's JSON reply in dataParser and posts a message code to
 * mHandler. mHandler reads dataParser on the main thread and shows a toast. After a check code is
 * sent, CheckCodeWaitingTask counts down on the button and isWaiting blocks further requests until
 * the countdown ends.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.business.impl.UserImpl;

import org.json.JSONObject;

/**
 * 找回密码
 * 
 * Title: RetrievePasswordActivity.java
 */
public class RetrievePasswordActivity extends Activity {
	
	private RadioButton radMobile, radEmail;
	private EditText editLoginName, editCheckCode, editPassword, editConfirmPassword;
	private Button btnSave, btnCheckCode;
	/**
	 * Latest JSON reply, written by whichever background thread finished last and read by mHandler
	 * when its message arrives; a null reply is reported as a failure message instead.
	 */
	private JSONObject dataParser;
	private TextView txtLoginName, txtCheckCode, txtPassword, txtConfirmPassword;
	private ImageView imgDivider0, imgDivider1, imgDivider2;
	
	/**
	 * True from a confirmed check-code send until the countdown task's onPostExecute; while it is
	 * true, taps on btnCheckCode are ignored.
	 */
	boolean isWaiting = false;
	CheckCodeWaitingTask task;
	
	/**
	 * Binds the views and starts in mobile mode: the mobile radio is checked and the login field
	 * takes digits only, matching what radMobile's listener sets. Exceptions during setup are
	 * caught and printed, so listeners after the failing line are not attached.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_retrievepassword);
		findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			txtLoginName = (TextView) findViewById(R.id.txtLoginName);
			txtLoginName.setText("手机号码");
			editLoginName = (EditText) findViewById(R.id.editLoginName);
			editPassword = (EditText) findViewById(R.id.editPassword);
			editConfirmPassword = (EditText) findViewById(R.id.editConfirmPassword);
			txtPassword = (TextView) findViewById(R.id.txtPassword);
			txtConfirmPassword = (TextView) findViewById(R.id.txtConfirmPassword);
			editCheckCode = (EditText) findViewById(R.id.editCheckCode);
			txtCheckCode = (TextView) findViewById(R.id.txtCheckCode);
			radMobile = (RadioButton) findViewById(R.id.radMobile);
			radMobile.setChecked(true);
			editLoginName.setInputType(InputType.TYPE_CLASS_NUMBER);
			radEmail = (RadioButton) findViewById(R.id.radEmail);
			btnSave = (Button) findViewById(R.id.btnSave);
			btnCheckCode = (Button) findViewById(R.id.btnCheckCode);
			imgDivider0 =  (ImageView) findViewById(R.id.imgDivider0);
			imgDivider1 = (ImageView) findViewById(R.id.imgDivider1);
			imgDivider2 = (ImageView) findViewById(R.id.imgDivider2);
			radMobile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editLoginName.setInputType(InputType.TYPE_CLASS_NUMBER);
					txtCheckCode.setVisibility(View.VISIBLE);
					editCheckCode.setVisibility(View.VISIBLE);
					btnCheckCode.setVisibility(View.VISIBLE);
					txtPassword.setVisibility(View.VISIBLE);
					txtConfirmPassword.setVisibility(View.VISIBLE);
					editPassword.setVisibility(View.VISIBLE);
					editConfirmPassword.setVisibility(View.VISIBLE);
					imgDivider0.setVisibility(View.VISIBLE);
					imgDivider1.setVisibility(View.VISIBLE);
					imgDivider2.setVisibility(View.VISIBLE);
					txtLoginName.setText("手机号码");
				}
				
			});
			
			// Email mode needs only the address, so the check-code row, both password rows and the
			// three dividers are hidden with GONE, which also frees their space; radMobile's
			// listener makes every one of them visible again.
			radEmail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editLoginName.setInputType(InputType.TYPE_CLASS_TEXT);
					txtCheckCode.setVisibility(View.GONE);
					editCheckCode.setVisibility(View.GONE);
					btnCheckCode.setVisibility(View.GONE);
					txtPassword.setVisibility(View.GONE);
					txtConfirmPassword.setVisibility(View.GONE);
					editPassword.setVisibility(View.GONE);
					editConfirmPassword.setVisibility(View.GONE);
					imgDivider0.setVisibility(View.GONE);
					imgDivider1.setVisibility(View.GONE);
					imgDivider2.setVisibility(View.GONE);
					txtLoginName.setText("邮箱");
				}
				
			});
			
			btnCheckCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isWaiting) getCheckCode();
				}
			});
			
			btnSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					retrievePassword();
				}
				
			});
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the main thread and turns the codes posted by the worker threads into UI feedback.
	 * For the three success codes the server replied, and its "code" field decides the outcome:
	 * "0" shows the localized success text, and anything else shows the server's own "msg". The
	 * failure codes mean the call returned null. A missing key makes getString throw, which is
	 * caught and printed with no toast shown.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case Util.NETWORK_ERROR: {
						XRNetwork.showNetworkError(RetrievePasswordActivity.this);
						break;
					}
					case Util.OPERATION_SUCCESS: {
						String status = dataParser.getString("code");
						String responseMsg = dataParser.getString("msg");
						if (status.equals("0")) {
							Toast.makeText(RetrievePasswordActivity.this, R.string.msg_password_retrieving_success, 
									Toast.LENGTH_SHORT).show();
						} else {
						 Toast.makeText(RetrievePasswordActivity.this, responseMsg, Toast.LENGTH_SHORT).show();
						}
						break;
					}
					
					case Util.OPERATION_FAILURE: {
						Toast.makeText(RetrievePasswordActivity.this, R.string.msg_password_retrieving_fail, 
								Toast.LENGTH_SHORT).show();
						break;
					}
					case Util.CHECKCODE_SENDING_SUCCESS: {
						String status = dataParser.getString("code");
						String responseMsg = dataParser.getString("msg");
						if (status.equals("0")) {
							// The countdown starts only when the server confirms the send with
							// code "0"; a rejected request leaves the button usable at once.
							isWaiting = true;
							task = new CheckCodeWaitingTask(); 
							task.execute("");
							Toast.makeText(RetrievePasswordActivity.this, R.string.msg_checkcode_sending_success, 
									Toast.LENGTH_SHORT).show();
						} else {
						 Toast.makeText(RetrievePasswordActivity.this, responseMsg, Toast.LENGTH_SHORT).show();
						}
						break;
					}
					
					case Util.CHECKCODE_SENDING_FAILURE: {
						Toast.makeText(RetrievePasswordActivity.this, R.string.msg_checkcode_sending_fail, 
								Toast.LENGTH_SHORT).show();
						break;
					}
					case Util.EMAIL_SENDING_SUCCESS: {
						String status = dataParser.getString("code");
						String responseMsg = dataParser.getString("msg");
						if (status.equals("0")) {
							Toast.makeText(RetrievePasswordActivity.this, R.string.msg_email_sending_success, 
									Toast.LENGTH_SHORT).show();
						} else {
						 Toast.makeText(RetrievePasswordActivity.this, responseMsg, Toast.LENGTH_SHORT).show();
						}
						break;
					}
					
					case Util.EMAIL_SENDING_FAILURE: {
						Toast.makeText(RetrievePasswordActivity.this, R.string.msg_email_sending_fail, 
								Toast.LENGTH_SHORT).show();
						break;
					}				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Validates the number on the main thread, then requests the SMS code on a new thread because
	 * the network call blocks. The progress dialog is dismissed from that worker thread after the
	 * result message is queued.
	 */
	public void getCheckCode() {
		if(!Util.isMobileNO(editLoginName.getText().toString())){
			Toast.makeText(this, R.string.msg_mobile_invalid, Toast.LENGTH_LONG).show();
		}
		else {
			final ProgressDialog dialog = ProgressDialog.show(this, "",
					getResources().getString(R.string.msg_checkcode_fetching), true);
			new Thread(new Runnable() {
				@Override
				public void run() {			  
					final Message msg = mHandler.obtainMessage();
					if (!XRNetwork.isNetworkConnected(RetrievePasswordActivity.this)) {
						msg.what = Util.NETWORK_ERROR;
						msg.sendToTarget();
					}else {
						dataParser = UserImpl.getMobileCheckCode(
									editLoginName.getText().toString().trim(),
									"2"
									);
						// A null reply is posted as a send failure; any non-null reply goes to the
						// handler, which still checks its code field.
						if (dataParser == null) {
							msg.what = Util.CHECKCODE_SENDING_FAILURE;
							msg.sendToTarget();
						} else {
							msg.what = Util.CHECKCODE_SENDING_SUCCESS;
							msg.sendToTarget();
						}
						
					}
					dialog.dismiss();
				}
			}).start();
		}
	}
	
	
	/**
	 * Checks the form for the selected mode, then submits it on a worker thread. Each failed check
	 * shows one toast and returns, so only the first problem is reported. For example, a valid
	 * number with an empty check code stops at the check-code toast before the password is
	 * examined.
	 */
	public void retrievePassword(){
		if(radMobile.isChecked()) {
			if(!Util.isMobileNO(editLoginName.getText().toString())){
				Toast.makeText(this, R.string.msg_mobile_invalid, Toast.LENGTH_LONG).show();
				return;
			}
			if(editCheckCode.getText().toString() == null || editCheckCode.getText().toString().equals("")) {
				Toast.makeText(this, R.string.msg_checkcode_invalid, Toast.LENGTH_LONG).show();
				return;
			}			
			if(editPassword.getText().toString() == null || editPassword.getText().toString().equals("")){
				Toast.makeText(this, R.string.msg_password_invalid, Toast.LENGTH_LONG).show();
				return;
			}			
			// The length bounds are 6 to 20 inclusive. They are measured on the trimmed text, as
			// the password is sent trimmed.
			if(editPassword.getText().toString().trim().length() < 6 || editPassword.getText().toString().trim().length() > 20){
				Toast.makeText(this, R.string.msg_password_invalidformat, Toast.LENGTH_LONG).show();
				return;
			}			
			// Compared untrimmed, so a trailing space in only one of the two fields counts as a
			// mismatch.
			if(!(editPassword.getText().toString().equals(editConfirmPassword.getText().toString()))){
				Toast.makeText(this, R.string.msg_confirmpassword_invalid, Toast.LENGTH_LONG).show();
				return;
			}
		}
		if(radEmail.isChecked() && !Util.isEmail(editLoginName.getText().toString())) {
			Toast.makeText(this, R.string.msg_email_invalid, Toast.LENGTH_LONG).show();
			return;
		}
		// Applies to both modes and is reached only after the mode-specific checks have passed.
		if(editLoginName.getText().toString() == null || editLoginName.getText().toString().equals("")){
			Toast.makeText(this, R.string.msg_loginname_invalid, Toast.LENGTH_LONG).show();
			return;
		}
		final ProgressDialog dialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.msg_password_retrieving), true);
		new Thread(new Runnable() {
			@Override
			public void run() {			  
				final Message msg = mHandler.obtainMessage();
				if (!XRNetwork.isNetworkConnected(RetrievePasswordActivity.this)) {
					msg.what = Util.NETWORK_ERROR;
					msg.sendToTarget();
				}else {
					// The mode is read again on the worker thread, so the radio state at run time
					// picks the call: mobile posts OPERATION_* codes and email posts
					// EMAIL_SENDING_* codes.
					if(radMobile.isChecked()) {
						dataParser = UserImpl.retrievePasswordWithCheckCode(
								editCheckCode.getText().toString().trim(),
								editPassword.getText().toString().trim(),
								editLoginName.getText().toString().trim()
								);
						if (dataParser == null) {
							msg.what = Util.OPERATION_FAILURE;
							msg.sendToTarget();
						} else {
							msg.what = Util.OPERATION_SUCCESS;
							msg.sendToTarget();
						}
					}
					else{
						// Only the address is sent in this mode, and it is not trimmed.
						dataParser = UserImpl.retrievePasswordWithEmail(editLoginName.getText().toString());
						if (dataParser == null) {
							msg.what = Util.EMAIL_SENDING_FAILURE;
							msg.sendToTarget();
						} else {
							msg.what = Util.EMAIL_SENDING_SUCCESS;
							msg.sendToTarget();
						}
					}
					
				}
				dialog.dismiss();
			}
		}).start();
	}
	
	
	
	/**
	 * 验证码倒计时
	 * 
	 */
	
	class CheckCodeWaitingTask extends AsyncTask<String,Integer,String>{
		//可以在该方法中做一些初始化工作，显示一个进度条对话框等
		@Override
		protected void onPreExecute() {
			// Shows the full count on the button at once, before the first background update
			// arrives.
			btnCheckCode.setText("" + Util.checkCodeWaitingNum);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		//在子线程中完成后台任务
		@Override
		protected String doInBackground(String... arg0) {
			// Runs up to Util.checkCodeWaitingNum steps of 500 ms each and stops early if the task
			// is cancelled; an interruption is printed and the loop carries on.
			for(int i = 0;i < Util.checkCodeWaitingNum && !isCancelled();i++){
				try {
					// With N as the count, N*((N-i)/N) works out to N - i, so the label reads N,
					// N-1 and so on down to 1. The value is computed as a float and then truncated
					// by the int cast.
					publishProgress((int)(Util.checkCodeWaitingNum*((Util.checkCodeWaitingNum - i)/(float) Util.checkCodeWaitingNum)));// 注意此处publishProgress方法的参数将与 onProgressUpdate(Integer... values) 的参数对应
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	        return "";
		}
		
		//UI主线程中完成对“子线程中完成后台任务”中返回结果的异步显示
		@SuppressWarnings("unused")
		@Override
		protected void onProgressUpdate(Integer... values) {//注意参数类型需要与异步线程中onProgressUpdate方法的参数匹配
			btnCheckCode.setText("" + values[0]);
		}
		
		//在UI主线程中完成对“第三个参数”的返回的结果的处理，该方法的参数是doInBackground方法的返回值
		@Override
		protected void onPostExecute(String result) {
			// Restores the button text and clears isWaiting, so the next tap can request a new
			// code.
			btnCheckCode.setText("获取验证码");
			isWaiting = false;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
