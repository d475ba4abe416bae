/*
 * Lists consultations in pages of 20 and loads further pages as the user scrolls to the bottom.
 * onCreate picks one of three query modes from the "queryType" extra: a consultant's id, the
 * user's own consultations, or a title keyword search. It starts GetConsultationTask for page 1,
 * and initHandler then swaps in the list layout and adapter. onScroll starts another task for the
 * next page, and addHandler appends its result. Once a page has loaded, newConsultationList ends
 * with a null entry, and that entry together with curPage gates further requests.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.asynctask.GetConsultationTask;
import cn.fendelia.mobile.business.api.domain.Consultant;
import cn.fendelia.mobile.business.api.domain.Consultation;
import cn.fendelia.mobile.business.impl.xml.BaseXmlHandler;
import cn.fendelia.mobile.listadapter.ConsultationListAdapter;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 咨询列表界面
 */
public class ConsultationListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener{
	private static String tag = ConsultationListActivity.class.getName(); //调试标记
	/**
	 * onScroll infers the next page number by dividing the row count by this value, so it assumes
	 * full pages of this size.
	 */
	private final int pageSize = 20; //每页大小
    /**
     * Last page requested; stays 0 until onCreate starts page 1.
     */
    private int curPage = 0; //当前页

    /**
     * Loaded consultations plus one trailing null after the last one; ConsultationListAdapter is
     * built on this same list.
     */
    List<Consultation> newConsultationList = new ArrayList<Consultation>();
    
    public String queryType = "consultant";
    private int queryId = -1;
    private String keyword = "";
        
    @Override
	public void onCreate(Bundle savedInstanceState) {	
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading_screen);
		
		//加载第一页
		try {
			Intent intent = getIntent();
			// A null queryType makes equals throw, which the catch below turns into the list
			// layout and an error toast. An unrecognised value starts no task and leaves the
			// loading layout.
			queryType = intent.getStringExtra("queryType");
			GetConsultationTask initConsultationTask = new GetConsultationTask(initHandler);

			if (queryType.equals("consultant")) {
				Consultant consultant = (Consultant) intent.getBundleExtra("fendelia.response").getParcelable("response");
				queryId = consultant.getId();
				// The task receives the page first, then the consultant id. "search" passes an
				// empty string before the keyword, and "self" passes only the page.
				initConsultationTask.execute(1, queryId);
			} else if (queryType.equals("self")){
				initConsultationTask.execute(1);				
			} else if (queryType.equals("search")){
				keyword =intent.getStringExtra("titleKeyword");
				initConsultationTask.execute(1, "", keyword);
			}
			curPage = 1;
			
		} catch (Exception e){
			setContentView(R.layout.xr_consultationlist);
			Toast.makeText(this, R.string.msg_consultation_fetching_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/*
	* 初始化最初的值
	*/
	private Handler initHandler = new Handler() {		
		
		@Override	
		public void handleMessage(Message msg) {
			ConsultationListActivity home = ConsultationListActivity.this;
			home.setContentView(R.layout.xr_consultationlist);
			findViewById(R.id.llBack).setOnClickListener(new ConsultationListFinishListener(home));
			// The type is unchecked; the task must put an ArrayList of Consultation under
			// "consultations".
			ArrayList<Consultation> newConsultations = msg.getData().getParcelableArrayList("consultations");
			if (newConsultations!=null&&newConsultations.size()!=0){
			for (Consultation newConsultation:newConsultations){
				newConsultationList.add(newConsultation); //填补最初得到信息的数组
				}
				// The trailing null adds one row beyond the data, so a full page of 20 gives 21
				// rows, which onScroll depends on. An empty first page binds no adapter at all.
				newConsultationList.add(null);
				ListView lv_new_consultation = (ListView)home.findViewById(R.id.lv);	
				lv_new_consultation.setOnItemClickListener(home);
		   // 设置adapter
				ListAdapter adapter = new ConsultationListAdapter(home, newConsultationList);
				lv_new_consultation.setAdapter(adapter);
				lv_new_consultation.setOnScrollListener(ConsultationListActivity.this);	//添加滚动事件(调用滚动方法)			
 
			}
		}
	};
	
	/*
	 * 重写handler 在其内部可以引用控件与更改控件内容
	 */
	private Handler addHandler=new Handler() { //向下添加数据
		@Override
		public void handleMessage(Message msg) {
			LinearLayout ll_loading_msg = ((LinearLayout)findViewById(R.id.ll_loading_msg));
			ll_loading_msg.setVisibility(View.INVISIBLE);
			ConsultationListActivity home = ConsultationListActivity.this;
			ArrayList<Consultation> new_consultations = msg.getData().getParcelableArrayList("consultations");
			if (new_consultations!=null && new_consultations.size()!=0){
				// This drops the trailing null. An empty page skips this block, so the null stays,
				// the loading message is hidden and curPage steps back, so the next scroll asks for
				// that page again.
				newConsultationList.remove(newConsultationList.size()-1);
				for (Consultation newConsultation:new_consultations){
					newConsultationList.add(newConsultation);
				}
				newConsultationList.add(null);
				ListView lv_new_consultation = (ListView)home.findViewById(R.id.lv);			
				ConsultationListAdapter adapter_downloaded = (ConsultationListAdapter)lv_new_consultation.getAdapter();
				adapter_downloaded.notifyDataSetChanged();
			} else {
				curPage--;
			}
			
		}
	};

	public void onClick(View view){
	
	}
	
	public void onItemClick(AdapterView<?> adapter, View view, int position, long rowid){	
	}
	
	 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int  totalItemCount){
	    	// True when the last row, which is the null entry, is on screen.
	    	boolean lastItemVisibleFlag = (firstVisibleItem + visibleItemCount == totalItemCount);
	        // Worked example: after page 1 the list holds 20 items plus the null, so
	        // totalItemCount is 21, 21 % 20 == 1, and nextPage = 21 / 20 + 1 = 2. After page 2, 41
	        // rows give page 3. A short last page leaves a remainder other than 1, so no further
	        // request is made.
	        if (lastItemVisibleFlag && 1 == totalItemCount%pageSize){
	            int nextPage = totalItemCount/pageSize + 1; //新一页的页号
	            int runningListLastPage = BaseXmlHandler.getRunningListLastPage();	
	            // curPage is advanced before the task runs. Repeated scroll events at the same row
	            // count then fail nextPage == curPage+1 until addHandler either grows the list or
	            // steps curPage back.
	            if (nextPage <= runningListLastPage && nextPage == curPage+1){ //指定的下一页必须小于等于所有页数，并且与上一次下拉的页不能相同
	    			LinearLayout ll_loading_msg = (LinearLayout)findViewById(R.id.ll_loading_msg);
	    			ll_loading_msg.setVisibility(View.VISIBLE);
	    			curPage = nextPage;
	                GetConsultationTask addConsultationTask = new GetConsultationTask(addHandler);
	              	if (queryType.equals("consultant")) {
	    				addConsultationTask.execute(curPage, queryId);
	    			} else if (queryType.equals("search")){
	    				addConsultationTask.execute(curPage, "", keyword);
	    			} else if (queryType.equals("self")){
	    				// For the user's own list, an expired session opens XRMainActivity and
	    				// ends this screen instead of loading the page, although curPage has
	    				// already advanced.
	    				if (XRNetwork.isSessionTimeout())  {
							Toast.makeText(this, R.string.msg_session_timeout, Toast.LENGTH_LONG).show();
						    Intent intent = new Intent(this, XRMainActivity.class);
							startActivity(intent);
							finish();
	    				} else {
	    					addConsultationTask.execute(curPage);				
	    				}
	    			}
	            }
	        }
	    }
	
	 public void onScrollStateChanged(AbsListView view, int scrollState){
	    	
	  }
	
    public void onDestroy(){
    	super.onDestroy();
    }
    
	public void onResume() {
		super.onResume();
		
		//百度统计页面跟踪
		StatService.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		
		//百度统计页面跟踪
		StatService.onPause(this);
	}

}
