/*
 * Lets the user post a reply to one answer, identified by the rankingNo extra, and returns the
 * reply to the caller. The submit click checks the session first. reply then validates the text
 * and saves it on a background thread, leaving the parsed JSON in dataParser for mHandler. On a
 * code "0" reply, the handler puts the trimmed content, a local timestamp and the incoming
 * position into the result and finishes with RESULT_OK.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 回复某条回答: the reply goes back to AnswerListActivity with its content, time and the answer's
 * position.
 */
public class ReplyActivity extends Activity {
	/**
	 * Read from the extra with a default of 1, and returned unchanged in the result Intent.
	 */
	private Integer position;
	/**
	 * Defaults to 0 if the extra is absent, and is sent to UserImpl.saveReply as a decimal string.
	 */
	private int rankingNo;
	private EditText editContent;
	private JSONObject dataParser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply);
		findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		position = getIntent().getIntExtra("position", 1);
		rankingNo = getIntent().getIntExtra("rankingNo", 0);
		editContent = (EditText) findViewById(R.id.editContent);
		findViewById(R.id.llSubmit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An expired session closes the screen without saving anything.
				if (XRNetwork.isSessionTimeout()) {
					Toast.makeText(ReplyActivity.this, R.string.msg_session_timeout, Toast.LENGTH_LONG).show();
					finish();
				} else {
					reply();
				}
			}
		});
	}

	public void reply() {
		final String content = editContent.getText().toString().trim();
		// Limits apply after trimming: 501 characters is rejected and exactly 500 is allowed.
		if (content.equals("")) {
			Toast.makeText(this, R.string.msg_problemreply_content_invalid, Toast.LENGTH_LONG).show();
			return;
		} else if (content.length() > 500) {
			Toast.makeText(this, R.string.msg_problemreply_content_invalidformat, Toast.LENGTH_LONG).show();
			return;
		}
		final ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getString(R.string.msg_saving), true);
		new Thread(new Runnable() {
			public void run() {
				Message msg = mHandler.obtainMessage();
				if (!XRNetwork.isNetworkConnected(ReplyActivity.this)) {
					msg.what = Util.NETWORK_ERROR;
				} else {
					// String concatenation turns rankingNo into text, so 12 is sent as "12".
					dataParser = UserImpl.saveReply("" + rankingNo, content);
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
						Toast.makeText(ReplyActivity.this, R.string.msg_problemreply_success, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("content", editContent.getText().toString().trim());
						// The time comes from the device clock when the confirmation arrives,
						// formatted as year-month-day hours:minutes:seconds; it is not taken from
						// the server reply.
						intent.putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
						intent.putExtra("position", position);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						// A non-zero code shows a fixed failure string here, not the server's msg.
						Toast.makeText(ReplyActivity.this, R.string.msg_problemreply_fail, Toast.LENGTH_SHORT).show();
					}
					break;
				case Util.OPERATION_FAILURE:
					Toast.makeText(ReplyActivity.this, R.string.msg_problemreply_fail, Toast.LENGTH_SHORT).show();
					break;
				case Util.NETWORK_ERROR:
					XRNetwork.showNetworkError(ReplyActivity.this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
}
