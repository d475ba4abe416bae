/*
 * Shows a paged list of consultants fetched in the background, filtered by province, problem type,
 * name and view type, and sorted by an order code. onCreate sets the filters from either a search
 * intent or the launching extras, then asks GetConsultantTask for page 1. initHandler swaps in the
 * list layout, wires the sort tabs, menu and popups, and fills the list. Scrolling to the footer
 * asks for the next page through addHandler, which appends to the same newConsultants list the
 * adapter shows. The sort tabs and the area and problem popups change a filter and call freshList,
 * which starts again at page 1.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.QuerySuggestionProvider;
import cn.fendelia.mobile.R;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.asynctask.GetConsultantTask;
import cn.fendelia.mobile.business.api.domain.Consultant;
import cn.fendelia.mobile.business.impl.UserImpl;
import cn.fendelia.mobile.business.impl.xml.BaseXmlHandler;
import cn.fendelia.mobile.listadapter.ConsultantListAdapter;
import cn.fendelia.mobile.listadapter.ConsultationAreaAdapter;
import cn.fendelia.mobile.listadapter.ConsultationProblemAdapter;
import cn.fendelia.mobile.listadapter.ConsultationSubProblemAdapter;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConsultantListActivity extends Activity implements AdapterView.OnItemClickListener , View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Set only once the first non-empty page arrives in initHandler; freshList and addHandler both
	 * use its adapter.
	 */
	ListView lvConsultant;
	TextView txtSearch;
	
	/**
	 * Read by MenuClickListener to choose which popup or page the menu opens; "search" marks a run
	 * started from the search dialog.
	 */
	String queryType="";
	private String queryValue="";
	/**
	 * Title shown in the header; initHandler rewrites it for a name search.
	 */
	String queryName="";
	
	/**
	 * Filter and order values passed, in this order and followed by curPage, to every
	 * GetConsultantTask; they stay empty until onCreate, a popup or a sort tab sets them.
	 */
	private String constype="";
	private String province="";
	private String name="";
	private String viewType = "";
	private String orderType = "";
	
	private ConsultationAreaAdapter adapterArea;
	private ConsultationProblemAdapter adapterProblem;
	PopupWindow areaPopupWindow;  
	PopupWindow problemPopupWindow;  
	
	/**
	 * Backing list of the consultant adapter. A trailing null is the footer entry: a full first
	 * page of 5 gets one, so the list holds 6 items and the check in onScroll fires.
	 */
	List<Consultant> newConsultants = new ArrayList<Consultant>();
	TextView txtDefault,txtCloud,txtStar,txtTime;
	
	private View areaPopupView;
	private View problemPopupView;
	/**
	 * onScroll and initHandler treat a page of this many rows as full.
	 */
	private final int pageSize = 5;
	/**
	 * Last page requested. onScroll only asks for curPage+1, and addHandler steps it back when
	 * that page comes back empty.
	 */
	private int curPage=0;
	
	private ArrayList<JSONObject> areas = new ArrayList<JSONObject>(); 
	private ArrayList<JSONObject> problems = new ArrayList<JSONObject>(); 
	private ArrayList<JSONObject> subProblems = new ArrayList<JSONObject>(); 
	
	private ListView lvProblem;
	
	/**
	 * True between freshList and the next addHandler result, telling addHandler that the list has
	 * no footer to remove.
	 */
	private boolean freshList = false;
	
	/**
	 * Builds the full-screen area popup and fills it; it should run only once, because
	 * fetchConsultationArea appends to areas without clearing it.
	 */
	final void initAreaPopMenu(){  
		LayoutInflater inflater=(LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		areaPopupView = inflater.inflate(R.layout.xr_areamenu, null);
		areaPopupWindow = new PopupWindow(areaPopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
		areaPopupWindow.setFocusable(true);
		areaPopupWindow.setOutsideTouchable(true);
		// A background drawable lets outside touches and the back key dismiss a PopupWindow on
		// older platform versions.
		areaPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		fetchConsultationArea();
	}
	
	final void initProblemPopMenu(){  
		LayoutInflater inflater=(LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		problemPopupView = inflater.inflate(R.layout.xr_problemmenu, null);
		problemPopupWindow = new PopupWindow(problemPopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
		problemPopupWindow.setFocusable(true);
		problemPopupWindow.setOutsideTouchable(true);
		problemPopupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		// Both lists start with position 0 selected, so the right-hand list shows the sub-problems
		// of the first category.
		fetchConsultationProblem(0);	
		fetchConsultationSubProblem(0);
	}   
	
	/**
	 * Leaves the area list as it was if the data is null or empty; otherwise it copies the data in
	 * and binds a new adapter to the popup's list.
	 */
	public void fetchConsultationArea(){ 
		ArrayList<JSONObject> consultationAreas = UserImpl.getConsultationArea();
		if(consultationAreas==null || consultationAreas.size()==0)return;
		for(JSONObject consultationArea : consultationAreas )
		{
			areas.add(consultationArea); 
		}
		
		ListView lv_new = (ListView) areaPopupView.findViewById(R.id.lv);
		adapterArea = new ConsultationAreaAdapter(this,areas,1);   
    	lv_new.setAdapter(adapterArea);  
    }
	
	/**
	 * Rebuilds the problem list with a fresh adapter that is given selectedPosition, so the list
	 * can mark the picked category. An empty result keeps the previous list.
	 */
	public void fetchConsultationProblem(Integer selectedPosition){
		ArrayList<JSONObject> consultationProblems = UserImpl.getConsultationProblem();
		if(consultationProblems==null || consultationProblems.size()==0)return;
		
		problems.clear();
		
		for(JSONObject consultationProblem : consultationProblems )
		{
			problems.add(consultationProblem); 
		}
		
		lvProblem = (ListView) problemPopupView.findViewById(R.id.lv);
		adapterProblem = new ConsultationProblemAdapter(this,problems,selectedPosition,1);   
    	lvProblem.setAdapter(adapterProblem); 
	}
	
	//选项触发的动作
	public void SearchByArea(String region,String province){
		areaPopupWindow.dismiss();
		txtSearch.setText(region+"▼");
		this.province=province;
		
		freshList();
	}
	
	/**
	 * Same as SearchByArea, but for a problem pick; the province filter is kept.
	 */
	public void SearchByProblem(String constypename,String constype){
		problemPopupWindow.dismiss(); 
		txtSearch.setText(constypename+"▼");
		this.constype=constype;
		freshList(); 
	}
	
	/**
	 * Loads the sub-problems for the picked category, then redraws the category list with that
	 * position selected.
	 */
	public void showSubProblem(Integer selectedPosition){
		fetchConsultationSubProblem(selectedPosition);
		fetchConsultationProblem(selectedPosition);
	}
	//根据左边的问题分类，获取相应的子问题分类
	public void fetchConsultationSubProblem(Integer selectedPosition){
		ArrayList<JSONObject> consultationSubProblems = UserImpl.getConsultationSubProblem(selectedPosition);
		if(consultationSubProblems==null || consultationSubProblems.size()==0)return;
		
		subProblems.clear();
		
		for(JSONObject consultationSubProblem : consultationSubProblems )
		{
			subProblems.add(consultationSubProblem); 
		}
		ListView lvSubProblem = (ListView)problemPopupView.findViewById(R.id.lvSubProblem);
		lvSubProblem.setDivider(null);
		ConsultationSubProblemAdapter adapterSubproblem = new ConsultationSubProblemAdapter(this,subProblems,1);
		lvSubProblem.setAdapter(adapterSubproblem);  
	}
	
	/**
	 * Reloads from page 1. freshList tells addHandler the list was just cleared, so there is no
	 * footer entry to drop. The list is told of the clearing at once, since an empty page never
	 * reaches addHandler's notification. Without a connection nothing changes.
	 */
	private void freshList(){   
		if(!XRNetwork.isNetworkConnected(this)){
			XRNetwork.showNetworkError(this);
		}else{
			freshList = true;
			newConsultants.clear();
			((ConsultantListAdapter)lvConsultant.getAdapter()).notifyDataSetChanged();
	    	GetConsultantTask addConsultantsTask = new GetConsultantTask(addHandler);
	    	curPage = 1; 
	    	addConsultantsTask.execute(constype,province,name,viewType,orderType,curPage);				
		}    	  
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        // The loading screen stays up until initHandler replaces it with the list layout.
        setContentView(R.layout.activity_loading_screen);   
        
        try{   
        	
        	Intent intent = getIntent();
            // A search from the system dialog carries the query and, in APP_DATA, the search type
            // that the caller's onSearchRequested set.
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
              String query = intent.getStringExtra(SearchManager.QUERY);
              
              SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                      QuerySuggestionProvider.AUTHORITY, QuerySuggestionProvider.MODE);
              // Stores the query so the suggestion provider can offer it again.
              suggestions.saveRecentQuery(query, null);
              
              Bundle data = intent.getBundleExtra(SearchManager.APP_DATA); 
              if(data!=null){
	              String searchType = data.getString("searchType");
	              // "all" searches by name, and "cloudConusltant" also limits to viewType 1.
	              // "conusltation" hands the keyword to ConsultationListActivity and closes this
	              // screen before any fetch starts.
	              if(searchType.equals("all")){   
	            	  name = query; 
	              }else if(searchType.equals("cloudConusltant")){ 
	            	  name = query;
	            	  viewType = "1";
	              }else if(searchType.equals("conusltation")){   
					Intent intentConsultationList = new Intent(this, ConsultationListActivity.class);
					intentConsultationList.putExtra("queryType", "search");
					intentConsultationList.putExtra("titleKeyword", query);   
	  	       	  	startActivity(intentConsultationList);  
	  	       	  	finish();
	  	       	  	return;  
	              }
              }
              // Without APP_DATA the query is saved but not applied, so the list loads with no
              // filter under the search title.
              queryType = "search";
              queryName = "搜索结果";   
            }else{
            	// Otherwise the caller's extras choose one filter: province and consultationType
            	// take queryValue, and cloud sets viewType 1. Any other type loads with no filter.
            	queryType = intent.getStringExtra("queryType");
            	queryValue = intent.getStringExtra("queryValue");
            	queryName = intent.getStringExtra("queryName");
	        	if(queryType.equals("province")){
	        		province=queryValue;
	        	}else if(queryType.equals("consultationType")){
	        		constype =queryValue;
	        	}else if(queryType.equals("cloud")){
	        		viewType = "1";
	        	}
        	}
            // Page 1 goes to initHandler, which builds the screen; later pages and reloads use
            // addHandler.
            curPage = 1; 
	    	GetConsultantTask initConsultantsTask = new GetConsultantTask(initHandler);
	    	initConsultantsTask.execute(constype,province,name,viewType,orderType,curPage);	
        }catch(Exception e){
        	setContentView(R.layout.xr_consultantlist);     
    		Toast.makeText(ConsultantListActivity.this, R.string.msg_consultant_fetching_error, Toast.LENGTH_SHORT).show(); 
        }   
    }
    
    @Override
	public void onResume() {
    	super.onResume();   
    	StatService.onResume(this);
    	try
    	{
	    	// The list exists only after initHandler has run, so this is null on the loading
	    	// screen. Resuming here restarts the adapter's image updates and redraws the list.
	    	ListView lv_new = (ListView) findViewById(R.id.lv);
	    	
	    	if(lv_new!=null){
		    	ConsultantListAdapter adapter_downloaded = (ConsultantListAdapter)lv_new.getAdapter();
		    	adapter_downloaded.resumeUpdateImage();
		    	adapter_downloaded.notifyDataSetChanged(); 
	    	} 
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}     	
    }
    @Override                       
    public void onPause() {
    	super.onPause(); 
    	StatService.onPause(this);
    }
    
	/**
	 * Handles page 1. If the page is empty, the bare list layout is shown with no listeners or
	 * popups set up; otherwise the whole screen is built.
	 */
	private Handler initHandler = new Handler(){
    	public void handleMessage(Message msg) {  
    		LinearLayout ll_loading_msg = (LinearLayout) findViewById(R.id.ll_loading_msg);
			ll_loading_msg.setVisibility(LinearLayout.INVISIBLE);
			ArrayList<Consultant> downloadedConsultants = msg.getData().getParcelableArrayList("consultants");
			
			if(downloadedConsultants==null || downloadedConsultants.size()==0){  
				setContentView(R.layout.xr_consultantlist);  
				return; 
			}
			
			View view = LayoutInflater.from(ConsultantListActivity.this).inflate(R.layout.xr_consultantlist, null);
	        if (view != null) {        
	        	setContentView(view);   
	        	
	        	//有查询条件，则改变TXT
	        	TextView txtQueryName = (TextView)ConsultantListActivity.this.findViewById(R.id.txtQueryName);
	        	
	    		// For a name search the header shows the name plus two extra lines, aligned left.
	    		if("search".equals(queryType) && name!=""){
	    			queryName = "搜索"+name;
	    			txtQueryName.setGravity(android.view.Gravity.LEFT);  
	        		txtQueryName.setText(queryName+"\n更多专家\nA-Z排序▼"); 
	    		}else{
	    			txtQueryName.setText(queryName);
	    		}
	    			   
				for (int i=0;i<downloadedConsultants.size();i++){
	        		Consultant consultant = downloadedConsultants.get(i);
	        		newConsultants.add(consultant);
	        	}  
				// Only a full page gets the footer entry, so a first page of 3 gives 3 items and
				// onScroll never asks for page 2.
				if(downloadedConsultants.size()>=pageSize){
					newConsultants.add(null);
				}
				ConsultantListAdapter adapterConsultant = new ConsultantListAdapter(ConsultantListActivity.this,newConsultants,queryType);
				lvConsultant = (ListView)findViewById(R.id.lv);
				lvConsultant.setAdapter(adapterConsultant);
				lvConsultant.setOnItemClickListener(ConsultantListActivity.this);
				lvConsultant.setOnScrollListener(ConsultantListActivity.this);
				
				txtDefault=(TextView) findViewById(R.id.txtDefault);
				txtCloud=(TextView) findViewById(R.id.txtCloud);
				txtStar=(TextView) findViewById(R.id.txtStar);
				txtTime=(TextView) findViewById(R.id.txtTime);
				 
				txtDefault.setOnClickListener(ConsultantListActivity.this);
				txtCloud.setOnClickListener(ConsultantListActivity.this);
				txtStar.setOnClickListener(ConsultantListActivity.this);
				txtTime.setOnClickListener(ConsultantListActivity.this);
				
				
				findViewById(R.id.llBack).setOnClickListener(new BackClickListener(ConsultantListActivity.this));   
				LinearLayout ll_choose_action = (LinearLayout)findViewById(R.id.ll_manage);
				ll_choose_action.setOnClickListener(new MenuClickListener(ConsultantListActivity.this));
				txtSearch = (TextView)findViewById(R.id.txtSearch);
				// The popups are built last, after txtSearch is found, because their pick handlers
				// write to it.
				initAreaPopMenu();
				initProblemPopMenu();
	        } 
    	} 
	};
	
	/**
	 * Handles every page after the first and every freshList reload, appending into
	 * newConsultants.
	 */
	private Handler addHandler = new Handler(){
    	public void handleMessage(Message msg) {  
    		LinearLayout ll_loading_msg = (LinearLayout) findViewById(R.id.ll_loading_msg);
			ll_loading_msg.setVisibility(LinearLayout.INVISIBLE);
			
			ArrayList<Consultant> downloadedConsultants = msg.getData().getParcelableArrayList("consultants");
			// An empty page returns before any footer handling, leaving the list as it was. A next
			// page steps curPage back, so the next scroll asks for it again.
			if(downloadedConsultants==null || downloadedConsultants.size()==0){  
				if(!freshList) curPage--;
				return; 
			}
			
			try{
				// After freshList there is no footer to drop; otherwise the trailing null is
				// removed before the new rows go in.
				if(freshList){    
					freshList = false;
				}else{
					newConsultants.remove(newConsultants.size()-1);
				}
				for(Consultant consultant:downloadedConsultants){
					newConsultants.add(consultant);
				}
				// A footer is added after every page here, full or not. A second full page gives
				// 11 items, so onScroll asks for page 3; a short page of 3 gives 9 items and
				// paging stops.
				newConsultants.add(null);
				ConsultantListAdapter adapterConsultant = (ConsultantListAdapter)lvConsultant.getAdapter();				
		    	adapterConsultant.notifyDataSetChanged();
			}catch(Exception e){
				
			}
    	} 
	};
	

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible and the count is one more than a multiple of 5,
		// meaning full pages plus the footer. With 6 items, page is 6/5+1 = 2.
		if(firstVisibleItem+visibleItemCount == totalItemCount && (1 == totalItemCount%pageSize)){ 
			int page = (totalItemCount/pageSize)+1;
			// Stops past the last page reported by BaseXmlHandler.
			if(page > BaseXmlHandler.getRunningListLastPage()) return;
			// Repeated scroll callbacks are ignored here: once curPage is set to page below, page
			// equals curPage rather than curPage+1 until the new rows arrive.
			if(page != curPage+1) return;    
			
			if(XRNetwork.isNetworkConnected(this)){
		        LinearLayout ll_loading_msg = (LinearLayout) findViewById(R.id.ll_loading_msg);
		        ll_loading_msg.setVisibility(LinearLayout.VISIBLE);
		    	curPage = page;
		    	GetConsultantTask addConsultantsTask = new GetConsultantTask(addHandler);
		    	addConsultantsTask.execute(constype,province,name,viewType,orderType,curPage);
			 }else{
				 XRNetwork.showNetworkError(this);
			 } 
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Each click first turns all four sort tabs back to white on the menu colour; the tab that was
	 * clicked is then marked black on the page colour.
	 */
	public void onClick(View v) {
		txtDefault.setTextColor(Color.WHITE);           
		txtDefault.setBackgroundResource(R.color.doctor_menu_backgroud); 
		txtCloud.setTextColor(Color.WHITE);
		txtCloud.setBackgroundResource(R.color.doctor_menu_backgroud);
		txtStar.setTextColor(Color.WHITE);
		txtStar.setBackgroundResource(R.color.doctor_menu_backgroud);
		txtTime.setTextColor(Color.WHITE);
		txtTime.setBackgroundResource(R.color.doctor_menu_backgroud);
		
		switch(v.getId()){
		case R.id.llBack:
			finish();
			break;
		case R.id.txtDefault:
			// When offline, all tabs stay reset to white and the filters are unchanged.
			if(!XRNetwork.isNetworkConnected(this)){
				XRNetwork.showNetworkError(this);	
			}else{
				txtDefault.setTextColor(Color.BLACK);
				txtDefault.setBackgroundResource(R.color.doctor_backgroud);	
				
				// Default order is code 3. Under a cloud listing viewType stays 1; otherwise the
				// view filter is cleared.
				if(queryType.equals("cloud")){  
					viewType="1";
				}else{
					viewType="";
				}
				
				orderType="3";
				freshList(); 
			}
	    	  
			break;
		case R.id.txtCloud:
			if(!XRNetwork.isNetworkConnected(this)){
				XRNetwork.showNetworkError(this);	  
			}else{
				txtCloud.setTextColor(Color.BLACK);
				txtCloud.setBackgroundResource(R.color.doctor_backgroud);
				// The cloud tab always limits to viewType 1, with order code 3.
				viewType = "1";
				orderType = "3";  
				freshList(); 
			}  
			break;
		case R.id.txtStar:
			if(!XRNetwork.isNetworkConnected(this)){  
				XRNetwork.showNetworkError(this);		  
			}else{
				txtStar.setTextColor(Color.BLACK);
				txtStar.setBackgroundResource(R.color.doctor_backgroud);
				
				// Order code 1, with the same view rule as the default tab.
				if(queryType.equals("cloud")){  
					viewType="1";
				}else{ 
					viewType="";
				}
				orderType = "1";
				
				freshList(); 
			}			
			break;
		case R.id.txtTime:
			if(!XRNetwork.isNetworkConnected(this)){
				XRNetwork.showNetworkError(this);	      
			}else{
				txtTime.setTextColor(Color.BLACK);
				txtTime.setBackgroundResource(R.color.doctor_backgroud);
				
				if(queryType.equals("cloud")){  
					viewType="1";
				}else{
					viewType="";
				}
				
				// Order code 2, with the same view rule as the default tab.
				orderType = "2";
				freshList(); 
			}
			break;
		default:
			break;
		}
	}
}
