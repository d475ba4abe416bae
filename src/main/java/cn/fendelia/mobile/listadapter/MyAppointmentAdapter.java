/*
 * Lists the user's appointments from JSON objects, with a pay button on unpaid rows and a tap on
 * the row opening its detail screen. Every call to getView inflates a new row, so visibility, tags
 * and listeners never carry over from an earlier row. Paying reads ORDER_ID, TRADE_NO and MONEY
 * from the tapped row and opens PayCardRechargeConfirmActivity, first asking the server for a
 * trade number when the row has none. A session timeout instead returns the user to XRMainActivity
 * and closes the appointment screen.
 */
package cn.fendelia.mobile.listadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.activity.AppointmentDetailActivity;
import cn.fendelia.mobile.activity.MyAppointmentActivity;
import cn.fendelia.mobile.activity.PayCardRechargeConfirmActivity;
import cn.fendelia.mobile.activity.XRMainActivity;
import cn.fendelia.mobile.business.impl.UserImpl;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAppointmentAdapter extends BaseAdapter implements View.OnClickListener {
	private static String tag = MyAppointmentAdapter.class.getName();

	private LayoutInflater inflater;
	private ArrayList<JSONObject> appointments;
	private Context context;

	public MyAppointmentAdapter(Context context, ArrayList<JSONObject> appointments) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.appointments = appointments;
	}

	@Override
	public int getCount() {
		return appointments == null ? 0 : appointments.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject appointment = this.appointments.get(position);

		if (null == appointment)//empty cell with height only.
		{
			convertView = inflater.inflate(R.layout.xr_empty_cell, null);
		} else {
			convertView = inflater.inflate(R.layout.xr_myappointment_cell, null);

			// Stays empty if any field read below fails, which later hides the pay button.
			String payStatus = "";

			try {
				// The value is not used, but a row without TRADE_NO throws here, skipping every
				// text field and the status read, so such a row shows the layout's defaults and no
				// pay button.
				appointment.getString("TRADE_NO");
				payStatus = appointment.getString("A_STATUS");

				TextView tv_orderid = (TextView) convertView.findViewById(R.id.tv_orderid);
				tv_orderid.setText("订单号:  " + appointment.getString("ORDER_ID"));

				TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				tv_money.setText("应付金额:  " + appointment.getString("MONEY") + " 元");

				TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				tv_date.setText("预约日期:  " + appointment.getString("A_DATE"));

				TextView tv_paystatusdesc = (TextView) convertView.findViewById(R.id.tv_paystatusdesc);
				tv_paystatusdesc.setText("订单状态:  " + appointment.getString("ORDER_MSG"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Button tv_pay = (Button) convertView.findViewById(R.id.tv_pay);
			// The click handler reads this position back rather than capturing it, then looks the
			// appointment up again.
			tv_pay.setTag(position);

			tv_pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The timeout path casts the context to MyAppointmentActivity to close it, so
					// the adapter must be built with that activity.
					if (XRNetwork.isSessionTimeout()) {
						Toast.makeText(context, R.string.msg_session_timeout, Toast.LENGTH_LONG).show();
						Intent intentMain = new Intent(MyAppointmentAdapter.this.context, XRMainActivity.class);
						context.startActivity(intentMain);
						
						((MyAppointmentActivity)context).finish();
					} else {
						Integer position = (Integer) v.getTag();
						JSONObject appointment = appointments.get(position);
						Intent intent = new Intent(context, PayCardRechargeConfirmActivity.class);

						try {
							String orderId = appointment.getString("ORDER_ID");
							String tradeNo = appointment.getString("TRADE_NO");
							String totalPrice = appointment.getString("MONEY");

							// A blank trade number means no payment transaction exists yet. One is
							// requested with payAgainAppointment on a worker thread, and the confirm
							// screen opens on the main thread once it has come back.
							if (tradeNo.trim().equals("")) {

								// Pay again to get a trade No.
								if (XRNetwork.isNetworkConnected(context)) {
									new AsyncTask<Void, Void, JSONObject>() {
										@Override
										protected JSONObject doInBackground(Void... params) {
											return UserImpl.payAgainAppointment(orderId);
										}

										@Override
										protected void onPostExecute(JSONObject dataParser) {
											try {
												// A null reply shows the pay-again failure message
												// and opens nothing.
												if (null == dataParser) {
													Toast.makeText(context, R.string.msg_payagain_fail, Toast.LENGTH_LONG).show();
													return;
												}

												String status = dataParser.getString("code");

												String responseMsg = dataParser.getString("msg");

												// A code of "0" means success; any other code shows
												// the server's msg text as is.
												if (status.equals("0")) {
													String tradeNo = dataParser.getString("tradeNo");

													// A success reply with an empty tradeNo still stops
													// here, as the confirm screen is opened only with
													// one.
													if (null == tradeNo || tradeNo.equals("")) {
														Toast.makeText(context, R.string.msg_appointment_tradeNo_error, Toast.LENGTH_LONG).show();
														return;
													}
													intent.putExtra("orderId", orderId);
													intent.putExtra("tradeNo", tradeNo);
													intent.putExtra("totalPrice", totalPrice);

													context.startActivity(intent);
												} else {
													Toast.makeText(context, responseMsg, Toast.LENGTH_LONG).show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}.execute();
								} else {
									XRNetwork.showNetworkError(context);
								}
								// Returns so the direct launch below does not also run; on this
								// path the screen opens from onPostExecute, if at all.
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
				}

			});

			// Hide the payment button unless the status is "0"
			if (!payStatus.equals("0")) {
				// Any status other than "0", including the empty default, hides the button.
				tv_pay.setVisibility(View.GONE);
			}

			convertView.setTag(position);
			convertView.setBackgroundColor(Color.TRANSPARENT);

			convertView.setOnClickListener(this);
		}
		return convertView;
	}

	public void cancelUpdateImage() {
	}

	public void resumeUpdateImage() {
	}

	@Override
	public void onClick(View view) {
		
	
		try {
			// Cleared first so a failed lookup leaves no earlier appointment behind.
			UserImpl.appointmentDetail = null;
		Integer position = (Integer) view.getTag();
		JSONObject appointment = appointments.get(position);
		
			// The chosen appointment is handed over through this static field; the intent itself
			// carries no extras.
			UserImpl.appointmentDetail = appointment;
			Intent intent = new Intent(context, AppointmentDetailActivity.class);
	
				context.startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}

}
