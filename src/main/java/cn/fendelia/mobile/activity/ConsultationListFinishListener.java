package cn.fendelia.mobile.activity;

import android.view.View;

/**
 * Closes the given list activity on click. It serves as the list's back button.
 */
class ConsultationListFinishListener implements View.OnClickListener {

	final ConsultationListActivity activity;
	
	ConsultationListFinishListener(ConsultationListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
