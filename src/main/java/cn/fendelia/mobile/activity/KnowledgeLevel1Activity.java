/*
 * Shows a loading layout, runs GetKnowledgeLevel1ListTask, and once mHandler receives the
 * top-level knowledge categories, replaces the layout with a grid of them. A null or empty result
 * opens ErrorActivity instead and finishes this screen. Tapping a cell opens
 * KnowledgeLevel2Activity with that category. onResume and onPause switch the grid adapter's image
 * updating back on and off, but only after the grid exists.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.asynctask.GetKnowledgeLevel1ListTask;
import cn.fendelia.mobile.business.api.KnowledgeManager;
import cn.fendelia.mobile.business.api.domain.KnowledgeLevel1;
import cn.fendelia.mobile.business.impl.KnowledgeManagerImpl;
import cn.fendelia.mobile.listadapter.KnowledgeLevel1ListAdapter;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

/**
 * 知识库-一级分类
 * 
 */
public class KnowledgeLevel1Activity extends Activity implements
		AdapterView.OnItemClickListener {

	private static String tag = KnowledgeLevel1Activity.class.getName();

	KnowledgeManager service = KnowledgeManagerImpl.getInstance();

	ArrayList<KnowledgeLevel1> level1List;

	/**
	 * The Handler is built in a field initializer while the activity is constructed on the main
	 * thread, so handleMessage runs there and may touch views. The task delivers its result in the
	 * message's data bundle under "level1List".
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final KnowledgeLevel1Activity self = KnowledgeLevel1Activity.this;
			// Kept in a field because onItemClick indexes it by grid position. The adapter is
			// built from this same list, so a position maps straight to an element.
			level1List = msg.getData().getParcelableArrayList("level1List");
			if (level1List == null || level1List.size() == 0) {
				Intent intent = new Intent(KnowledgeLevel1Activity.this,
						ErrorActivity.class);
				// This screen's own launch intent is wrapped as a PendingIntent and passed to
				// ErrorActivity under "source".
				PendingIntent source = PendingIntent.getActivity(self, 0,
						getIntent(), 0);
				intent.putExtra("source", source);
				startActivity(intent);
				self.finish();
			} else {
				// Until this call the loading layout is shown, so the back button and the grid
				// only exist after data arrives. Before that, findViewById for the grid returns
				// null, which onResume and onPause check for.
				setContentView(R.layout.knowledge_level1);
				// 返回事件
				findViewById(R.id.llBack).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								finish();
							}
						});

				GridView gv_knowledge_level1_list = (GridView) findViewById(R.id.gv_knowledge_level1_list);
				KnowledgeLevel1ListAdapter adapter = new KnowledgeLevel1ListAdapter(
						KnowledgeLevel1Activity.this, level1List);
				// The blocked flag comes from Util.getWeiboed. It is read here once and read again
				// on every onResume, so a change made on another screen reaches the grid when the
				// user returns.
				adapter.setIsBlocked(Util.getWeiboed(getApplicationContext()));
				gv_knowledge_level1_list.setAdapter(adapter);
				gv_knowledge_level1_list.setOnItemClickListener(self);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_loading_screen);

		GetKnowledgeLevel1ListTask task = new GetKnowledgeLevel1ListTask(
				mHandler);
		task.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Null while the task is still loading, because the loading layout has no such grid. In
		// that case there is no adapter to update.
		GridView gv_knowledge_level1_list = (GridView) findViewById(R.id.gv_knowledge_level1_list);
		if (gv_knowledge_level1_list != null) {
			KnowledgeLevel1ListAdapter adapter = ((KnowledgeLevel1ListAdapter) gv_knowledge_level1_list
					.getAdapter());
			adapter.setIsBlocked(Util.getWeiboed(getApplicationContext()));
			// Pairs with cancelUpdateImage in onPause, so images load only while the screen is in
			// the foreground.
			adapter.resumeUpdateImage();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);

		GridView gv_knowledge_level1_list = (GridView) findViewById(R.id.gv_knowledge_level1_list);
		if (gv_knowledge_level1_list != null){
			KnowledgeLevel1ListAdapter adapter = ((KnowledgeLevel1ListAdapter) gv_knowledge_level1_list
					.getAdapter());
			adapter.cancelUpdateImage();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		KnowledgeLevel1 level1 = level1List.get(position);

		Intent intent = new Intent(KnowledgeLevel1Activity.this,
				KnowledgeLevel2Activity.class);
		intent.putExtra("level1", level1);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reports every menu item as handled without acting on it.
		return true;
	}

}
