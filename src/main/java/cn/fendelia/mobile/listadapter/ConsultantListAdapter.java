/*
 * Turns a list of Consultant objects into list rows and routes taps on them to other screens. Each
 * call to getView inflates a new consultant cell, or an empty cell for a null entry. It queues the
 * thumbnail on the shared image task, lights the star icons and fills in the text. It then tags
 * three controls and the row with the row position. The click handlers read that tag back and
 * index the same list, so the list must not change between binding and a tap. queryType "cloud"
 * swaps the skill text for price and phone and hides the order and consult buttons.
 */
package cn.fendelia.mobile.listadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.activity.AppointActivity;
import cn.fendelia.mobile.activity.ConsultActivity;
import cn.fendelia.mobile.activity.ConsultantDetailActivity;
import cn.fendelia.mobile.activity.LoginActivity;
import cn.fendelia.mobile.asynctask.ImageBatchUpdateTask;
import cn.fendelia.mobile.business.api.ConsultantManager;
import cn.fendelia.mobile.business.api.domain.Consultant;
import cn.fendelia.mobile.business.impl.ConsultantManagerImpl;
import cn.fendelia.mobile.business.impl.UserImpl;

import java.util.List;

/**
 * 适配器
 * 
 */
public class ConsultantListAdapter extends BaseAdapter implements OnClickListener
{
	private static String tag = ConsultantListAdapter.class.getName();

	/**
	 * xml转换成View
	 */
	private LayoutInflater inflater;

	/**
	 * 上下文
	 */
	private Context context;

	//联系人列表
	private List<Consultant> consultants;
	
	/**
	 * Stays "" when the two-argument constructor is used. Only "cloud" changes behaviour. It must
	 * not be null, because getView and the phone-icon handler call equals on it.
	 */
	private String queryType = "";

	/**
	 * 图片更新线程
	 */
	private ConsultantManager service = ConsultantManagerImpl.getInstance();

	/**
	 * Row thumbnails are queued here. cancelUpdateImage calls Finish on this task, and
	 * resumeUpdateImage replaces it with a fresh getInstance result.
	 */
	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask.getInstance(service, R.drawable.loading02,
			R.drawable.loading02, true);

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param consultants
	 */
	public ConsultantListAdapter(Context context,List<Consultant> consultants) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The list is held by reference, so later edits to it show up once the view refreshes.
		this.consultants = consultants;
	}
	
	public ConsultantListAdapter(Context context,List<Consultant> consultants,String queryType) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.consultants = consultants;
		this.queryType = queryType;
	}

	/**
	 * 获取总共多少联系人
	 */
	@Override
	public int getCount() 
	{
		// A null list gives zero rows instead of failing.
		return consultants == null ? 0 : consultants.size();
	}

	/**
	 * 获取某个联系人
	 */
	@Override
	public Object getItem(int arg0)
	{
		return null;
	}

	/**
	 * 获取联系人id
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
			Consultant consultant = consultants.get(position);
			if(consultant == null)
			{
				// A null entry renders as a placeholder row with no buttons or listeners.
				return inflater.inflate(R.layout.xr_empty_cell, null);
			}
			else
			{
				// A new cell is inflated on every call, so stars, visibility and texts start from
				// the layout's defaults and nothing carries over from another row.
				convertView = inflater.inflate(R.layout.xr_consultant_cell, null);
			}
			
			ImageView iv_thumbnail = (ImageView)convertView.findViewById(R.id.iv_thumbnail);
			String consultantThumbnail = consultant.getThumbnailUrl();
			// The tag holds the URL last queued for this ImageView, so a view whose tag already
			// equals the URL is not queued again.
			if (iv_thumbnail.getTag() == null || !iv_thumbnail.getTag().equals(consultantThumbnail))
			{
				imageUpdateTask.addImageView(consultantThumbnail, iv_thumbnail);
				iv_thumbnail.setTag(consultantThumbnail);
			}
			
			// A rating of 0 still shows one star. Only the first five star views exist, so a
			// rating of 3 lights imgStar0 to imgStar2, and ratings above 5 light all five.
			int starNum = consultant.getStar();
			if (starNum == 0)
			{
				starNum = 1;
			}
			
			for (int i = 0; i < starNum; i++)
			{
			   	if (i == 0)
			   	{
					convertView.findViewById(R.id.imgStar0).setBackgroundResource(R.drawable.xingxing);
			   	}
			   	else if (i == 1)
			   	{
			   		convertView.findViewById(R.id.imgStar1).setBackgroundResource(R.drawable.xingxing);
			   	}
			   	else if (i == 2)
			   	{
			   		convertView.findViewById(R.id.imgStar2).setBackgroundResource(R.drawable.xingxing);
			   	}
			   	else if (i == 3)
			   	{
			   		convertView.findViewById(R.id.imgStar3).setBackgroundResource(R.drawable.xingxing);
			   	}
			   	else if (i == 4)
			   	{
			   		convertView.findViewById(R.id.imgStar4).setBackgroundResource(R.drawable.xingxing);
			   	}			
			}

			TextView tv_consultantname = (TextView)convertView.findViewById(R.id.tv_consultantname);
			tv_consultantname.setText(consultant.getName());

			TextView tv_specialtylevel = (TextView)convertView.findViewById(R.id.tv_specialtylevel);
			tv_specialtylevel.setText(consultant.getSpecialtyLevel());

			Button btnOrder = (Button)convertView.findViewById(R.id.btnOrder);
			// The position tag lets the shared handler below find the consultant without capturing
			// loop state.
			btnOrder.setTag(position);

			btnOrder.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// With no connection, only the network error is shown and no screen opens.
					if (!XRNetwork.isNetworkConnected(context))
					{
						XRNetwork.showNetworkError(context);
					}
					else
					{
						Integer position = (Integer) arg0.getTag();
						Consultant consultant = consultants.get(position);
						Bundle bundle = new Bundle();
						bundle.putParcelable("response", consultant);

						// The same bundle goes either to the booking screen or to login. Login
						// also gets login_src "order" so it knows which action started it.
						if (UserImpl.hasLogin && !XRNetwork.isSessionTimeout())
						{
							Intent intent = new Intent(context, AppointActivity.class);
							intent.putExtra("fendelia.response", bundle);
							context.startActivity(intent);
						}
						else
						{
							Intent intent = new Intent(context, LoginActivity.class);
							intent.putExtra("login_src", "order");
							intent.putExtra("fendelia.response", bundle);
							context.startActivity(intent);
						}
					}
				}
			});

			Button btnConsultation = (Button)convertView.findViewById(R.id.btnConsultation);
			btnConsultation.setTag(position);

			btnConsultation.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					if (!XRNetwork.isNetworkConnected(context))
					{
						XRNetwork.showNetworkError(context);
					}
					else
					{
						Integer position = (Integer) arg0.getTag();
						Consultant consultant = consultants.get(position);
						Bundle bundle = new Bundle();
						bundle.putParcelable("response", consultant);

						// This mirrors the order button, but it targets ConsultActivity, and login
						// gets login_src "consult".
						if (UserImpl.hasLogin && !XRNetwork.isSessionTimeout())
						{
							Intent intent = new Intent(context, ConsultActivity.class);
							intent.putExtra("fendelia.response", bundle);
							context.startActivity(intent);
						}
						else
						{
							Intent intent = new Intent(context, LoginActivity.class);
							intent.putExtra("fendelia.response", bundle);
							intent.putExtra("login_src", "consult");
							context.startActivity(intent);
						}
					}
				}
			});
			
			TextView txtConsultingTypeOrFee=(TextView)convertView.findViewById(R.id.txtConsultingTypeOrFee);
			TextView txtPhone=(TextView)convertView.findViewById(R.id.txtPhone);
			
			
			if (queryType.equals("cloud"))
			{
				// In cloud mode a price of 2 gives a line ending in "2元/分钟", and the cloud number
				// replaces the normal phone text.
				txtConsultingTypeOrFee.setText("云咨询单价: "+consultant.getCloudPrice()+"元/分钟");
				txtPhone.setText("云咨询号码: "+consultant.getCloudTel());
				
		   		btnOrder.setVisibility(View.GONE);
		   		btnConsultation.setVisibility(View.GONE);
			}
			else
			{
				// Outside cloud mode the phone line is hidden and the buttons stay visible.
				txtConsultingTypeOrFee.setText("擅长: "+consultant.getConsultingType());
				
				txtPhone.setVisibility(View.GONE);
			}
			ImageView imgPhone=(ImageView)convertView.findViewById(R.id.imgPhoneDetail);
			// The phone icon shows only for cloud status "3", as online or offline depending on
			// getCurStatus() "1". For any other status the icon and the cloud tag are hidden.
			if (consultant.getCloudStatus().equals("3"))
			{
				if (consultant.getCurStatus().equals("1"))
			   	{
			   		imgPhone.setImageResource(R.drawable.doctor_phone_online);
			   	}
				else
			   	{
			   		imgPhone.setImageResource(R.drawable.doctor_phone_offline);
			   	}
			}
			else
			{
		   		imgPhone.setVisibility(View.GONE);
		   		convertView.findViewById(R.id.imgCloudTag).setVisibility(View.GONE);
			}
			
			// The icon keeps its position tag and listener even when hidden, but a hidden view
			// receives no taps.
			imgPhone.setTag(position);
			imgPhone.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Integer position = (Integer) arg0.getTag();
					Consultant consultant = consultants.get(position);
					
					// Dialing happens only in "cloud" mode with getCurStatus() "1". Every other
					// case opens the detail screen with cloudShownFirst "yes", while a tap on the
					// row itself passes "no".
					if (queryType.equals("cloud") && consultant.getCurStatus().equals("1"))
					{
						   // ACTION_DIAL opens the dialer with the number filled in. It does not
						   // place the call itself.
						   Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + consultant.getCloudTel()));
						   context.startActivity(dialIntent);
					}
					else
					{
						Bundle bundle = new Bundle();
						bundle.putParcelable("response", consultant);
						
						Intent intent = new Intent(context, ConsultantDetailActivity.class);
						intent.putExtra("fendelia.response", bundle);
						intent.putExtra("cloudShownFirst", "yes");
						context.startActivity(intent);
					}
				}
			});
			
			// Taps on the row body go to this adapter's onClick, which uses this tag.
			convertView.setTag(position);
			convertView.setOnClickListener(this);
		}
		catch(Exception err)
		{
			
		}
		// This runs after the try as well, so even a partly bound row gets a transparent
		// background.
		convertView.setBackgroundColor(Color.TRANSPARENT);

		return convertView;
	}
	
	public void cancelUpdateImage()
	{
		// Call resumeUpdateImage before rows need thumbnails again.
		imageUpdateTask.Finish();			
	}

	public void resumeUpdateImage()
	{
        imageUpdateTask = ImageBatchUpdateTask.getInstance(service, R.drawable.loading02,
        		R.drawable.loading02, true);
	}


	/**
	 * Opens the consultant detail screen. The consultant goes in a bundle under "response", and
	 * that bundle goes in the intent under "fendelia.response".
	 */
	@Override
	public void onClick(View arg0)
	{
		// The tag is the index set in getView, so the list must still hold the same consultant at
		// that index.
		Integer position = (Integer) arg0.getTag();
		Consultant consultant = consultants.get(position);
		Bundle bundle = new Bundle();
		bundle.putParcelable("response", consultant);
		
		Intent intent = new Intent(context, ConsultantDetailActivity.class);
		intent.putExtra("fendelia.response", bundle);
		// "no" here contrasts with "yes" from the phone-icon path.
		intent.putExtra("cloudShownFirst", "no");
		context.startActivity(intent);
	}
}
