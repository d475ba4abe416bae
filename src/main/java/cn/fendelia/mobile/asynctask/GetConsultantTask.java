/*
 * Fetches a page of consultants off the UI thread through the ConsultantManager and hands the list
 * to the caller's Handler. doInBackground picks the query from the argument count, and
 * onPostExecute, on the UI thread, posts one message whose data bundle holds the list under
 * "consultants".
 */
package cn.fendelia.mobile.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.fendelia.mobile.business.api.ConsultantManager;
import cn.fendelia.mobile.business.api.domain.Consultant;
import cn.fendelia.mobile.business.impl.ConsultantManagerImpl;

import java.util.ArrayList;

/**
 * @功能描述: 异步获取数据类
 * 
 */

public class GetConsultantTask extends
		AsyncTask<Object, Object, ArrayList<Consultant>> {

	private final String tag = GetConsultantTask.class.getName();

	ConsultantManager service = ConsultantManagerImpl.getInstance();

	private Handler handler;

	/**
	 * The handler receives every result and must be non-null, since onPostExecute calls it without
	 * a check.
	 */
	public GetConsultantTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected ArrayList<Consultant> doInBackground(Object... parm) {
		ArrayList consultant_ALL = null;
		// Argument count selects the query. Three values are queryType, queryValue and the page;
		// six are consType, province, name, viewType, orderType and the page. Any other count
		// returns null.
		if (parm.length == 3) {
			String queryType = (String) parm[0];
			String queryValue = (String) parm[1];
			int queryPage = (int) parm[2];
			consultant_ALL = service.getConsultant_ALL(queryType, queryValue,
					queryPage);
		} else if (parm.length == 6) {
			String consType = (String) parm[0];
			String province = (String) parm[1];
			String name = (String) parm[2];
			String viewType = (String) parm[3];
			String orderType = (String) parm[4];
			int queryPage = (int) parm[5];
			consultant_ALL = service.getConsultant_ALL(consType, province,
					name, viewType, orderType, queryPage);
		}
		return consultant_ALL;
	}

	@Override
	protected void onPostExecute(ArrayList<Consultant> result) {
		// The message carries no what code, so the receiver tells results apart only by the bundle
		// key; a null list is posted as null too.
		Message msg = handler.obtainMessage();
		msg.getData().putParcelableArrayList("consultants", result);
		handler.sendMessage(msg);
	}
}
