/*
 * Shows consultation problem categories in one list and the subcategories of the selected category
 * in a second list, with a keyword search in a popup over the top bar. onCreate loads both lists
 * from UserImpl at index 0. showSubProblem reloads both for a new index so the category adapter
 * knows which row is selected. The popup's radio buttons store a number in searchType, and
 * onSearchRequested turns it into a string in the app data bundle it passes to the system search.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.business.impl.UserImpl;
import cn.fendelia.mobile.listadapter.ConsultationProblemAdapter;
import cn.fendelia.mobile.listadapter.ConsultationSubProblemAdapter;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 在线咨询问题分类界面
 *
 */
public class ConsultationProblemActivity extends Activity{
		
	/**
	 * Reused across reloads. It is cleared and refilled only when UserImpl returns a non-empty
	 * list, so an empty result keeps the previous entries and adapter.
	 */
	private ArrayList<JSONObject> problems = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> subProblems = new ArrayList<JSONObject>();

	private ListView lvProblem;    
	private ConsultationProblemAdapter adapterProblem;
	
	private PopupWindow popupWindow;
	
	private LinearLayout llPopWindowSearch;
	private LinearLayout llSearchItems;
	
	// 搜索类型
	private Integer searchType = 0;
	// 点击事件
	private android.view.View.OnClickListener selectSearchType = new View.OnClickListener() {		
		public void onClick(View v) {
			RadioButton rad = (RadioButton)v;
			// The cast works because initSearchPopMenu tags each radio button with an Integer.
			searchType = (Integer)rad.getTag();
		}
	};
	
	private TextView txtTitle;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xr_consultationproblem);
		fetchConsultationProblem(0);	
		fetchConsultationSubProblem(0);	
	
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		
		// 打开关键字搜索		
		findViewById(R.id.txtSearch).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				LinearLayout tbl = (LinearLayout) findViewById(R.id.xr_all_topbar);
				// A y offset of minus the bar's height puts the popup's top at the bar's top, so
				// it covers the bar instead of hanging below it.
				popupWindow.showAsDropDown(tbl, 0, -tbl.getHeight());
				popupWindow.update();
				
			}
		});

		// Still inside onCreate, so popupWindow exists before any click on the search button can
		// reach it.
		initSearchPopMenu();
	}

	private void initSearchPopMenu() {

		// 根据模板创建view
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater .inflate(R.layout.xr_search, null);
		
		popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true); //设置PopupWindow可获得焦点
		popupWindow.setOutsideTouchable(true); //设置PopupWindow可触摸
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); //设置非PopupWindow区域可触摸		
		
		TextView txtKeywordSearch = (TextView)popupView.findViewById(R.id.txtKeywordSearch);
		txtKeywordSearch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				StatService.onEvent(ConsultationProblemActivity.this, "buttonClick", "搜索");
				onSearchRequested();
			}
		});
			
		//点击返回
		findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener(){			public void onClick(View v){
			finish();
		}
		});
		
		// Tapping the blank area of the search layout closes the popup without searching.
		LinearLayout llPopWindowBlank = (LinearLayout)popupView.findViewById(R.id.llBlank);
		llPopWindowBlank.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		llSearchItems = (LinearLayout)popupView.findViewById(R.id.llSearchItems);

		RadioButton radAll = (RadioButton)popupView.findViewById(R.id.radAll);
		radAll.setTag(0); // 全部
		radAll.setChecked(true);
		
		RadioButton radCloudConusltant = (RadioButton)popupView.findViewById(R.id.radCloudConusltant);
		radCloudConusltant.setTag(1); //云咨询师
		
		RadioButton radConusltation = (RadioButton)popupView.findViewById(R.id.radConusltation);
		radConusltation.setTag(2); //咨询
		
		// 点击事件 
		radAll.setOnClickListener(selectSearchType);
		radCloudConusltant.setOnClickListener(selectSearchType);
		radConusltation.setOnClickListener(selectSearchType);

	}
    
    /**
	 * 获取咨询问题分类的值
	 */
	public void fetchConsultationProblem( Integer selectedPosition){
		ArrayList<JSONObject> consultationProblems = UserImpl.getConsultationProblem();
		
		if (consultationProblems!=null&&consultationProblems.size()!=0){
			problems.clear();
			for (JSONObject consultationProblem:consultationProblems){
				problems.add(consultationProblem);
			}
			lvProblem = (ListView)findViewById(R.id.lv);
			// selectedPosition goes to a new adapter, so the whole category list is rebuilt
			// whenever the selection changes.
			adapterProblem = new ConsultationProblemAdapter(this, problems,selectedPosition);
			lvProblem.setAdapter(adapterProblem);
		}
	}
	
	/**
	 * 获取咨询问题子类的值
	 */
	public void fetchConsultationSubProblem(Integer index){
		ArrayList<JSONObject> consultationSubProblems = UserImpl.getConsultationSubProblem(index);
		
		if (consultationSubProblems!=null&&consultationSubProblems.size()!=0){
			subProblems.clear();
			for (JSONObject consultationSubProblem:consultationSubProblems){
				subProblems.add(consultationSubProblem);
			}
			ListView lvSubProblem = (ListView)findViewById(R.id.lvSubProblem);
			lvSubProblem.setDivider(null);
			ConsultationSubProblemAdapter adapterSubproblem = new ConsultationSubProblemAdapter(this, subProblems);
			lvSubProblem.setAdapter(adapterSubproblem);
		}
	}
	
	public void showSubProblem(Integer index) {
		fetchConsultationSubProblem(index);
		// Subcategories load first for the new index, then the category list is rebuilt with that
		// index marked as selected.
		fetchConsultationProblem(index);
	}
	
	// 搜索
	public boolean onSearchRequested() {

		// 关闭弹出
		popupWindow.dismiss();
		
		Bundle appDataBundle = new Bundle();

		// 全部时全部检索
		if (searchType==0) {
			appDataBundle.putString("searchType","all");
		} else if (searchType==1) {
			appDataBundle.putString("searchType","cloudConusltant");
		} 
		// This is a separate if rather than an else-if. Each value from 0 to 2 still maps to one
		// string, and any other value leaves searchType out of the bundle.
		if (searchType==2){
			appDataBundle.putString("searchType","conusltation");
		} 
			
		// No initial query and no text selection. The bundle reaches the search activity as app
		// data, and returning true tells the framework the request was handled.
		startSearch(null,false, appDataBundle, false);	
		
		return true;
	}
	
}
