/*
 * Shows the message thread of one consultation passed in through the launching intent, and lets
 * the asker add a follow-up. onCreate copies the consultation's id, photo and names into fields,
 * then fetchConsultationDetail loads the messages through UserImpl and binds them to the list. The
 * first load and onActivityResult share newConsultationDetails. When AddConsultationDetailActivity
 * returns OK, onActivityResult appends a locally built entry to that list, so the adapter shows
 * it.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.business.api.domain.Consultation;
import cn.fendelia.mobile.business.impl.UserImpl;
import cn.fendelia.mobile.listadapter.ConsultationDetailAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 咨询对话详情窗口
 */
public class ConsultationDetailActivity extends Activity{
	private static String tag = ConsultationDetailActivity.class.getName(); //调试标记
	
    private ConsultationDetailAdapter adapter_new;    
    public String queryType = "consultant";
    
    /**
     * Backing list handed to adapter_new; a row appears on screen only after it is appended here
     * and notifyDataSetChanged is called.
     */
    private ArrayList<JSONObject> newConsultationDetails = new ArrayList<JSONObject>();
    private int queryId = -1;
    private String citizenName;
    private String citizenPhoto;
    private String consultantName;
    
    private TextView txtAdd;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		
		//获得对话的值
		Intent intent = getIntent();
		// The launching intent must carry a bundle "fendelia.response" holding a Consultation under
		// "response". Without it this line throws before any layout is set.
		Consultation consultation = (Consultation) intent.getBundleExtra("fendelia.response").getParcelable("response");
		citizenPhoto = consultation.getCitizenPhoto();
		queryId = consultation.getId();
		// The account goes into citizenName and the consultation's citizen name into
		// consultantName; both go to UserImpl as they are and are copied into rows appended later.
		citizenName = consultation.getAccount();
		consultantName = consultation.getCitizenName();
		
		setContentView(R.layout.activity_loading_screen);
		
		fetchConsultationDetail();	    
	}
    
    /**
	 * 获得对话详情并显示
	 */
    public void fetchConsultationDetail(){
		// Runs on the calling thread before the detail layout replaces the loading layout. A null
		// or empty result sets the detail layout but binds no adapter and no click listeners, and
		// only shows a toast.
		ArrayList<JSONObject> consultationDetails = UserImpl.getConsultationDetail(queryId, citizenName, consultantName);	
		setContentView(R.layout.xr_consultationdetail);
		if (consultationDetails!=null&&consultationDetails.size()!=0){
			for (JSONObject consultationDetail:consultationDetails){
				newConsultationDetails.add(consultationDetail);
			}
			ListView lv_new = (ListView)findViewById(R.id.lv);
			lv_new.setDivider(null);
			adapter_new = new ConsultationDetailAdapter(this, newConsultationDetails,citizenPhoto);
			lv_new.setAdapter(adapter_new);	
			
			//点击返回
			findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener(){			public void onClick(View v){
				finish();
			}
			});
			
			txtAdd=(TextView)findViewById(R.id.txtAdd);
			txtAdd.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					
					Intent intent  = new Intent(ConsultationDetailActivity.this,AddConsultationDetailActivity.class);
					// The id travels as a String, so the receiving activity must read it with
					// getStringExtra. Request code 0 is not checked in onActivityResult.
					intent.putExtra("query_id", queryId+"");
					startActivityForResult(intent, 0);
				}
			});
			
			//只有已登录的提问者本人才能继续对话
			if (UserImpl.hasLogin==false || citizenName.equals(UserImpl.userProfile.getUserAccount())==false) txtAdd.setVisibility(View.GONE);
			
		}else{
			Toast.makeText(this, R.string.msg_consultationdetail_notfound, Toast.LENGTH_SHORT).show();				
		}
	}
    
	/**
	 * 获得回调数据（添加完新对话后调用）
	 * @param resultCode 对话状态
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK adds a row. The entry is built locally from the returned "qContent", with
		// empty time and reply fields, instead of being reloaded from the server.
		if (resultCode == Activity.RESULT_OK) //成功返回
		{			
		 //先拼接个JSONObject 然后通知适配器
		 String qContent=	data.getStringExtra("qContent");
		 JSONObject consultationDetail = new JSONObject();
		 try {
			consultationDetail.put("citizenName", citizenName);
			consultationDetail.put("consultantName", consultantName);
			consultationDetail.put("qContent",qContent );
			consultationDetail.put("createTime", "");
			consultationDetail.put("replyContent", "");
			consultationDetail.put("replyTime", "");
			newConsultationDetails.add(consultationDetail);
			adapter_new.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
	}

    public void onScrollStateChanged(AbsListView view, int scrollState){
    	
    }
    
    public void onDestroy(){
    	super.onDestroy();
    }
    
    @Override
    public void onBackPressed(){
    	// The back key closes this screen directly with finish.
    	finish();
    }
}
