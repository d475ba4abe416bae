/*
 * Loads the full list of first-level knowledge tags through the KnowledgeManager on a background
 * thread and delivers it to a Handler. It takes no arguments: doInBackground ignores its
 * parameters, and onPostExecute posts the list, which may be null, in a single message.
 */
package cn.fendelia.mobile.asynctask;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.fendelia.mobile.business.api.KnowledgeManager;
import cn.fendelia.mobile.business.api.domain.KnowledgeLevel1;
import cn.fendelia.mobile.business.impl.KnowledgeManagerImpl;

import java.util.ArrayList;

/**
 * 获取知识一级标签列表
 * 
 */
public class GetKnowledgeLevel1ListTask extends
		AsyncTask<Object, Object, ArrayList<KnowledgeLevel1>> {

	private final String tag = GetKnowledgeLevel1ListTask.class.getName();

	private KnowledgeManager service = KnowledgeManagerImpl.getInstance();

	private Handler handler;

	public GetKnowledgeLevel1ListTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected ArrayList<KnowledgeLevel1> doInBackground(Object... params) {
		// Whatever getLevel1List returns, including null, passes through unchanged.
		ArrayList<KnowledgeLevel1> level1List = null;
		level1List = service.getLevel1List();
		return level1List;
	}

	/**
	 * The list is sent under "level1List" even when null. Runs on the UI thread.
	 */
	@Override
	protected void onPostExecute(ArrayList<KnowledgeLevel1> level1List) {
		Message message = handler.obtainMessage();
		Bundle bundle = message.getData();
		bundle.putParcelableArrayList("level1List", level1List);
		handler.sendMessage(message);
	}

}
