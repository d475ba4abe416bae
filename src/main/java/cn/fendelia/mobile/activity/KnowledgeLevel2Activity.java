/*
 * Receives a KnowledgeLevel1 under "level1", fetches its subcategories with
 * GetKnowledgeLevel2ListTask using the category's class number, then shows the parent's name, its
 * picture and a list of subcategories. The subcategories form a tree of KnowledgeLevel2 nodes.
 * add2List flattens that tree into levelXList, descending into a node only when it is not a leaf
 * and its mode is expand. Tapping a leaf opens KnowledgeContentActivity. Tapping another
 * KnowledgeLevel2 row toggles its mode and rebuilds the flattened list into the same adapter.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.asynctask.GetKnowledgeLevel2ListTask;
import cn.fendelia.mobile.asynctask.ImageUpdateTask;
import cn.fendelia.mobile.business.api.KnowledgeManager;
import cn.fendelia.mobile.business.api.domain.KnowledgeLevel1;
import cn.fendelia.mobile.business.api.domain.KnowledgeLevel2;
import cn.fendelia.mobile.business.api.domain.KnowledgeLevelX;
import cn.fendelia.mobile.business.impl.KnowledgeManagerImpl;
import cn.fendelia.mobile.listadapter.KnowledgeLevelXListAdapter;

import java.util.ArrayList;

/**
 * 知识库-二级分类
 * 
 */
public class KnowledgeLevel2Activity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static String tag = KnowledgeLevel2Activity.class.getName();

	private KnowledgeManager service = KnowledgeManagerImpl.getInstance();

	private KnowledgeLevel1 level1;
	/**
	 * level2List holds only the root nodes; their mode fields persist between taps. levelXList is
	 * the visible, flattened order that list positions index.
	 */
	private ArrayList<KnowledgeLevel2> level2List;
	private ArrayList<KnowledgeLevel2> levelXList;

	private Handler getKnowledgeLevel2ListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final KnowledgeLevel2Activity self = KnowledgeLevel2Activity.this;
			level2List = msg.getData().getParcelableArrayList("level2List");
			// Only null counts as a failure here; an empty list still builds the screen, with no
			// rows.
			if (level2List == null) {
				Intent intent = new Intent(KnowledgeLevel2Activity.this,
						ErrorActivity.class);
				PendingIntent source = PendingIntent.getActivity(self, 0,
						getIntent(), 0);
				intent.putExtra("source", source);
				startActivity(intent);
				self.finish();
			} else {
				setContentView(R.layout.knowledge_level2);

				// 知识库首页传母分类
				TextView tv_class_name = (TextView) findViewById(R.id.tv_parent_class_name);
				tv_class_name.setText(level1.getClassName());

				ImageView parent_class_picture = (ImageView) findViewById(R.id.iv_parent_class_picture);
				// Loads the parent category's picture into the header, passing
				// news_ads_placeholder for both drawable arguments.
				ImageUpdateTask task = new ImageUpdateTask(
						parent_class_picture, level1.getClassPicture(),
						R.drawable.news_ads_placeholder,
						R.drawable.news_ads_placeholder, service);
				task.execute();

				// 注册返回按钮事件
				findViewById(R.id.llBack).setOnClickListener(self);

				// Example: roots [A expanded with children a1 and a2, B collapsed] flatten to [A,
				// a1, a2, B], so position 2 is a2.
				levelXList = new ArrayList<KnowledgeLevel2>();
				add2List(level2List, levelXList);

				ListView lv_knowledge_levelx_list = (ListView) findViewById(R.id.lv_knowledge_levelx_list);
				KnowledgeLevelXListAdapter adapter = new KnowledgeLevelXListAdapter(
						KnowledgeLevel2Activity.this, levelXList);
				lv_knowledge_levelx_list.setAdapter(adapter);
				lv_knowledge_levelx_list.setOnItemClickListener(self);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_loading_screen);

		level1 = (KnowledgeLevel1) getIntent().getExtras().getParcelable(
				"level1");
		// Without a "level1" extra no task is started, and the loading layout stays on screen.
		if (level1 != null) {
			GetKnowledgeLevel2ListTask task = new GetKnowledgeLevel2ListTask(
					getKnowledgeLevel2ListHandler);
			task.execute(level1.getClassNumber());
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the flattened list, not level2List, so it can land on a child node.
		KnowledgeLevelX levelx = levelXList.get(position);

		// 判断当前项是否为叶子节点(1:叶子节点)
		if (levelx.getIsLeaf().equals("1")) {
			Intent intent = new Intent(this, KnowledgeContentActivity.class);
			intent.putExtra("level1", level1);
			intent.putExtra("levelx", levelx);
			startActivity(intent);
		} else {
			if (levelx instanceof KnowledgeLevel2) {
				KnowledgeLevel2 level2 = (KnowledgeLevel2) levelx;
				if (level2.mode == KnowledgeLevel2.Mode.collapse) {
					level2.mode = KnowledgeLevel2.Mode.expand;
				} else {
					level2.mode = KnowledgeLevel2.Mode.collapse;
				}

				// The list is rebuilt from the roots so the new mode takes effect. Children keep
				// their own modes, so collapsing A and then expanding it again restores any deeper
				// expansions beneath it.
				levelXList = new ArrayList<KnowledgeLevel2>();
				add2List(level2List, levelXList);

				ListView lv_knowledge_levelx_list = (ListView) findViewById(R.id.lv_knowledge_levelx_list);
				KnowledgeLevelXListAdapter adapter = (KnowledgeLevelXListAdapter) lv_knowledge_levelx_list
						.getAdapter();
				// The existing adapter receives the new list and is notified, so the rows
				// re-render.
				adapter.setKnowledgeLevelXList(levelXList);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llBack:
			finish();
			break;
		}
	}

	/**
	 * Walks the tree depth first, appending each parent before its visible children; the recursion
	 * depth equals the tree depth.
	 */
	private void add2List(ArrayList<KnowledgeLevel2> source,
			ArrayList<KnowledgeLevel2> target) {
		for (KnowledgeLevel2 level2 : source) {
			target.add(level2);
			// A leaf's children are never added, even if it has some.
			if (!level2.getIsLeaf().equals("1")) {
				if (level2.getChildren() != null
						&& level2.mode == KnowledgeLevel2.Mode.expand) {
					add2List(level2.getChildren(), target);
				}
			}
		}
	}

}
