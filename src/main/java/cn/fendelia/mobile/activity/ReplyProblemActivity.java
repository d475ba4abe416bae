/*
 * Lets a consultant answer the problem named by the problemId extra. replyProblem checks the text
 * and saves it through UserImpl.saveConsultantReply on a worker thread. The worker stores the
 * parsed reply in dataParser and then signals mHandler. A code "0" reply finishes with RESULT_OK
 * and no data, and any other code shows the server's msg. A null reply or a missing network shows
 * an error and keeps the screen open.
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
 * 咨询师回答问题
 */
public class ReplyProblemActivity extends Activity {
	private String problemId;
	private EditText editContent;
	private JSONObject dataParser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_problem);
		findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// This is null if the caller left out the extra, and it is passed as given to the save
		// call.
		problemId = getIntent().getStringExtra("problemId");
		editContent = (EditText) findViewById(R.id.editContent);
		findViewById(R.id.llSubmit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				replyProblem();
			}
		});
	}

	public void replyProblem() {
		final String content = editContent.getText().toString().trim();
		// Empty text and over-long text share one message; the limit is 500 characters after
		// trimming, so 500 passes and 501 fails.
		if (content.equals("") || content.length() > 500) {
			Toast.makeText(this, R.string.msg_consultant_problemreply_content_invalidformat, Toast.LENGTH_LONG).show();
			return;
		}
		final ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getString(R.string.msg_saving), true);
		new Thread(new Runnable() {
			public void run() {
				Message msg = mHandler.obtainMessage();
				// Connectivity is checked on the worker thread before any request is made.
				if (!XRNetwork.isNetworkConnected(ReplyProblemActivity.this)) {
					msg.what = Util.NETWORK_ERROR;
				} else {
					dataParser = UserImpl.saveConsultantReply(problemId, content);
					msg.what = dataParser == null ? Util.OPERATION_FAILURE : Util.OPERATION_SUCCESS;
				}
				msg.sendToTarget();
				dialog.dismiss();
			}
		}).start();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case Util.OPERATION_SUCCESS:
					if (dataParser.getString("code").equals("0")) {
						Toast.makeText(ReplyProblemActivity.this, R.string.msg_problemreply_success, Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(ReplyProblemActivity.this, dataParser.getString("msg"), Toast.LENGTH_SHORT).show();
					}
					break;
				case Util.OPERATION_FAILURE:
					Toast.makeText(ReplyProblemActivity.this, R.string.msg_problemreply_fail, Toast.LENGTH_SHORT).show();
					break;
				case Util.NETWORK_ERROR:
					XRNetwork.showNetworkError(ReplyProblemActivity.this);
				}
			} catch (Exception e) {
				// A reply without code or msg is logged here, and the screen stays as it was.
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
}
