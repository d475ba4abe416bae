/*
 * Shows phone card details fetched from the server, and its four buttons open the pay,
 * recharge-info, recharge-history and call-history screens. onCreate binds the views and wires the
 * buttons, then calls fetchCardInfo. fetchCardInfo blocks the screen with a progress dialog and
 * runs a worker thread. The worker checks connectivity, stores the server's answer in cardInfo and
 * posts a status code to mHandler, which fills the text views on the UI thread or reports the
 * error.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.business.impl.UserImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的卡信息
 */
public class MyCardActivity extends Activity {
	/**
	 * Set by the worker thread just before it posts OPERATION_SUCCESS, and read only in mHandler
	 * after that message arrives; a failed fetch leaves it null.
	 */
	private JSONObject cardInfo;

	private Button btnPay;
	private Button btnRecharge;
	private Button btnRechargeList;
	private Button btnTalkList;
	private TextView txtStatus;
	private TextView txtPoints;
	private TextView txtStartTime;
	private TextView txtCardNo;
	private TextView txtRecurrent;

	 /**
	  * Created while the activity is built on the UI thread, so it is bound to the main looper and
	  * handleMessage may touch views that the worker thread must not.
	  */
	 Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case Util.NETWORK_ERROR:
					XRNetwork.showNetworkError(MyCardActivity.this);
					break;
				case Util.OPERATION_SUCCESS:
					try {
							// A missing or mistyped key throws here and leaves the later fields
							// unchanged; the exception is only printed.
							txtCardNo.setText(cardInfo.getString("cardNo"));
							txtStartTime.setText(cardInfo.getString("startTime"));
							txtStatus.setText(cardInfo.getString("voiceStatus"));
							// Integers are turned into text because setText(int) would treat the
							// number as a string resource id.
							txtPoints.setText(cardInfo.getInt("cardPoints")+"");
							txtRecurrent.setText(cardInfo.getInt("recurrent")+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case Util.OPERATION_FAILURE:
					Toast.makeText(MyCardActivity.this, "获取卡信息失败!",
							Toast.LENGTH_LONG).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_mycard);

		// 返回按钮监听器
		findViewById(R.id.llBack)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		try {
			btnPay=(Button)findViewById(R.id.btnPay);
			btnRecharge=(Button)findViewById(R.id.btnRecharge);
			btnRechargeList=(Button) findViewById(R.id.btnRechargeList);
			btnTalkList=(Button) findViewById(R.id.btnTalkList);
			txtStatus=(TextView)findViewById(R.id.txtStatus);
			txtPoints=(TextView)findViewById(R.id.txtPoints);
			txtStartTime=(TextView)findViewById(R.id.txtStartTime);
			txtCardNo=(TextView)findViewById(R.id.txtCardNo);
			txtRecurrent=(TextView)findViewById(R.id.txtRecurrent);

			// 充值
			btnPay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(MyCardActivity.this,
							PayCardRechargeActivity.class);
					startActivity(intent);
				}
			});

			btnRecharge.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(MyCardActivity.this,
							CardRechargeInfoActivity.class);
					startActivity(intent);
				}
			});

			// 充值记录
			btnRechargeList.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(MyCardActivity.this,
							CardRechargeListActivity.class);
					startActivity(intent);
				}
			});
			// 通话记录
			btnTalkList.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(MyCardActivity.this,
							CardTalkListActivity.class);
					startActivity(intent);
				}
			});

			// Started last so every text view is bound before a result can reach mHandler; an
			// exception earlier in this block skips the fetch entirely.
			fetchCardInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取电话卡信息信息
	 */
	public void fetchCardInfo() {
		// Indeterminate and not cancelable, so the screen stays blocked until the worker dismisses
		// it on either path.
		final ProgressDialog dialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.msg_waiting), true);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				Message msg = mHandler.obtainMessage();
				if (!XRNetwork.isNetworkConnected(MyCardActivity.this)) {
					msg.what = Util.NETWORK_ERROR;
					msg.sendToTarget();
				} else {
					cardInfo = UserImpl.getTelCardInfo();
					if (cardInfo == null) {
						msg.what = Util.OPERATION_FAILURE;
						msg.sendToTarget();
					} else {
						msg.what = Util.OPERATION_SUCCESS;
						msg.sendToTarget();
					}
				}
				dialog.dismiss();
			}
		});
		thread.start();
	}
}
