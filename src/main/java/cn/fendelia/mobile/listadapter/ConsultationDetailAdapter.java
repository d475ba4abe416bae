/*
 * Renders a consultation thread where each JSON entry is one question and may carry a reply. The
 * constructor gives one citizenPhoto URL that every row shows, loaded through the image task with
 * secret_user_default as the fallback drawable. Each row shows "name:question" and the creation
 * time. If there is no reply time, the reply views are hidden. If there is a reply time but no
 * reply content, only the content is hidden. No click listener is attached to any view.
 */
package cn.fendelia.mobile.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.asynctask.ImageBatchUpdateTask;
import cn.fendelia.mobile.business.api.ConsultantManager;
import cn.fendelia.mobile.business.impl.ConsultantManagerImpl;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationDetailAdapter extends BaseAdapter
{
	private static String tag = ConsultationDetailAdapter.class.getName();

	/**
	 * xml转换成View
	 */
	private LayoutInflater inflater;

	/**
	 * 上下文
	 */
	private Context context;

	//咨询详情列表
	private ArrayList<JSONObject> consultationDetails;
	/**
	 * One photo URL is shared by every row. Null or "" skips loading, so the layout's default
	 * image stays.
	 */
	private String citizenPhoto;


	/**
	 * 图片更新线程
	 */
	private ConsultantManager service = ConsultantManagerImpl.getInstance();

	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask.getInstance(service, R.drawable.secret_user_default,
			R.drawable.secret_user_default, true);

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param consultationDetails
	 * @param citizenPhoto
	 */
	public ConsultationDetailAdapter(Context context, ArrayList<JSONObject> consultationDetails,String citizenPhoto) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.consultationDetails = consultationDetails;
		this.citizenPhoto=citizenPhoto;
	}

	/**
	 * 获取总共多少条目
	 */
	@Override
	public int getCount() 
	{
		// A null list gives zero rows.
		return consultationDetails == null ? 0 : consultationDetails.size();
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
		JSONObject consultationDetail = consultationDetails.get(position);
		if(consultationDetail == null)
		{
			// A null entry becomes a placeholder row.
			return inflater.inflate(R.layout.xr_empty_cell, null);
		}
		else
		{
			// A fresh cell on every call means GONE states set for one row never leak into
			// another.
			convertView = inflater.inflate(R.layout.xr_consultationdetail_cell, null);
		}
		try 
		{

			    ImageView imgThumbnail = (ImageView)convertView.findViewById(R.id.imgThumbnail);
		
				// Loading is skipped when this ImageView is already tagged with the same URL.
				if (imgThumbnail.getTag() == null || !imgThumbnail.getTag().equals(citizenPhoto))
				{
					if(citizenPhoto!=null && !citizenPhoto.equals(""))
					{
					    imageUpdateTask.addImageView(citizenPhoto, imgThumbnail);
					    imgThumbnail.setTag(citizenPhoto);
					}
				}
			
			    //提问
	            TextView txtQContent = (TextView)convertView.findViewById(R.id.txtQContent);
	            // A citizenName of A and a qContent of B display as "A:B".
	            txtQContent.setText(consultationDetail.getString("citizenName")+":"+consultationDetail.getString("qContent"));
	            
	            //提问时间
	            TextView txtCreatetime = (TextView)convertView.findViewById(R.id.txtCreatetime);
	            txtCreatetime.setText(consultationDetail.getString("createTime"));
	            
	            //回复
	            TextView txReplytime = (TextView)convertView.findViewById(R.id.txReplytime);
	            TextView txReplycontent = (TextView)convertView.findViewById(R.id.txReplycontent);
	            TextView txtConsultant = (TextView)convertView.findViewById(R.id.txtConsultant);
	            // On a JSON null, getString returns the text "null", which the last check catches.
	            // A missing key throws JSONException instead.
	            if(consultationDetail.getString("replyTime") != JSONObject.NULL && consultationDetail.getString("replyTime") != null && !consultationDetail.getString("replyTime").equals("null"))
                {
	            	//回复时间
	            	txReplytime.setText(consultationDetail.getString("replyTime"));
	            	
		            //回复内容
		            if(consultationDetail.getString("replyContent") != JSONObject.NULL &&consultationDetail.getString("replyContent") != null && !consultationDetail.getString("replyContent").equals("null"))
	                {
			            // The consultant's name is filled in only together with reply content.
			            txtConsultant.setText(consultationDetail.getString("consultantName"));
			            txReplycontent.setText(consultationDetail.getString("replyContent"));
	                }
		            else
		            {
		            	txReplycontent.setVisibility(View.GONE);
		            }
                }
	            else
	            {
	            	// With no reply time, the time, content and consultant views are all hidden.
	            	txReplytime.setVisibility(View.GONE);
	            	txReplycontent.setVisibility(View.GONE);
	            	txtConsultant.setVisibility(View.GONE);
	            }

		} 
		catch (JSONException e)
		{ 
			// A missing key stops binding at that field, and later views keep their layout
			// defaults.
			e.printStackTrace();
		}
		
		convertView.setBackgroundColor(Color.TRANSPARENT);
		
		return convertView;
	}
	
	/**
	 * Both image methods do nothing here.
	 */
	public void cancelUpdateImage()
	{
	}

	public void resumeUpdateImage()
	{
	}

	/**
	 * The class implements no listener, so this method is not an override and nothing calls it
	 * here.
	 */
	public void onClick(View arg0)
	{
	}

}
