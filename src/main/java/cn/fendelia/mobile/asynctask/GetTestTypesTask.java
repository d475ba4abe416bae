/*
 * Loads the full list of test types through the TestManager on a background thread and posts it,
 * possibly null, to a Handler under "testTypes".
 */
package cn.fendelia.mobile.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.fendelia.mobile.business.api.TestManager;
import cn.fendelia.mobile.business.api.domain.TestType;
import cn.fendelia.mobile.business.impl.TestManagerImpl;

import java.util.ArrayList;

/**
 * @功能描述: 异步获取数据类
 * 
 */
public class GetTestTypesTask extends AsyncTask<String, Object, ArrayList<TestType>> {

	private final String tag = GetTestTypesTask.class.getName();

	TestManager service = TestManagerImpl.getInstance();

	private Handler handler;

	public GetTestTypesTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected ArrayList<TestType> doInBackground(String... parm) {
		ArrayList<TestType> testTypes = null;
		// The string arguments are ignored; every run requests the same full list.
		testTypes = service.getTestTypeList();
		return testTypes;
	}

	@Override
	protected void onPostExecute(ArrayList<TestType> result) {
		// Runs on the UI thread after the fetch; a null handler would throw here.
		Message msg = handler.obtainMessage();
		msg.getData().putParcelableArrayList("testTypes", result);
		handler.sendMessage(msg);
	}
}
