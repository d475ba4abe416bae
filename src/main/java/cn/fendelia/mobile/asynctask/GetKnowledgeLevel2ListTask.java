/*
 * Loads the second-level knowledge tags under one first-level tag number in the background and
 * posts the list to a Handler under "level2List".
 */
package cn.fendelia.mobile.asynctask;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.fendelia.mobile.business.api.KnowledgeManager;
import cn.fendelia.mobile.business.api.domain.KnowledgeLevel2;
import cn.fendelia.mobile.business.impl.KnowledgeManagerImpl;

import java.util.ArrayList;

/**
 * 获取知识二级标签列表
 * 
 */
public class GetKnowledgeLevel2ListTask extends
		AsyncTask<Object, Object, ArrayList<KnowledgeLevel2>> {

	private final String tag = GetKnowledgeLevel2ListTask.class.getName();

	private KnowledgeManager service = KnowledgeManagerImpl.getInstance();

	private Handler handler;

	public GetKnowledgeLevel2ListTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected ArrayList<KnowledgeLevel2> doInBackground(Object... params) {
		ArrayList<KnowledgeLevel2> level2List = null;
		// A first argument is required; a null tag number skips the call and a null list is
		// posted.
		String level1No = (String) params[0];
		if (level1No != null) {
			// The flag is always passed as true, so this task never uses getLevel2List with false.
			level2List = service.getLevel2List(level1No, true);
		}
		return level2List;
	}

	@Override
	protected void onPostExecute(ArrayList<KnowledgeLevel2> level2List) {
		Message message = handler.obtainMessage();
		Bundle bundle = message.getData();
		bundle.putParcelableArrayList("level2List", level2List);
		handler.sendMessage(message);
	}

}
