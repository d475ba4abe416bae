/*
 * Collects a feedback message with an optional name, phone and email, validates it and submits it
 * on a background thread. The worker thread stores the JSON reply in dataParser and posts a
 * message code to mHandler. mHandler shows a toast on the main thread and closes the screen when
 * the server accepts the feedback.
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
 * 意见建议
 * 
 * Title: SuggestionActivity.java
 */
public class SuggestionActivity extends Activity {
	
	private EditText editName, editPhone, editEmail, editContent;
	private Button btnSave;
	/**
	 * Reply from the last submission, written on the worker thread and read by mHandler; a null
	 * reply is posted as OPERATION_FAILURE.
	 */
	private JSONObject dataParser;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_suggestion);
		findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			editName = (EditText) findViewById(R.id.editName);
			editPhone = (EditText) findViewById(R.id.editPhone);
			editEmail = (EditText) findViewById(R.id.editEmail);
			editContent = (EditText) findViewById(R.id.editContent);
			btnSave = (Button) findViewById(R.id.btnSave);
			
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					suggestion();
				}
			});
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case Util.NETWORK_ERROR: {
						XRNetwork.showNetworkError(SuggestionActivity.this);
						break;
					}
					case Util.OPERATION_SUCCESS: {
						String status = dataParser.getString("code");
						String responseMsg = dataParser.getString("msg");
						// Only code "0" counts as accepted, and the activity then finishes; any
						// other code shows the server's "msg" and keeps the form open for another
						// try.
						if (status.equals("0")) {
							Toast.makeText(SuggestionActivity.this, R.string.msg_suggestion_success, 
									Toast.LENGTH_LONG).show();
							finish();
						} else {
						 Toast.makeText(SuggestionActivity.this, responseMsg, Toast.LENGTH_LONG).show();
						}
						break;
					}
					
					case Util.OPERATION_FAILURE: {
						Toast.makeText(SuggestionActivity.this, R.string.msg_suggestion_fail, Toast.LENGTH_SHORT).show();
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
	 * Email is optional but must be valid when given: the first check fires only for non-blank
	 * text that Util.isEmail rejects. Content is required, and content made only of whitespace
	 * counts as empty. Name and phone are not checked.
	 */
	public void suggestion(){
		if((editEmail.getText().toString() != null 
					&& !editEmail.getText().toString().trim().equals("") 
					&& !Util.isEmail(editEmail.getText().toString()))){
			Toast.makeText(this, R.string.msg_email_invalid, Toast.LENGTH_LONG).show();
			return;
		}
		if(editContent.getText().toString() == null || editContent.getText().toString().trim().equals("")){
			Toast.makeText(this, R.string.msg_suggestion_content_invalid, Toast.LENGTH_LONG).show();
			return;
		}
		final ProgressDialog dialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.msg_saving), true);
		new Thread(new Runnable() {
			@Override
			public void run() {			  
				final Message msg = mHandler.obtainMessage();
				if (!XRNetwork.isNetworkConnected(SuggestionActivity.this)) {
					msg.what = Util.NETWORK_ERROR;
					msg.sendToTarget();
				}else {
					// All four fields are sent trimmed, so blank optional fields go out as empty
					// strings.
					dataParser = UserImpl.suggestion(
								editName.getText().toString().trim(),
								editEmail.getText().toString().trim(),
								editPhone.getText().toString().trim(),
								editContent.getText().toString().trim()
								);
					if (dataParser == null) {
						msg.what = Util.OPERATION_FAILURE;
						msg.sendToTarget();
					} else {
						msg.what = Util.OPERATION_SUCCESS;
						msg.sendToTarget();
					}
					
				}
				// Dismissed from the worker thread after the result message has been queued.
				dialog.dismiss();
			}
		}).start();
	}	
}
