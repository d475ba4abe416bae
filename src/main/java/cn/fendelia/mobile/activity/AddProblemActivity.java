/*
 * Collects a title and body for a new problem, checks their lengths and posts them through
 * UserImpl.addProblem on a worker thread. The worker stores the server's JSON reply in dataParser
 * before it sends a status code to mHandler, and the handler reads that reply on the UI thread, so
 * the reply is always written before it is read. A reply whose "code" is "0" ends the screen with
 * RESULT_OK, returning the entered title, the content and the incoming "position" extra. Any other
 * code shows the reply's "msg" text.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.business.impl.UserImpl;

import org.json.JSONObject;

public class AddProblemActivity extends Activity {
	Integer position;
	private EditText editTitle;// 问题标题
	private EditText editContent;// 问题内容
	private JSONObject dataParser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_problem);
		findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		try {
			// Defaults to 1 when the caller sends no "position"; it is only echoed back in the
			// result intent.
			position = getIntent().getIntExtra("position", 1);

			editTitle = (EditText) this.findViewById(R.id.editTitle);
			editContent = (EditText) this.findViewById(R.id.editContent);

			findViewById(R.id.llSubmit).setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View v) {
                            // An expired session only shows a toast and keeps the screen open, so
                            // the typed text stays in the fields.
                            if (XRNetwork.isSessionTimeout()) {
                                Toast.makeText(AddProblemActivity.this, R.string.msg_session_timeout, Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                addProblem();
                            }
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加问题
	 */
	public void addProblem() {
		// Each check works on trimmed text and stops at the first failure, hiding the keyboard
		// before its toast. The title must have 4 to 30 characters inclusive, so "abc" gets the
		// format message while "abcd" passes.
		if (editTitle.getText().toString()==null || editTitle.getText().toString().trim().equals("")) {
			hideKeyboard();
			Toast.makeText(this, R.string.msg_problem_title_invalid, Toast.LENGTH_LONG).show();
            return;
        } else if (editTitle.getText().toString().trim().length() < 4 || editTitle.getText().toString().trim().length() > 30) {
        	hideKeyboard();
            Toast.makeText(this, R.string.msg_problem_title_invalidformat, Toast.LENGTH_LONG).show();
            return;
        } 

		if (editContent.getText().toString()==null || editContent.getText().toString().trim().equals("")) {
			hideKeyboard();
			Toast.makeText(this, R.string.msg_problem_content_invalid, Toast.LENGTH_LONG).show();
            return;
        } else if (editContent.getText().toString().trim().length() < 50 || editContent.getText().toString().trim().length() > 500) {
        	hideKeyboard();
        	Toast.makeText(this, R.string.msg_problem_content_invalidformat, Toast.LENGTH_LONG).show();
            return;
        }
		// 显示进度条
		final ProgressDialog dialog = ProgressDialog.show(AddProblemActivity.this, "", getResources().getString(R.string.msg_saving), true);

		new Thread(new Runnable() {
			public void run() {
				Message msg = mHandler.obtainMessage();
				if (!XRNetwork.isNetworkConnected(AddProblemActivity.this)) {
					msg.what = Util.NETWORK_ERROR;
					msg.sendToTarget();
				} else {
					// A null reply counts as failure, while any non-null reply is reported as
					// success here and its "code" field decides the outcome in the handler.
					dataParser = UserImpl.addProblem(editTitle.getText().toString().trim(), editContent.getText().toString().trim());
					if (null == dataParser) {
						msg.what = Util.OPERATION_FAILURE;
						msg.sendToTarget();
					} else {
						msg.what = Util.OPERATION_SUCCESS;
						msg.sendToTarget();
					}
				}
				// Dismissed from the worker after the message is queued, on every branch.
				dialog.dismiss();
			}
		}).start();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case Util.OPERATION_SUCCESS:
						// getString throws if "code" or "msg" is missing; the catch below then
						// only prints the stack trace and the screen stays open.
						String code = dataParser.getString("code");
						String info = dataParser.getString("msg");
						if (code.equals("0")) {
							Toast.makeText(AddProblemActivity.this,R.string.msg_problemadd_success, Toast.LENGTH_LONG).show();
			                
			                Intent intent = new Intent(AddProblemActivity.this,ConsultationListActivity.class);
			                intent.putExtra("position", position);
			                // The result carries the raw field text, not the trimmed text that was
			                // sent.
			                intent.putExtra("title", editTitle.getText().toString());
			                intent.putExtra("content", editContent.getText().toString());
			                setResult(RESULT_OK,intent);
			                finish();
		                } else {
		                	Toast.makeText(AddProblemActivity.this, info, Toast.LENGTH_LONG).show();
		                }
						break;
					case Util.OPERATION_FAILURE:// 发布失败！
				        hideKeyboard();
						Toast.makeText(AddProblemActivity.this, R.string.msg_problemadd_fail, Toast.LENGTH_SHORT).show();
								break;
					case Util.NETWORK_ERROR:
						XRNetwork.showNetworkError(AddProblemActivity.this);
				}
			} catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Hides the soft keyboard for the windows of both edit fields; called before each validation
     * toast and the failure toast.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTitle.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
    }
}
