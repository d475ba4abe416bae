/*
 * Shows second- and lower-level knowledge entries with two row layouts: top or non-leaf entries
 * get the level-2 cell with a toggle icon, other entries get the plain level-3 cell. Because both
 * kinds share one recycled pool, a reused row is checked for the toggle view and re-inflated when
 * it is the wrong kind.
 */
package cn.fendelia.mobile.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.business.api.BaseManager;
import cn.fendelia.mobile.business.api.domain.KnowledgeLevel2;
import cn.fendelia.mobile.business.api.domain.KnowledgeLevel2.Mode;
import cn.fendelia.mobile.business.impl.KnowledgeManagerImpl;

import java.util.ArrayList;

public class KnowledgeLevelXListAdapter extends BaseAdapter  {
	
	
	/**
	 * Swaps the backing list in place without notifying the list view, so the view shows the new
	 * rows only after notifyDataSetChanged is called.
	 */
	public void setKnowledgeLevelXList(ArrayList<KnowledgeLevel2> knowledgeLevelXList) {
		this.knowledgeLevelXList = knowledgeLevelXList;
	}


	private static String tag = KnowledgeLevelXListAdapter.class.getName();

	BaseManager service = KnowledgeManagerImpl.getInstance();

	private LayoutInflater inflater;

	private ArrayList<KnowledgeLevel2> knowledgeLevelXList;


	public KnowledgeLevelXListAdapter(Context context,ArrayList<KnowledgeLevel2> knowledgeLevelXList) {
		inflater = LayoutInflater.from(context);
		this.knowledgeLevelXList = knowledgeLevelXList;
	}

	@Override
	public int getCount() {
		return knowledgeLevelXList == null ? 0 : knowledgeLevelXList.size();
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

		KnowledgeLevel2 levelX = knowledgeLevelXList.get(position);

		// Top or non-leaf entries use the cell with a toggle icon
		if (levelX.isTop || levelX.getIsLeaf().equals("0")) {
			if (null == convertView || null == convertView.findViewById(R.id.ib_toggle)) {
				convertView = inflater.inflate(R.layout.knowledge_level2_cell, null);
			}

			ImageView toggle = (ImageView) convertView.findViewById(R.id.ib_toggle);

			// Only a top entry can reach here with isLeaf "1"; its toggle is hidden but keeps its
			// space. Every non-leaf entry shows the toggle whatever its mode.
			if (levelX.getIsLeaf().equals("1")) {
				toggle.setVisibility(View.INVISIBLE);
			} else if (levelX.mode == Mode.collapse) {
				toggle.setVisibility(View.VISIBLE);
			} else {
				toggle.setVisibility(View.VISIBLE);
			}
		}

		else {

			// A leaf row that arrives with a toggle view is a recycled level-2 cell and is
			// replaced.
			if (null == convertView || null != convertView.findViewById(R.id.ib_toggle)) {
				convertView = inflater.inflate(R.layout.knowledge_level3_cell, null);
			}
		}

		TextView name = (TextView) convertView.findViewById(R.id.tv_class_name);
		name.setText(levelX.getClassName());

		convertView.setBackgroundColor(Color.TRANSPARENT);

		return convertView;
	}

}
