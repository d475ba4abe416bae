/*
 * Loads a page of consultations in the background through the ConsultationManager and returns it
 * to a Handler under the key "consultations". The number of arguments picks the query: one for the
 * user's own consultations, two for a type id, three for a title search.
 */
package cn.fendelia.mobile.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.fendelia.mobile.business.api.ConsultationManager;
import cn.fendelia.mobile.business.api.domain.Consultation;
import cn.fendelia.mobile.business.impl.ConsultationManagerImpl;

import java.util.ArrayList;

/**
 * @功能描述: 异步获取数据类
 * 
 */
public class GetConsultationTask extends
		AsyncTask<Object, Object, ArrayList<Consultation>> {

	private final String tag = GetConsultationTask.class.getName();

	ConsultationManager service = ConsultationManagerImpl.getInstance();

	private Handler handler;

	public GetConsultationTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected ArrayList<Consultation> doInBackground(Object... parm) {
		// Stays null for any argument count other than one, two or three, and that null is still
		// posted. Each page and id must be an Integer, or its cast throws.
		ArrayList<Consultation> consultations = null;
		if (parm.length == 1) { // 获取自己的咨询
			int page = (Integer) parm[0];
			consultations = service.getSelfConsultation_ALL(page);
		} else if (parm.length == 2) { // 按编号获取咨询
			int page = (Integer) parm[0];
			int typeId = (Integer) parm[1];
			consultations = service.getConsultation_ALL(page, typeId);
		} else if (parm.length == 3) { // 按关键字获取咨询，第二个参数不使用
			int page = (Integer) parm[0];
			String title = (String) parm[2];
			consultations = service.getConsultation_ALL(page, title);
		}
		return consultations;
	}

	@Override
	protected void onPostExecute(ArrayList<Consultation> result) {
		Message msg = handler.obtainMessage();
		msg.getData().putParcelableArrayList("consultations", result);
		handler.sendMessage(msg);
	}
}
