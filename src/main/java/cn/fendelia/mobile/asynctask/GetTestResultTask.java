/*
 * Sends a test and the user's answers to the TestManager in the background to get a result, then
 * posts that result to a Handler under "testResult".
 */
package cn.fendelia.mobile.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.fendelia.mobile.business.api.TestManager;
import cn.fendelia.mobile.business.api.domain.Test;
import cn.fendelia.mobile.business.api.domain.TestResult;
import cn.fendelia.mobile.business.impl.TestManagerImpl;

import java.util.ArrayList;

/**
 * @功能描述: 异步获取数据类
 * 
 */
public class GetTestResultTask extends AsyncTask<Object, Object, TestResult> {

	private final String tag = GetTestResultTask.class.getName();

	TestManager service = TestManagerImpl.getInstance();

	private Handler handler;

	public GetTestResultTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected TestResult doInBackground(Object... parm) {
		// The arguments must be a Test followed by an ArrayList of answer strings; the list's
		// element type is not checked at runtime, and any other argument count posts null.
		TestResult testResult = null;
		if (parm.length == 2) { // 获取测试结果
			Test test = (Test) parm[0];
			ArrayList<String> answer = (ArrayList<String>) parm[1];
			testResult = service.getTestResult(test, answer);
		}
		return testResult;
	}

	@Override
	protected void onPostExecute(TestResult result) {
		Message msg = handler.obtainMessage();
		msg.getData().putParcelable("testResult", result);
		handler.sendMessage(msg);
	}
}
