/*
 * Click handler that closes the ConsultantListActivity it was built with, whatever view was
 * tapped.
 */
package cn.fendelia.mobile.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	
	private final ConsultantListActivity activity;
	
	BackClickListener(ConsultantListActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {   
		activity.finish();
	}
}
