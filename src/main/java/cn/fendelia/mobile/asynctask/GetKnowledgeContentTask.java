/*
 * Fetches one knowledge content item by its class number off the UI thread and posts it to a
 * Handler under "content".
 */
package cn.fendelia.mobile.asynctask;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.fendelia.mobile.business.api.KnowledgeManager;
import cn.fendelia.mobile.business.api.domain.KnowledgeContent;
import cn.fendelia.mobile.business.impl.KnowledgeManagerImpl;

/**
 * 获取知识内容
 * 
 */
public class GetKnowledgeContentTask extends
		AsyncTask<Object, Object, KnowledgeContent> {

	private final String tag = GetKnowledgeContentTask.class.getName();

	private KnowledgeManager service = KnowledgeManagerImpl.getInstance();

	private Handler handler;

	public GetKnowledgeContentTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected KnowledgeContent doInBackground(Object... params) {
		KnowledgeContent content = null;
		// The first argument is required: with no arguments this index throws, while a null value
		// skips the lookup and posts null.
		String classNo = (String) params[0];
		if (classNo != null) {
			content = service.getContent(classNo);
		}
		return content;
	}

	@Override
	protected void onPostExecute(KnowledgeContent content) {
		// Runs on the UI thread; getData returns the message's own bundle, creating it if needed,
		// so filling it needs no setData call.
		Message message = handler.obtainMessage();
		Bundle bundle = message.getData();
		bundle.putParcelable("content", content);
		handler.sendMessage(message);
	}

}
