/*
 * Shows Consultation objects as rows with a title and an account. A tap on a row uses the position
 * tag set in getView to fetch that consultation and open ConsultationDetailActivity with it.
 */
package cn.fendelia.mobile.listadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.activity.ConsultationDetailActivity;
import cn.fendelia.mobile.business.api.domain.Consultation;

import java.util.List;

public class ConsultationListAdapter extends BaseAdapter implements OnClickListener
{
	private static String tag = ConsultationListAdapter.class.getName();

	/**
	 * xml转换成View
	 */
	private LayoutInflater inflater;

	/**
	 * 上下文
	 */
	private Context context;

	//咨询列表
	private List<Consultation> consultationList;

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param consultationList
	 */
	public ConsultationListAdapter(Context context,List<Consultation> consultationList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.consultationList = consultationList;
	}

	/**
	 * 获取总共多少条目
	 */
	@Override
	public int getCount() 
	{
		// A null list gives zero rows.
		return consultationList == null ? 0 : consultationList.size();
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
		try
		{
			Consultation consultation = consultationList.get(position);
			if(consultation == null)
			{
				// A null entry becomes a placeholder row without a click listener.
				return inflater.inflate(R.layout.xr_empty_cell, null);
			}
			else
			{
				// A new cell is inflated on each call and the recycled view is ignored.
				convertView = inflater.inflate(R.layout.xr_consultation_cell, null);
			}
	
			TextView txtTitle=(TextView)convertView.findViewById(R.id.txtTitle);
			txtTitle.setText(consultation.getTitle());
			
	
			TextView txtAccount=(TextView)convertView.findViewById(R.id.txtAccount);
			txtAccount.setText(consultation.getAccount());
			
			// The tag is the list index that onClick reads back.
			convertView.setTag(position);
			convertView.setOnClickListener(this);
		}
		catch(Exception err)
		{
			
		}
		// This runs even if binding threw inside the try.
		convertView.setBackgroundColor(Color.TRANSPARENT);
		
		return convertView;
	}
	
	public void cancelUpdateImage()
	{
	}

	public void resumeUpdateImage()
	{
	}

	@Override
	public void onClick(View arg0) {
		// The list must still match the indices tagged in getView.
		Integer position = (Integer) arg0.getTag();
		Consultation consultation=consultationList.get(position);
		// The detail screen receives the Consultation as the parcelable "response", inside a
		// bundle under "fendelia.response".
		Bundle bundle = new Bundle();
		bundle.putParcelable("response", consultation);
		Intent intent = new Intent(context, ConsultationDetailActivity.class);
		intent.putExtra("fendelia.response", bundle);
		context.startActivity(intent);
	}
}
