/*
 * Shows one consultant's profile from the Consultant passed in the launching intent: name, star
 * rating, thumbnail, details, and three tabs for the introduction, the consultation list and cloud
 * consultation. onCreate fills every view once, and onClick switches tabs and opens the order,
 * consult, map, available-time and dialer screens. The consultation list loads lazily the first
 * time its tab is opened: page 1 arrives through initHandler, which sets up the adapter. Scrolling
 * to the bottom then requests further pages through addHandler. Both handlers share
 * newConsultationList and curPage, and they expect the list to end in a single null entry.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.asynctask.GetConsultationTask;
import cn.fendelia.mobile.asynctask.ImageBatchUpdateTask;
import cn.fendelia.mobile.business.api.ConsultantManager;
import cn.fendelia.mobile.business.api.domain.Consultant;
import cn.fendelia.mobile.business.api.domain.Consultation;
import cn.fendelia.mobile.business.impl.ConsultantManagerImpl;
import cn.fendelia.mobile.business.impl.UserImpl;
import cn.fendelia.mobile.business.impl.xml.BaseXmlHandler;
import cn.fendelia.mobile.listadapter.ConsultationListAdapter;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生主页
 */

public class ConsultantDetailActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		AbsListView.OnScrollListener
{
	public String queryType = "consultant";
	/**
	 * Holds every page loaded so far plus one trailing null entry. The same list instance backs
	 * the adapter, so changes show after notifyDataSetChanged.
	 */
	private List<Consultation> newConsultationList = new ArrayList<Consultation>();
	private final int pageSize = 20;
	/**
	 * Highest page requested so far. onScroll moves it forward by one, and addHandler moves it
	 * back when that page comes back empty.
	 */
	private int curPage = 1;
	private int queryId = -1;
	/**
	 * Set only once a network is present, so an offline tap on the list tab leaves it false and
	 * the next tap tries again.
	 */
	private boolean consultationListInitialized = false;
	/**
	 * True only when the launching intent's "cloudShownFirst" extra is exactly "yes".
	 */
	private boolean cloudShownFirst = false;
	private ConsultantManager service = ConsultantManagerImpl.getInstance();
	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask
			.getInstance(service,
					R.drawable.loading02,
					R.drawable.loading02, true);

	private TextView txtSpecialtyLevel, txtOraName, txtSpeciality,
			txtConsultingType, txtInterviewPrice, txtHonour, txtIntro;

	
	private LinearLayout llCloud, ll_loading_msg;
	private TextView txtIntroduction, txtConsultationList, txtCloud,
			txtCloudPrice, txtCloudPhone;
	private ScrollView srvIntro;
	private ListView lvConsultation;

	private Consultant consultant;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_consultantdetail);

		try
		{
			Intent it = this.getIntent();
			// The intent must carry the "fendelia.response" bundle and a "cloudShownFirst" extra. If
			// either is missing, the exception is caught below and every view set up after that
			// point is left unset.
			consultant = (Consultant) it.getBundleExtra(
					"fendelia.response").getParcelable(
					"response");
			queryId = consultant.getId();
			if (it.getStringExtra("cloudShownFirst").equals("yes"))
			{
				cloudShownFirst = true;
			}

			
			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtSpecialtyLevel = (TextView) findViewById(R.id.txtSpecialtyLevel);
			txtTitle.setText(consultant.getName());
			txtSpecialtyLevel.setText(consultant.getSpecialtyLevel());

			// A star count of 0 still lights one star. Only imgStar0 to imgStar4 exist, so a count
			// of 7 lights the same five as a count of 5.
			int star = consultant.getStar();
			if (star == 0)
			{
				star = 1;
			}

			for (int i = 0; i < star; i++)
			{
				if (0 == i)
				{
					findViewById(R.id.imgStar0)
							.setBackgroundResource(R.drawable.xingxing);
				} else if (1 == i)
				{
					findViewById(R.id.imgStar1)
							.setBackgroundResource(R.drawable.xingxing);
				} else if (2 == i)
				{
					findViewById(R.id.imgStar2)
							.setBackgroundResource(R.drawable.xingxing);
				} else if (3 == i)
				{
					findViewById(R.id.imgStar3)
							.setBackgroundResource(R.drawable.xingxing);
				} else if (4 == i)
				{
					findViewById(R.id.imgStar4)
							.setBackgroundResource(R.drawable.xingxing);
				}
			}

			ImageView iv_thumbnail = (ImageView) findViewById(R.id.iv_thumbnail);

			String consultantThumbnail = consultant.getThumbnailUrl();
			// The image is loaded by the shared update task, and the URL is also stored as the
			// view's tag.
			imageUpdateTask.addImageView(consultantThumbnail, iv_thumbnail);
			iv_thumbnail.setTag(consultantThumbnail);

			findViewById(R.id.btnOrder).setOnClickListener(this);
			findViewById(R.id.btnConsultation).setOnClickListener(this);
			findViewById(R.id.btnLocation).setOnClickListener(this);
			
			txtOraName = (TextView) findViewById(R.id.txtOraName);
			txtSpeciality = (TextView) findViewById(R.id.txtSpeciality);
			txtConsultingType = (TextView) findViewById(R.id.txtConsultingType);
			txtInterviewPrice = (TextView) findViewById(R.id.txtInterviewPrice);
			txtHonour = (TextView) findViewById(R.id.txtHonour);
			txtIntro = (TextView) findViewById(R.id.txtIntro);
			txtOraName.setText(consultant.getOraName());
			txtSpeciality.setText(consultant.getSpeciality());
			txtConsultingType.setText(consultant.getConsultingType());
			txtInterviewPrice.setText(""
					+ consultant.getInterviewPrice() + " 元/小时");
			txtHonour.setText(consultant.getHonour());
			txtIntro.setText(consultant.getIntro());

			findViewById(R.id.llBack).setOnClickListener(this);

			txtIntroduction = (TextView) findViewById(R.id.txtIntroduction);
			txtIntroduction.setOnClickListener(this);
			txtConsultationList = (TextView) findViewById(R.id.txtConsultationList);
			txtConsultationList.setOnClickListener(this);
			txtCloud = (TextView) findViewById(R.id.txtCloud);
			txtCloud.setOnClickListener(this);

			lvConsultation = (ListView) findViewById(R.id.lv);
			ll_loading_msg = (LinearLayout) findViewById(R.id.ll_loading_msg);

			lvConsultation.setOnItemClickListener(this);
			lvConsultation.setOnScrollListener(this);
			lvConsultation.setVisibility(View.GONE);

			llCloud = (LinearLayout) findViewById(R.id.llCloud);
			txtCloudPrice = (TextView) findViewById(R.id.txtCloudPrice);
			txtCloudPrice.setText("云咨询单价: " + consultant.getCloudPrice() + " 元/分钟");
			txtCloudPhone = (TextView) findViewById(R.id.txtCloudPhone);
			txtCloudPhone.setText(consultant.getCloudTel());
			phoneNum = consultant.getCloudTel();

			findViewById(R.id.txtAvailableTimeSearch).setOnClickListener(this);
			// The phone number is clickable only when the current status is "1". Otherwise it gets
			// no listener and is greyed out.
			if (consultant.getCurStatus().equals("1")) {
				findViewById(R.id.txtCloudPhone).setOnClickListener(this);
			}else{
				txtCloudPhone.setBackgroundColor(Color.GRAY);
			}
			
			srvIntro = (ScrollView) findViewById(R.id.srvIntro);

			lvConsultation.setVisibility(View.GONE);
			ll_loading_msg.setVisibility(View.GONE);

			// Cloud opens first only when it was requested and the cloud status is "3". The intro
			// tab is then styled as unselected, the cloud tab as selected, and the intro scroll
			// view is hidden while llCloud stays visible.
			if (cloudShownFirst == true
					&& consultant.getCloudStatus().equals("3"))
			{
				srvIntro.setVisibility(View.GONE);
				txtIntroduction.setTextColor(Color.WHITE);
				txtIntroduction
						.setBackgroundResource(R.color.doctor_menu_backgroud);
				txtCloud.setTextColor(Color.BLACK);
				txtCloud.setBackgroundResource(R.color.doctor_backgroud);
			} else
			{
				llCloud.setVisibility(View.GONE);
			}

			// Without cloud status "3" the cloud tab cannot be reached at all, whatever
			// cloudShownFirst says.
			if (!consultant.getCloudStatus().equals("3"))
			{
				txtCloud.setVisibility(View.GONE);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Handler initHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Only the first delivery after start waits 3000 ms: it is sent again with that delay,
			// so the main thread is not held. Clearing the flag stops later deliveries from waiting.
			if (Util.isFirstStart)
			{
				Util.isFirstStart = false;
				// A copy is sent because the Looper recycles the original message once this call
				// returns.
				sendMessageDelayed(Message.obtain(msg), 3000);
				return;
			}

			try
			{
				ArrayList<Consultation> consultationList = msg.getData()
						.getParcelableArrayList("consultations");
				// An empty first page sets no adapter. The list view then stays empty and onScroll
				// never asks for more.
				if (consultationList == null || consultationList.size() == 0)
				{
					if (!XRNetwork.isNetworkConnected(ConsultantDetailActivity.this))
					{
						XRNetwork.showNetworkError(ConsultantDetailActivity.this);
					} else
					{
						Toast.makeText(ConsultantDetailActivity.this,
								R.string.msg_consultation_notfound,
								Toast.LENGTH_SHORT).show();
					}

					return;
				}

				for (Consultation consultation : consultationList)
				{
					newConsultationList.add(consultation);
				}

				// The trailing null keeps the item count at 20 times the number of full pages,
				// plus one, which is the count onScroll checks for.
				newConsultationList.add(null);
				ConsultationListAdapter adapter_new = new ConsultationListAdapter(
						ConsultantDetailActivity.this, newConsultationList);
				lvConsultation.setAdapter(adapter_new);

			} catch (Exception e)
			{
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id)
	{
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// new request
		if ((firstVisibleItem + visibleItemCount) == totalItemCount
				&& 1 == (totalItemCount % pageSize))
		{
			int nextPage = totalItemCount / pageSize + 1;
			// Skips requests past the last page reported by BaseXmlHandler. It also skips repeated
			// scroll events for a page already requested, since curPage has then moved forward.
			if (nextPage > BaseXmlHandler.getRunningListLastPage()
					|| nextPage != curPage + 1)
			{
				return;
			}

			ll_loading_msg.setVisibility(View.VISIBLE);

			curPage = nextPage;

			GetConsultationTask addConsultationTask = new GetConsultationTask(
					addHandler);

			// Only the "consultant" and "self" query types send a request. Any other value makes
			// no request, yet curPage has already been moved forward.
			if (queryType.equals("consultant"))
			{
				addConsultationTask.execute(curPage, queryId);
			} else if (queryType.equals("self"))
			{
				// For "self" an expired session sends the user back to the main screen and closes
				// this one instead of loading.
				if (XRNetwork.isSessionTimeout())
				{
					Toast.makeText(this, R.string.msg_session_timeout,
							Toast.LENGTH_LONG).show();
					Intent it = new Intent(this, XRMainActivity.class);
					startActivity(it);
					this.finish();
				} else
				{
					addConsultationTask.execute(curPage);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	private Handler addHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Hides the loading row that onScroll showed before the request.
			ll_loading_msg.setVisibility(View.INVISIBLE);

			ArrayList<Consultation> consultations = msg.getData()
					.getParcelableArrayList("consultations");

			if (consultations == null || consultations.size() == 0)
			{
				// The next scroll asks for the page that failed again.
				curPage--;
				return;
			} else
			{
				// Drops the trailing null so the new page follows the real items, then adds a null
				// back at the end.
				newConsultationList
						.remove(newConsultationList.size() - 1);
			}

			for (Consultation consultation : consultations)
			{
				newConsultationList.add(consultation);
			}
			
			newConsultationList.add(null);

			// Assumes initHandler already set a ConsultationListAdapter, which holds because
			// onScroll needs at least 21 items before sending any request here.
			ConsultationListAdapter adapter_downloaded = (ConsultationListAdapter) lvConsultation
					.getAdapter();
			adapter_downloaded.notifyDataSetChanged();
		}
	};

	
	
	@Override
	public void onClick(View v)
	{
		// Any tab tap first resets all three tabs to the unselected look. The second switch then
		// marks only the tapped one as selected.
		switch (v.getId())
		{
			case R.id.txtIntroduction:
			case R.id.txtConsultationList:
			case R.id.txtCloud:
				txtIntroduction.setTextColor(Color.WHITE);
				txtIntroduction
						.setBackgroundResource(R.color.doctor_menu_backgroud);
				txtConsultationList.setTextColor(Color.WHITE);
				txtConsultationList
						.setBackgroundResource(R.color.doctor_menu_backgroud);
				txtCloud.setTextColor(Color.WHITE);
				txtCloud.setBackgroundResource(R.color.doctor_menu_backgroud);
			break;
		}

		switch (v.getId())
		{
			case R.id.llBack:
				this.finish();
			break;

			case R.id.btnOrder:

				if (!XRNetwork.isNetworkConnected(this))
				{
					XRNetwork.showNetworkError(this);
					return;
				}
				Bundle bundle0 = new Bundle();
				bundle0.putParcelable("response", consultant);

				// A user who is not logged in, or whose session has timed out, goes to
				// LoginActivity with source "order" and the consultant bundle. Otherwise the user
				// goes straight to AppointActivity.
				if (UserImpl.hasLogin == false
						|| XRNetwork.isSessionTimeout())
				{
					Intent it = new Intent(this, LoginActivity.class);
					it.putExtra("login_src", "order");
					it.putExtra("fendelia.response", bundle0);
					startActivity(it);
				} else
				{
					Intent it = new Intent(this, AppointActivity.class);
					it.putExtra("fendelia.response", bundle0);
					startActivity(it);
				}
			break;

			case R.id.btnConsultation:
				if (!XRNetwork.isNetworkConnected(this))
				{
					XRNetwork.showNetworkError(this);
					return;
				}

				Bundle bundle1 = new Bundle();
				bundle1.putParcelable("response", consultant);

				if (UserImpl.hasLogin == false
						|| XRNetwork.isSessionTimeout())
				{
					// Same login check as ordering, but with source "consult", leading to
					// ConsultActivity.
					Intent it = new Intent(this, LoginActivity.class);
					it.putExtra("fendelia.response", bundle1);
					it.putExtra("login_src", "consult");
					startActivity(it);
				} else
				{
					Intent it = new Intent(this,
							ConsultActivity.class);
					it.putExtra("fendelia.response", bundle1);
					startActivity(it);
				}
			break;

			case R.id.btnLocation:
				if (!XRNetwork.isNetworkConnected(this))
				{
					XRNetwork.showNetworkError(this);
					return;
				}

				Bundle bundle2 = new Bundle();
				bundle2.putParcelable("response", consultant);
				
				Intent it = new Intent(this, ConsultantLocationMap.class);
				it.putExtra("fendelia.response", bundle2);
				// The map screen gets the consultant and a "consultant" query type.
				it.putExtra("queryType", "consultant" );
				startActivity(it);
			break;

			case R.id.txtIntroduction:

				txtIntroduction.setTextColor(Color.BLACK);
				txtIntroduction.setBackgroundResource(R.color.doctor_backgroud);
				lvConsultation.setVisibility(View.GONE);
				ll_loading_msg.setVisibility(View.GONE);
				llCloud.setVisibility(View.GONE);
				srvIntro.setVisibility(View.VISIBLE);
			break;

			case R.id.txtConsultationList:

				txtConsultationList.setTextColor(Color.BLACK);
				txtConsultationList
						.setBackgroundResource(R.color.doctor_backgroud);
				lvConsultation.setVisibility(View.VISIBLE);
				srvIntro.setVisibility(View.GONE);
				llCloud.setVisibility(View.GONE);

				if (consultationListInitialized == false)
				{
					if (!XRNetwork.isNetworkConnected(this))
					{
						XRNetwork.showNetworkError(this);
						return;
					} else
					{
						consultationListInitialized = true;
					}
					// Loads page 1 for this consultant once. Later pages come from onScroll.
					GetConsultationTask initConsultationTask = new GetConsultationTask(
							initHandler);
					initConsultationTask.execute(1, queryId);
				}
			break;
			// 云咨询
			case R.id.txtCloud:
				txtCloud.setTextColor(Color.BLACK);
				txtCloud.setBackgroundResource(R.color.doctor_backgroud);
				llCloud.setVisibility(View.VISIBLE);
				srvIntro.setVisibility(View.GONE);
				lvConsultation.setVisibility(View.GONE);
				ll_loading_msg.setVisibility(View.GONE);
			break;
			
			case R.id.txtCloudPhone:


				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call. This case only runs when onCreate registered the listener for status "1".
				Intent dialIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phoneNum)); 

				startActivity(dialIntent);

			break;
			
			case R.id.txtAvailableTimeSearch:
				if (!XRNetwork.isNetworkConnected(this))
				{
					XRNetwork.showNetworkError(this);
					return;
				}
				Intent intentSearch = new Intent(this, AppointmentDatetimeActivity.class);
				// The consultant id is sent as a string, and "yes" marks this as a query-only
				// visit.
				intentSearch.putExtra("consultantId", ""+consultant.getId());
				intentSearch.putExtra("query", "yes");
				startActivity(intentSearch);
				
			break;
		}
	}

	/**
	 * Filled in onCreate from the cloud phone number and read when txtCloudPhone is tapped.
	 */
	private String phoneNum;
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Paired with StatService.onPause so the analytics service can time each visit to this
		// screen.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		StatService.onPause(this);
	}
}
