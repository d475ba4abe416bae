/*
 * Shows a user's recharge orders and lets the unpaid ones be paid. getView builds each row from
 * the caller's JSONObject list, keeping the pay button only when payStatus is "0" and tagging it
 * with the row index. onClick first checks the session: on timeout it goes to the main screen and
 * finishes the host, which must be a CardRechargeListActivity. Otherwise it opens the payment
 * confirmation screen with orderId, tradeNo and totalPrice, first fetching a new tradeNo from the
 * server when the stored one is blank.
 */
package cn.fendelia.mobile.listadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.activity.CardRechargeListActivity;
import cn.fendelia.mobile.activity.PayCardRechargeConfirmActivity;
import cn.fendelia.mobile.activity.XRMainActivity;
import cn.fendelia.mobile.business.impl.UserImpl;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CardRechargeListAdapter extends BaseAdapter implements OnClickListener {
	private static String tag = CardRechargeListAdapter.class.getName();
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<JSONObject> cardRechargeList;

	public CardRechargeListAdapter(Context context, ArrayList<JSONObject> cardRechargeList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.cardRechargeList = cardRechargeList;
	}

	public int getCount() {
		return cardRechargeList == null ? 0 : cardRechargeList.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	
	/**
	 * Inflates a new row on every call rather than reusing convertView.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject cardRecharge = cardRechargeList.get(position);

		if (cardRecharge == null) {
			convertView = inflater.inflate(R.layout.xr_empty_cell, null);
		} else {
			convertView = inflater.inflate(R.layout.xr_cardrechargelist_cell,null);
			
			// Starts empty, so if reading fails before payStatus is set it stays "", which is not
			// "0", and the pay button is hidden.
			String payStatus = "";
			try {
				// The value is discarded; a row with no tradeNo throws here before any field is
				// bound, and so it shows layout defaults and no pay button.
				cardRecharge.getString("tradeNo");
				payStatus = cardRecharge.getString("payStatus");

				TextView tv_orderid = (TextView)convertView.findViewById(R.id.tv_orderid);
				tv_orderid.setText("订单号:  "+cardRecharge.getString("orderId"));
				
				TextView tv_money = (TextView)convertView.findViewById(R.id.tv_money);
				tv_money.setText("应付金额:  "+cardRecharge.getString("orderAmount")+" 元");
				
				TextView tv_addtime = (TextView)convertView.findViewById(R.id.tv_addtime);
				tv_addtime.setText("充值时间:  "+cardRecharge.getString("addTime"));
				
				TextView tv_minute = (TextView)convertView.findViewById(R.id.tv_minute);
				tv_minute.setText("充值分钟数:  "+cardRecharge.getString("minute"));
				
				TextView tv_paystatusdesc = (TextView)convertView.findViewById(R.id.tv_paystatusdesc);
				tv_paystatusdesc.setText("订单状态:  "+cardRecharge.getString("payStatusDesc"));
            
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Button tv_pay = (Button)convertView.findViewById(R.id.tv_pay);
			// Autoboxed to Integer, which matches the cast in onClick.
			tv_pay.setTag(position);
			tv_pay.setOnClickListener(this);
			// only unpaid orders can be paid
			if(!payStatus.equals("0")){
				tv_pay.setVisibility(View.GONE);
			}

			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	public void cancelUpdateImage() {
	}

	public void resumeUpdateImage() {
	}


	public void onClick(View arg0) {

		if (XRNetwork.isSessionTimeout()) {
			Toast.makeText(context, R.string.msg_session_timeout,
					Toast.LENGTH_LONG).show();
			Intent intentMain = new Intent(context, XRMainActivity.class);
			context.startActivity(intentMain);
			((CardRechargeListActivity) context).finish();
			
		}else{
			Integer position = (Integer) arg0.getTag();
			JSONObject cardRecharge = cardRechargeList.get(position);
	
			Intent intent = new Intent(context, PayCardRechargeConfirmActivity.class);
			try {
				String orderId = cardRecharge.getString("orderId");
				String tradeNo = cardRecharge.getString("tradeNo");
				// Trimming makes a tradeNo of only spaces count as blank as well.
				String totalPrice = cardRecharge.getString("orderAmount");
	
				// A blank tradeNo means a new one must first be requested through
				// payAgainCardRecharge, on a worker thread; the confirm screen opens on the main
				// thread once it has come back. That needs a network connection, and any code other
				// than "0" shows the server's msg and stops.
				if (tradeNo.trim().equals("")) {
					if (!XRNetwork.isNetworkConnected(context)) {
						XRNetwork.showNetworkError(context);
						return;
					}
					// The task captures orderId, totalPrice and the prepared intent, so the extras
					// are added only once a usable tradeNo has come back.
					new AsyncTask<Void, Void, JSONObject>() {
						@Override
						protected JSONObject doInBackground(Void... params) {
							return UserImpl.payAgainCardRecharge(orderId);
						}

						@Override
						protected void onPostExecute(JSONObject dataParser) {
							try {
								// A null result from payAgainCardRecharge counts as failure and
								// shows a fixed message.
								if (dataParser == null) {
									Toast.makeText(context, R.string.msg_payagain_fail,
											Toast.LENGTH_LONG).show();
									return;
								}
								String status = dataParser.getString("code");
								String responseMsg = dataParser.getString("msg");
								if (!status.equals("0")) {
									// 显示错误信息
									Toast.makeText(context, responseMsg, Toast.LENGTH_LONG)
											.show();
									return;
								}

								String tradeNo = dataParser.getString("tradeNo");
								// Even with code "0", an empty tradeNo is refused with its own
								// message.
								if (tradeNo == null || tradeNo.equals("")) {
									Toast.makeText(context, R.string.msg_appointment_tradeNo_error, Toast.LENGTH_LONG).show();
									return;
								}
								intent.putExtra("orderId", orderId);
								intent.putExtra("tradeNo", tradeNo);
								intent.putExtra("totalPrice", totalPrice);
								context.startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}.execute();
					// Returns at once; the confirm screen opens later from onPostExecute, or not
					// at all.
					return;
				}
				// With a stored tradeNo the screen opens directly, with no network check and no
				// server call.
				intent.putExtra("orderId", orderId);
				intent.putExtra("tradeNo", tradeNo);
				intent.putExtra("totalPrice", totalPrice);
				context.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
