/*
 * Shows a menu of problem categories from JSON objects, each read through the key areaName. The
 * row at selectedPosition is drawn highlighted: light background, black text and the highlighted
 * icon. All other rows use the area background, white text and the plain icon. A tap only forwards
 * its position to the host activity's showSubProblem. Nothing here changes selectedPosition after
 * construction, so the highlight moves only when the host builds the adapter again with a new
 * value.
 */
package cn.fendelia.mobile.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.activity.ConsultantListActivity;
import cn.fendelia.mobile.activity.ConsultationProblemActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationProblemAdapter extends BaseAdapter implements OnClickListener
{
	private static String tag = ConsultationProblemAdapter.class.getName();

	/**
	 * -1 matches no row, so nothing is highlighted.
	 */
	private Integer selectedPosition = -1;
	private View selectedView;

	/**
	 * xml转换成View
	 */
	private LayoutInflater inflater;

	/**
	 * 上下文
	 */
	private Context context;

	//区域列表
	private ArrayList<JSONObject> problems;
	/**
	 * 构造器
	 * 
	 * @param context
	 * @param problems
	 * @param selectedPosition
	 */
	public ConsultationProblemAdapter(Context context, ArrayList<JSONObject> problems,Integer selectedPosition) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.problems = problems;
		this.selectedPosition = selectedPosition;
	}
	
	/**
	 * 1 routes taps to ConsultantListActivity, and any other value routes them to
	 * ConsultationProblemActivity.
	 */
	private Integer sourceType=-1;
	
	public ConsultationProblemAdapter(Context context, ArrayList<JSONObject> problems,Integer selectedPosition,Integer sourceType) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.problems = problems;
		this.selectedPosition = selectedPosition;
		this.sourceType=sourceType;
	}

	/**
	 * 获取总共多少条目
	 */
	@Override
	public int getCount() 
	{
		// A null list gives zero rows.
		return problems == null ? 0 : problems.size();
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
		JSONObject problem = problems.get(position);
		if(problem == null)
		{
			// A null entry becomes a placeholder row with no click listener.
			return inflater.inflate(R.layout.xr_empty_cell, null);
		}
		
		// Recycled rows are reused, so both branches below set background, text colour and icon to
		// clear a stale highlight. A recycled empty cell has no name view, so a new row replaces it.
		if(convertView == null || convertView.findViewById(R.id.tv_areaname) == null)
		    convertView = inflater.inflate(R.layout.xr_consultationproblem_cell, null);
		
		try 
		{   
			TextView tv_areaname = (TextView)convertView.findViewById(R.id.tv_areaname);
		    tv_areaname.setTextSize(16);
		    // Problem entries reuse the areaName key for their label.
		    tv_areaname.setText(problem.getString("areaName"));
		    ImageView imgPrefix = (ImageView)convertView.findViewById(R.id.imgPrefix);

		    // selectedPosition is unboxed here, so it must not be null. With a value of 2, row 2
		    // is highlighted and rows 0, 1 and 3 get the plain style.
		    if (position == selectedPosition)
		    {
		    	 convertView.setBackgroundResource(R.color.doctor_backgroud);
		    	 tv_areaname.setTextColor(Color.BLACK);
		    	 imgPrefix.setImageResource(R.drawable.doctor_problem_highlightedmenu);
		    }
		    else
		    {
		    	convertView.setBackgroundResource(R.color.doctor_area_backgroud);
		    	tv_areaname.setTextColor(Color.WHITE);
		    	imgPrefix.setImageResource(R.drawable.doctor_problem_menu);
		    }
		} 
		catch (JSONException e)
		{ 
			// A missing areaName leaves the row's text and colours as they were before this call.
			e.printStackTrace();
		}
		
		// The position tag is what onClick forwards to the host.
		convertView.setTag(position);
		convertView.setOnClickListener(this);
		
		return convertView;
	}

	public void cancelUpdateImage()
	{
	}

	public void resumeUpdateImage()
	{
	}

	/**
	 * Passes the tapped position to the host's showSubProblem. The adapter itself does not change
	 * selectedPosition. A failing cast of the context is caught and printed.
	 */
	@Override
	public void onClick(View arg0)
	{
		// The tag was set in getView, so it is always an Integer on rows bound here.
		Integer position = (Integer) arg0.getTag();
		try
		{
			// The host's type must match sourceType, or the cast fails and the error is only
			// printed.
			if(sourceType==1)
			{
				((ConsultantListActivity)context).showSubProblem(position); 
			}
			else
			{
				((ConsultationProblemActivity)context).showSubProblem(position); 
			}
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}
	}
}
