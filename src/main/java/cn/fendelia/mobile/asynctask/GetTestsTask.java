/*
 * Fetches the tests for one id in the background through the TestManager and posts the list to a
 * Handler under "tests". onPostExecute runs on the UI thread.
 */
package cn.fendelia.mobile.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.fendelia.mobile.business.api.TestManager;
import cn.fendelia.mobile.business.api.domain.Test;
import cn.fendelia.mobile.business.impl.TestManagerImpl;

import java.util.ArrayList;

/**
 * @功能描述: 异步获取数据类
 * 
 */
public class GetTestsTask extends
		AsyncTask<String, Object, ArrayList<Test>> {

	private final String tag = GetTestsTask.class.getName();

	TestManager service = TestManagerImpl.getInstance();

	private Handler handler;

	public GetTestsTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected ArrayList<Test> doInBackground(String... parm) {
		ArrayList<Test> tests = null;
		// Only a single id triggers the lookup; no arguments or several leave the result null,
		// which is still posted.
		if (parm.length == 1) {
			String id = parm[0];
			tests = service.getTestList(id);
		}
		return tests;
	}

	@Override
	protected void onPostExecute(ArrayList<Test> result) {
		Message msg = handler.obtainMessage();
		msg.getData().putParcelableArrayList("tests", result);
		handler.sendMessage(msg);
	}
}
