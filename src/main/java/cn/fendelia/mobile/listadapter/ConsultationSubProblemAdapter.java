/*
 * Shows a list of sub-problem rows built from JSON objects and reacts to taps on them. A null
 * entry in the list is drawn as a blank spacer cell; any other entry shows its areaName and stores
 * its list position in the row tag. onClick reads that position back, then either searches inside
 * the hosting ConsultantListActivity or opens a new ConsultantListActivity with the row's query
 * fields, depending on the sourceType passed at construction.
 */
package cn.fendelia.mobile.listadapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.activity.ConsultantListActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationSubProblemAdapter extends BaseAdapter implements View.OnClickListener {
	
	private static String tag = ConsultationSubProblemAdapter.class.getName();

	private LayoutInflater inflater;
	private ArrayList<JSONObject> subProblems;
	private Context context;
	/**
	 * Only the value 1 selects the in-place search in onClick; the two-argument constructor leaves
	 * it at -1, so taps on those adapters open a new screen instead.
	 */
	private Integer sourceType = -1;

	public ConsultationSubProblemAdapter(Context context, ArrayList<JSONObject> subProblems) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.subProblems = subProblems;
	}

	public ConsultationSubProblemAdapter(Context context, ArrayList<JSONObject> subProblems, Integer sourceType) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.subProblems = subProblems;
		this.sourceType = sourceType;
	}
	
	@Override
	public int getCount() {
		// A null list gives no rows rather than failing.
		return subProblems == null ? 0 : subProblems.size();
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
		JSONObject subProblem = this.subProblems.get(position);

		if (null == subProblem)//empty cell with height only.
		{
			convertView = inflater.inflate(R.layout.xr_empty_cell, null);
		} else {
			// A recycled empty cell has no name view, so a new row replaces it.
			if (convertView == null || convertView.findViewById(R.id.tv_areaname) == null) {
				convertView = inflater.inflate(R.layout.xr_consultationarea_cell, null);
			}

			try {
				TextView tv_areaname = (TextView) convertView.findViewById(R.id.tv_areaname);
				tv_areaname.setText(subProblem.getString("areaName"));
				tv_areaname.setTextSize(16);
				convertView.setBackgroundResource(R.color.doctor_backgroud);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// getView stores the position here so the shared click handler can find which entry
			// was tapped.
			convertView.setTag(position);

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
		Integer position = (Integer) view.getTag();
		JSONObject subProblem = subProblems.get(position);
		Intent intent = new Intent(context, ConsultantListActivity.class);
		try {
			
			// Rows whose queryType is "area" do nothing on tap; a missing queryType, areaName or
			// areaCode is caught below and only logged.
			if (!subProblem.getString("queryType").equals("area")) {
				// This branch casts the context, so it holds only when the adapter was built with
				// a ConsultantListActivity as its context.
				if (this.sourceType == 1) {
					((ConsultantListActivity) context).SearchByProblem(subProblem.getString("areaName"), subProblem.getString("areaCode"));
				} else {
				intent.putExtra("queryType", subProblem.getString("queryType"));
				intent.putExtra("queryValue", subProblem.getString("areaCode"));
				intent.putExtra("queryName", subProblem.getString("areaName"));
				context.startActivity(intent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
