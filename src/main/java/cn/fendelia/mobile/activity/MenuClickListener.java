/*
 * Opens the filter that the current listing does not already fix: a province listing gets the
 * problem popup, a consultation-type listing gets the area popup, a cloud listing opens
 * AboutCloudConsultation, and any other type does nothing. Both popups drop down from the top bar
 * and are built by the activity before this listener is attached.
 */
package cn.fendelia.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import cn.fendelia.mobile.R;

class MenuClickListener implements View.OnClickListener {
	
	private final ConsultantListActivity activity;
	
	MenuClickListener(ConsultantListActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		
		LinearLayout tbl=(LinearLayout)activity.findViewById(R.id.xr_all_topbar); 
		if(activity.queryType.equals("province")){
			activity.problemPopupWindow.showAsDropDown(tbl, 0, 0);  
			activity.problemPopupWindow.update();
		}else if(activity.queryType.equals("consultationType")){
			activity.areaPopupWindow.showAsDropDown(tbl, 0, 0);    
			activity.areaPopupWindow.update();
		}else if(activity.queryType.equals("cloud")){
			Intent intentHelp = new Intent(activity, AboutCloudConsultation.class);
			activity.startActivity(intentHelp);
		}
	}
}
