/*
 * Shows first-level knowledge classes, each row with a class name and a picture loaded in the
 * background by ImageBatchUpdateTask. Rows are reused, and the picture key last queued for an icon
 * is kept in its tag so rebinding a row to the same picture does not queue it again.
 * cancelUpdateImage finishes the current task and resumeUpdateImage fetches a task from
 * getInstance again, so image loading can be paused and restarted around the screen's life.
 */
package cn.fendelia.mobile.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.asynctask.ImageBatchUpdateTask;
import cn.fendelia.mobile.business.api.BaseManager;
import cn.fendelia.mobile.business.api.domain.KnowledgeLevel1;
import cn.fendelia.mobile.business.impl.KnowledgeManagerImpl;

import java.util.ArrayList;

public class KnowledgeLevel1ListAdapter extends BaseAdapter {

	private static String tag = KnowledgeLevel1ListAdapter.class.getName();

	private BaseManager service;
	private LayoutInflater inflater;
	private ImageBatchUpdateTask imageUpdateTask;
	private ArrayList<KnowledgeLevel1> knowledgeLevel1List;

	private Boolean isBlocked;

	public KnowledgeLevel1ListAdapter(Context context, ArrayList<KnowledgeLevel1> level1List) {
		this.service = KnowledgeManagerImpl.getInstance();
		imageUpdateTask = ImageBatchUpdateTask.getInstance(service, R.drawable.loading03, R.drawable.loading03, false);
		inflater = LayoutInflater.from(context);
		this.knowledgeLevel1List = level1List;
	}

	@Override
	public int getCount() {
		return knowledgeLevel1List == null ? 0 : knowledgeLevel1List.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			convertView = inflater.inflate(R.layout.knowledge_level1_cell, null);
		}

		KnowledgeLevel1 level1 = knowledgeLevel1List.get(position);

		String classPicture = level1.getClassPicture();

		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_class_picture);

		// For example, a reused row already tagged with the same classPicture skips the queue; a
		// new row, or one showing a different picture, is queued and retagged.
		if (null == icon.getTag() || !icon.getTag().equals(classPicture)) {
			icon.setClickable(false);
			imageUpdateTask.addImageView(classPicture, icon);
			icon.setTag(classPicture);
		}

		TextView name = (TextView) convertView.findViewById(R.id.tv_class_name);
		name.setText(level1.getClassName());

		return convertView;
	}

	public void cancelUpdateImage() {
		// getView keeps queuing onto whichever task this field holds, so resumeUpdateImage
		// replaces it before rows are bound again.
		imageUpdateTask.Finish();
	}

	public void resumeUpdateImage() {
		imageUpdateTask = ImageBatchUpdateTask.getInstance(service, R.drawable.loading03, R.drawable.loading03, false);
	}

	public Boolean getIsBlocked() {
		return isBlocked;
	}

	public void setIsBlocked(Boolean isBlocked) {
		this.isBlocked = isBlocked;
	}
}
