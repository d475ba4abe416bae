/*
 * Shows area JSON objects as a two-level list: "area" entries are white 18sp headers and
 * "province" entries are indented black 16sp rows. Each entry needs the keys queryType and
 * areaName, and clickable ones also need areaCode. Tapping a province-level row either runs a
 * search in place on the host ConsultantListActivity (sourceType 1) or opens a new
 * ConsultantListActivity with the query in extras. Area headers ignore taps.
 */
package cn.fendelia.mobile.listadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.activity.ConsultantListActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationAreaAdapter extends BaseAdapter implements OnClickListener
{
	private static String tag = ConsultationAreaAdapter.class.getName();

	/**
	 * xml转换成View
	 */
	private LayoutInflater inflater;

	/**
	 * 上下文
	 */
	private Context context;

	//区域列表
	private ArrayList<JSONObject> areas;

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param areas
	 */
	public ConsultationAreaAdapter(Context context, ArrayList<JSONObject> areas) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.areas = areas;
	}
	
	/**
	 * -1 is the default from the two-argument constructor. Only 1 selects the in-place search.
	 */
	private Integer sourceType=-1;

	public ConsultationAreaAdapter(Context context, ArrayList<JSONObject> areas,Integer sourceType) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.areas = areas;
		this.sourceType=sourceType;
	}

	/**
	 * 获取总共多少条目
	 */
	@Override
	public int getCount() 
	{
		// A null list gives zero rows.
		return areas == null ? 0 : areas.size();
	}

	/**
	 * 获取某个条目
	 */
	@Override
	public Object getItem(int arg0)
	{
		return null;
	}

	/**
	 * 获取条目id
	 */
	@Override
	public long getItemId(int arg0) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		JSONObject area = areas.get(position);
		if(area == null)
		{
			// A null entry becomes a placeholder row with no click listener.
			return inflater.inflate(R.layout.xr_empty_cell, null);
		}
		
		// Recycled rows are reused, so both branches set colour, size, text and background on
		// every call. A queryType other than "area" or "province" keeps whatever the recycled view
		// last showed. A recycled empty cell has no name view, so a new row replaces it.
		if(convertView == null || convertView.findViewById(R.id.tv_areaname) == null)
		    convertView = inflater.inflate(R.layout.xr_consultationarea_cell, null);
		
		try 
		{   
			TextView tv_areaname = (TextView)convertView.findViewById(R.id.tv_areaname);
			
			//大的地区
			if(area.getString("queryType").equals("area"))
			{
			    tv_areaname.setTextColor(Color.WHITE);
			    tv_areaname.setTextSize(18);
			    tv_areaname.setText(area.getString("areaName"));
                convertView.setBackgroundResource(R.color.doctor_area_backgroud);
			}
			//省区
			else if(area.getString("queryType").equals("province"))
			{
			    tv_areaname.setTextColor(Color.BLACK);
			    tv_areaname.setTextSize(16);
			    // The four leading spaces indent provinces under their area header.
			    tv_areaname.setText("    " + area.getString("areaName"));
			    convertView.setBackgroundResource(R.color.doctor_backgroud);
			}
		} 
		catch (JSONException e)
		{ 
			// A missing key throws JSONException, so the row keeps whatever values it already had.
			e.printStackTrace();
		}
		
		// The position tag is how onClick finds the JSON entry.
		convertView.setTag(position);
		convertView.setOnClickListener(this);
		
		return convertView;
	}

	/**
	 * Does nothing, since these rows load no images.
	 */
	public void cancelUpdateImage()
	{
	}

	public void resumeUpdateImage()
	{
	}

	@Override
	public void onClick(View arg0)
	{
		Integer position = (Integer) arg0.getTag();
		JSONObject area = areas.get(position);

		Intent intent=new Intent(context, ConsultantListActivity.class);

		try
		{
			// Taps on "area" headers fall through without any action.
			if(!area.getString("queryType").equals("area"))
			{
				// Here the context must be a ConsultantListActivity. A failed cast is not a
				// JSONException, so it would not be caught below.
				if(sourceType==1)
				{
					((ConsultantListActivity)context).SearchByArea(area.getString("areaName"), area.getString("areaCode")); 
				}
				else
				{
					// queryType passes through unchanged, and queryValue carries areaCode while
					// queryName carries the display name.
					intent.putExtra("queryType",area.getString("queryType"));
					intent.putExtra("queryValue",area.getString("areaCode"));
					intent.putExtra("queryName",area.getString("areaName"));
					context.startActivity(intent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
