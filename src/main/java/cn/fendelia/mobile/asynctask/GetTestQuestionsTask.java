/*
 * Fetches the question list for one test id in the background through the TestManager and posts it
 * to a Handler under "testQuestions".
 */
package cn.fendelia.mobile.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.fendelia.mobile.business.api.TestManager;
import cn.fendelia.mobile.business.api.domain.TestQuestion;
import cn.fendelia.mobile.business.impl.TestManagerImpl;

import java.util.ArrayList;

/**
 * @功能描述: 异步获取数据类
 * 
 */
public class GetTestQuestionsTask extends
		AsyncTask<String, Object, ArrayList<TestQuestion>> {

	private final String tag = GetTestQuestionsTask.class.getName();

	TestManager service = TestManagerImpl.getInstance();
	
	private Handler handler;

	public GetTestQuestionsTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected ArrayList<TestQuestion> doInBackground(String... parm) {
		ArrayList<TestQuestion> testQuestions = null;
		// Exactly one id is expected; with no ids or several, no lookup happens and null is
		// posted.
		if (parm.length == 1) { // 获取试题
			String id = parm[0];
			testQuestions = service.getTestQuestionList(id);
		}
		return testQuestions;
	}

	@Override
	protected void onPostExecute(ArrayList<TestQuestion> result) {
		// The message has no what code, so the receiver identifies the result only by its bundle
		// key.
		Message msg = handler.obtainMessage();
		msg.getData().putParcelableArrayList("testQuestions", result);
		handler.sendMessage(msg);
	}
}
