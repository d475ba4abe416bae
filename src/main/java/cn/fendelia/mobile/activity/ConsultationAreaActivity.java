/*
 * Shows the consultation area list and a full-screen search popup over the top bar. The popup's
 * radio buttons store a search type of 0, 1 or 2. Its keyword button calls onSearchRequested,
 * which turns that number into the searchType string placed in the search's app data and opens the
 * system search dialog. ConsultantListActivity's onCreate reads a searchType string with these
 * values from APP_DATA.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.business.impl.UserImpl;
import cn.fendelia.mobile.listadapter.ConsultationAreaAdapter;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConsultationAreaActivity extends Activity {

	private ConsultationAreaAdapter adapterArea;
	private LinearLayout llPopWindowSearch;
	private PopupWindow popupWindow;  
	private LinearLayout llSearchItems;   
	
	private TextView txtTitle;
	
	private ArrayList<JSONObject> areas = new ArrayList<JSONObject>(); 
	
	/**
	 * onSearchRequested maps 0, 1 and 2 to all, cloudConusltant and conusltation. It starts at 0
	 * to match radAll being checked.
	 */
	private Integer searchType = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_consultationarea);

		fetchConsultationArea();
		
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		
		// popupWindow is created by initSearchPopMenu at the end of onCreate, before any click can
		// arrive. The negative y offset lifts the popup by the bar's height so that it covers the
		// bar.
		findViewById(R.id.txtSearch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {   
				LinearLayout tbl=(LinearLayout)findViewById(R.id.xr_all_topbar); 
				popupWindow.showAsDropDown(tbl, 0, -tbl.getHeight());     
				popupWindow.update();   
			}
		});
		
		initSearchPopMenu(); 
	}
	  
	private void initSearchPopMenu(){      
		LayoutInflater inflater=(LayoutInflater) ConsultationAreaActivity.this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.xr_search, null);
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		TextView txtKeywordSearch=(TextView)popupView.findViewById(R.id.txtKeywordSearch);
		txtKeywordSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StatService.onEvent(ConsultationAreaActivity.this, "buttonClick", "搜索");
				onSearchRequested();        
			}
		});
		
		// The back button sits in the activity layout, not in the popup, so it is looked up on the
		// activity.
		ConsultationAreaActivity.this.findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				ConsultationAreaActivity.this.finish();
			}
		});
		
		LinearLayout llPopWindowBlank = (LinearLayout)popupView.findViewById(R.id.llBlank);
		llPopWindowBlank.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				popupWindow.dismiss();    
			}
		});
		
		llSearchItems = (LinearLayout)popupView.findViewById(R.id.llSearchItems);   
		RadioButton radAll=(RadioButton)popupView.findViewById(R.id.radAll);
		// Each radio's tag is the searchType it selects; selectSearchType reads it back as an
		// Integer.
		radAll.setTag(0);
		radAll.setChecked(true);
		RadioButton radCloudConusltant=(RadioButton)popupView.findViewById(R.id.radCloudConusltant);
		radCloudConusltant.setTag(1);
		RadioButton radConusltation=(RadioButton)popupView.findViewById(R.id.radConusltation);
		radConusltation.setTag(2);
		
		radAll.setOnClickListener(selectSearchType);
		radCloudConusltant.setOnClickListener(selectSearchType);
		radConusltation.setOnClickListener(selectSearchType);
	}
	  
	private android.view.View.OnClickListener selectSearchType = new View.OnClickListener() { 
		public void onClick(View v) {
			RadioButton rad = (RadioButton)v;
			searchType = (Integer)rad.getTag();
		}
	};
	
    /**
     * Appends the areas and binds them to the activity's list. A null or empty result leaves the
     * list without an adapter.
     */
    public void fetchConsultationArea(){ 
		ArrayList<JSONObject> consultationAreas = UserImpl.getConsultationArea();
		if(consultationAreas==null || consultationAreas.size()==0)return;

		for(JSONObject consultationArea : consultationAreas )
		{
			areas.add(consultationArea); 
		}
		
		ListView lv_new = (ListView) findViewById(R.id.lv);
		adapterArea = new ConsultationAreaAdapter(this,areas);   
    	lv_new.setAdapter(adapterArea);  
    }
	
	@Override
	public boolean onSearchRequested() {  
		popupWindow.dismiss();
		Bundle appDataBundle = new Bundle();
		
		// Any other value puts no searchType into the bundle.
		if(searchType==0){
			appDataBundle.putString("searchType", "all");
		}else if(searchType==1){
			appDataBundle.putString("searchType", "cloudConusltant");
		}
		if(searchType==2){
			appDataBundle.putString("searchType", "conusltation");
		}
	    // There is no initial query and no preselection, and false for globalSearch keeps the
	    // search within the app.
	    startSearch(null, false, appDataBundle, false);   
	    return true;
	}   
}
