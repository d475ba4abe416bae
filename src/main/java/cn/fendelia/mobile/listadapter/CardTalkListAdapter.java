/*
 * Lists call records, each row bound from one JSONObject in the caller's list. A row shows call
 * start time, end time, calling number and called number, each behind a fixed Chinese label. A
 * null entry renders as the empty cell, and a null list as no rows. Clicks are accepted and
 * ignored.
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

public class CardTalkListAdapter extends BaseAdapter implements OnClickListener {
	private static String tag = CardTalkListAdapter.class.getName();

	private Context context;

	private LayoutInflater inflater;
	private ArrayList<JSONObject> cardTalkList;
	

	public CardTalkListAdapter(Context context, ArrayList<JSONObject> cardTalkList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.cardTalkList = cardTalkList;
	}

	public int getCount() {
		return cardTalkList == null ? 0 : cardTalkList.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * A new view is inflated on every call, so convertView is never reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject cardTalk = cardTalkList.get(position);

		if (cardTalk == null) {
			convertView = inflater.inflate(R.layout.xr_empty_cell, null);
		} else {
			convertView = inflater.inflate(R.layout.xr_cardtalklist_cell,null);
			// Keys are read in display order; the first missing one throws, and the fields below
			// it keep the layout's contents while the background is still cleared.
			try {
				TextView tv_callintime = (TextView)convertView.findViewById(R.id.tv_callintime);
				// Times are shown as the raw strings from the record, without parsing or trimming.
				tv_callintime.setText("通话时间:  "+cardTalk.getString("callInTime"));
				
				TextView tv_callendtime = (TextView)convertView.findViewById(R.id.tv_callendtime);
				tv_callendtime.setText("结束时间:  "+cardTalk.getString("callEndTime"));
				
				TextView tv_callingno = (TextView)convertView.findViewById(R.id.tv_callingno);
				tv_callingno.setText("主叫号码:  "+cardTalk.getString("callingNo"));
				
				TextView tv_calledno = (TextView)convertView.findViewById(R.id.tv_calledno);
				tv_calledno.setText("被叫号码:  "+cardTalk.getString("calledNo"));
				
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
