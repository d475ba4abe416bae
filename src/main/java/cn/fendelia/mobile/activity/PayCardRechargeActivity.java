/*
 * Takes a recharge amount, asks the server to create a recharge order and hands that order to the
 * confirmation screen. PayCardRecharge first checks the session, then requires a digits-only
 * amount no larger than Util.MAX_CARD_RECHARGE_MONEY, and only then shows a progress dialog and
 * starts a worker thread. The worker stores the server's JSON reply in dataParser and posts a
 * status code to mHandler. On code "0" with a non-empty tradeNo, mHandler starts
 * PayCardRechargeConfirmActivity with orderId, tradeNo and totalPrice and closes this screen;
 * every other outcome ends in a toast.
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
import android.widget.EditText;
import android.widget.Toast;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.business.impl.UserImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话卡充值
 *
 */
public class PayCardRechargeActivity extends Activity{
	/**
	 * Shared between threads: set by the worker just before it posts a status, then read by
	 * mHandler; null when the request failed.
	 */
	JSONObject dataParser;
	private Button btnSave;
	private EditText editMoney;
	private String  orderId = null;
	private String  tradeNo = null;
	private String  totalPrice = null;


	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case Util.NETWORK_ERROR:
					XRNetwork.showNetworkError(PayCardRechargeActivity.this);
					break;
				case Util.OPERATION_SUCCESS:
					try {
						// A code of "0" means the order was made; any other code shows the
						// server's own msg text instead.
						String status = dataParser.getString("code");
						String responseMsg = dataParser.getString("msg");
						if(status.equals("0")){
							orderId  = dataParser.getString("orderId");
							tradeNo = dataParser.getString("tradeNo");
							// totalPrice must be an integer in the reply and is passed on as its
							// decimal text, so 50 becomes "50".
							totalPrice = dataParser.getInt("totalPrice")+"";

							if(tradeNo != null && !tradeNo.equals("")){
								Intent intent = new Intent(PayCardRechargeActivity.this,PayCardRechargeConfirmActivity.class);
								intent.putExtra("orderId",orderId);
								intent.putExtra("tradeNo",tradeNo);
								intent.putExtra("totalPrice",totalPrice);
								startActivity(intent);

								// Closing this screen removes the amount form from the back stack,
								// so leaving the confirmation screen does not return to it.
								finish();
							}else{
								Toast.makeText(PayCardRechargeActivity.this, R.string.msg_appointment_tradeNo_error,
										Toast.LENGTH_LONG).show();
								break;
							}

						}else{
							Toast.makeText(PayCardRechargeActivity.this,responseMsg,
									Toast.LENGTH_LONG).show();
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case Util.OPERATION_FAILURE:
					Toast.makeText(PayCardRechargeActivity.this, R.string.msg_saving_fail,
							Toast.LENGTH_LONG).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_paycardrecharge);

		// 返回按钮监听器
		findViewById(R.id.llBack)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		try {
			editMoney=(EditText)findViewById(R.id.editMoney);
			btnSave=(Button)findViewById(R.id.btnSave);

			// 充值保存
			btnSave.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					PayCardRecharge();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 话卡充值向服务器发起请求
	 */
	public void PayCardRecharge() {
		// 判断用户session是否超时
		if (XRNetwork.isSessionTimeout()) {
			// A timed-out session sends the user to XRMainActivity and closes this screen without
			// checking the amount.
			Toast.makeText(this, R.string.msg_session_timeout,
					Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this, XRMainActivity.class);
			startActivity(intent);
			finish();
		}else if(editMoney.getText().toString()==null||!editMoney.getText().toString().matches("[0-9]+")){
			Toast.makeText(this, R.string.msg_minute_invalid,
					Toast.LENGTH_LONG).show();
		}else{
			if(Integer.parseInt(editMoney.getText().toString())>Util.MAX_CARD_RECHARGE_MONEY){
				Toast.makeText(this, "金额不能大于10000元",
						Toast.LENGTH_LONG).show();
			}else{
				final ProgressDialog dialog = ProgressDialog.show(this, "",
						getResources().getString(R.string.msg_ordermaking), true);

				Thread thread = new Thread(new Runnable() {
					public void run() {
						Message msg = mHandler.obtainMessage();
						if (!XRNetwork.isNetworkConnected(PayCardRechargeActivity.this)) {
							msg.what = Util.NETWORK_ERROR;
							msg.sendToTarget();
						} else {
							dataParser = UserImpl.payCardRecharge(editMoney.getText().toString().trim());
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
				});
				thread.start();
			}
		}

	}
}
