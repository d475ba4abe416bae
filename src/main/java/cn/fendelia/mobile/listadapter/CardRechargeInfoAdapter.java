/*
 * Renders recharge order records as list rows, one JSONObject per row from the caller's list. A
 * null entry gets the empty cell. Otherwise the order id, minutes, amount due and time are read by
 * their upper-case keys and shown behind fixed Chinese labels. Clicks are accepted but do nothing.
 */
package cn.fendelia.mobile.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fendelia.mobile.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CardRechargeInfoAdapter extends BaseAdapter implements OnClickListener {
	private static String tag = CardRechargeInfoAdapter.class.getName();

	private Context context;

	private LayoutInflater inflater;
	private ArrayList<JSONObject> cardRecharges;
	

	public CardRechargeInfoAdapter(Context context, ArrayList<JSONObject> cardRecharges) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.cardRecharges = cardRecharges;
	}

	public int getCount() {
		return cardRecharges == null ? 0 : cardRecharges.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * A new row is inflated on every call, so convertView is never reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject cardRecharge = cardRecharges.get(position);

		if (cardRecharge == null) {
			convertView = inflater.inflate(R.layout.xr_empty_cell, null);
		} else {
			convertView = inflater.inflate(R.layout.xr_cardrechargeinfo_cell,null);
			// The first missing key throws, so the fields bound before it keep their text and the
			// later ones keep what the layout holds. The background is still cleared afterwards.
			try {
				TextView tv_orderid = (TextView)convertView.findViewById(R.id.tv_orderid);
				tv_orderid.setText("订单号:  "+cardRecharge.getString("ORDER_ID"));
				
				TextView tv_minute = (TextView)convertView.findViewById(R.id.tv_minute);
				tv_minute.setText("充值分钟数:  "+cardRecharge.getString("MINUTE"));
				
				TextView tv_money = (TextView)convertView.findViewById(R.id.tv_money);
				// The amount is shown as the raw string followed by 元, with no number formatting.
				tv_money.setText("应付金额:  "+cardRecharge.getString("MONEY")+" 元");
				
				TextView tv_createtime = (TextView)convertView.findViewById(R.id.tv_createtime);
				tv_createtime.setText("充值时间:  "+cardRecharge.getString("CREATE_TIME"));
				
			} catch (JSONException e) {
				e.printStackTrace();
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

	}
}
