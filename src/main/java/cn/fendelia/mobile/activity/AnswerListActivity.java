/*
 * Shows a problem and its answers in a pull-to-refresh list. The problem, built from the launching
 * intent's extras, is kept at index 0 of answerList, with fetched answers after it. Each load goes
 * through updateListView, which numbers the load and starts an UpdateExListThread that asks
 * UserImpl.getAnswerList for answers on one side of a boundary time. UpdateHandler merges the
 * batch on the main looper and tells the list view it is done. Consultors can open a reply screen,
 * and a successful return reloads the list from scratch.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.fendelia.mobile.MyListView;
import cn.fendelia.mobile.R;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.business.impl.UserImpl;
import cn.fendelia.mobile.listadapter.AnswerListAdapter;

import com.baidu.mobstat.StatService;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerListActivity extends Activity {
	private Looper looper = null;
	/**
	 * 0 requests "up" and any other value "down"; it is set by the list's refresh callback and
	 * overwritten with the direction the handler receives.
	 */
	private int freshType = 1;
	private Context context;
	private MyListView list;
	private int problemId = -1;
	private ArrayList<JSONObject> answerList = new ArrayList<JSONObject>();
	/** Loads started so far; only the batch of the latest one is shown. */
	private int loads = 0;
	private JSONObject problem = new JSONObject();
	private ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answerlist);
		findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.llWrite).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logged-out users and expired sessions both go to the login screen with the
				// "questionWrite" source; only a profile whose consultor flag is "1" opens the
				// reply screen, with request code 1.
				if (UserImpl.hasLogin) {
					if (XRNetwork.isSessionTimeout()) {
						Intent intent = new Intent(AnswerListActivity.this, LoginActivity.class);
						intent.putExtra("login_src", "questionWrite");
						startActivity(intent);
					} else {
						if (UserImpl.userProfile.getIsConsultor().equals("1")) {// 咨询师才能进入回复页面
							Intent intent = new Intent(AnswerListActivity.this, ReplyProblemActivity.class);
							intent.putExtra("problemId", problemId + "");
							startActivityForResult(intent, 1);
							return;
						} else {
							Toast.makeText(AnswerListActivity.this, "只有咨询师才能直接回复!", Toast.LENGTH_LONG).show();
							return;
						}
					}
				} else {
					Intent intent = new Intent(AnswerListActivity.this, LoginActivity.class);
					intent.putExtra("login_src", "questionWrite");
					startActivity(intent);
				}
			}
		});
		
		looper = Looper.getMainLooper();
		context = getApplicationContext();
		list = (MyListView) findViewById(R.id.answerList);
		AnswerListAdapter slAdapter = new AnswerListAdapter(this, answerList);
		list.setAdapter(slAdapter);
		list.setOnRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh(int updown) {
				freshType = updown;
				updateListView();
			}
		});

		try {
			problem.put("problemId", getIntent().getIntExtra("problemId", -1));
			problem.put("title", getIntent().getStringExtra("title"));
			problem.put("content", getIntent().getStringExtra("content"));
			problem.put("createTime", getIntent().getStringExtra("createTime"));
			problem.put("rongkerAccount",getIntent().getStringExtra("rongkerAccount"));
			problem.put("replyNum", getIntent().getIntExtra("replyNum", 0));
			problem.put("readNum", getIntent().getIntExtra("readNum", 0));
			problemId = getIntent().getIntExtra("problemId", -1);

			updateListView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (resultCode == RESULT_OK) {// 返回成功！
				// Request code 0 puts a locally built reply in front of the replyList of the
				// answer at the returned position, so it appears without a reload; an answer with
				// two replies ends up with three, the new one first. The slots hold 1000, the
				// content, the time twice, the current account and an empty string.
				if (requestCode == 0) {// 如果是回复操作
					String content = data.getStringExtra("content");
					String time = data.getStringExtra("time");
					Integer position = data.getIntExtra("position", 1);
					JSONArray ele = new JSONArray();
					ele.put(0, 1000);
					ele.put(1, content);
					ele.put(2, time);
					ele.put(3, time);
					ele.put(4, UserImpl.userProfile.getUserAccount());
					ele.put(5, "");
					JSONArray replyList = new JSONArray();
					replyList.put(0, ele);

					JSONArray oldList = answerList.get(position).getJSONArray("replyList");
					int len = oldList.length();
					for (int j = 0; j < len; j++) {
						JSONArray oldData = oldList.getJSONArray(j);
						replyList.put(j + 1, oldData);
					}

					answerList.get(position).put("replyList", replyList);
					list.onRefreshComplete(position);
				} else if (requestCode == 1) {// 如果是回复问题操作
					// Clearing makes the next worker see an empty copy, which forces a "down" load
					// from now plus one hour, and the handler then puts the problem back at index
					// 0.
					freshType = 0;// 重置刷新状态
					answerList.clear();// 清空列表
					updateListView();// 从网络读取最新回复
					list.onRefreshComplete(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateListView() {
		progressDialog = ProgressDialog.show(AnswerListActivity.this, "", getResources().getString(R.string.loading), true);
		progressDialog.setCancelable(true);

		// Raised before the worker is constructed, so the worker's load field captures this new
		// number.
		loads++;
		new Thread(new UpdateExListThread()).start();
	}

	class UpdateExListThread implements Runnable {
		// Taken on the UI thread as the load starts, so the worker reads and writes its own copies
		// and hands its batch and direction to the handler with the load's number.
		private final int load = loads;
		private int freshType = AnswerListActivity.this.freshType;
		private final ArrayList<JSONObject> answerList = new ArrayList<JSONObject>(AnswerListActivity.this.answerList);
		private ArrayList<JSONObject> answerListNew = null;

		public void run() {
			String direction;

			if (freshType == 0) {
				direction = "up";
			} else {
				direction = "down";
			}

			// The fallback boundary is one hour past the current time; it stays in use when the
			// list holds only the header or when the stored createTime cannot be parsed.
			Timestamp time = new Timestamp(System.currentTimeMillis() + 60 * 60 * 1000);

			// Index 0 is the problem header, so "up" takes the createTime of the first answer at
			// index 1 and "down" takes the last entry's; for [problem, a, b], up uses a and down
			// uses b. With only the header, the direction is forced to "down".
			if (answerList.size() > 1) {
				try {
					if (freshType == 0) {
						time = Timestamp.valueOf(answerList.get(1).getString("createTime"));
					} else {
						time = Timestamp.valueOf(answerList.get(answerList.size() - 1).getString("createTime"));
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				direction = "down";
				freshType = 1;// 刷新设置
			}

			answerListNew = UserImpl.getAnswerList(direction, time.toString(), problemId);
			// The handler runs on the main looper, so list changes happen on the UI thread.
			new UpdateHandler(looper).obtainMessage(load, freshType, 0, answerListNew).sendToTarget();
		}
	}

	private class UpdateHandler extends Handler {

		public UpdateHandler(Looper looper) {
			super(looper);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A batch of a load that a later one has replaced is dropped.
			if (msg.what != loads) {
				return;
			}
			freshType = msg.arg1;
			ArrayList<JSONObject> answerListNew = (ArrayList<JSONObject>) msg.obj;

			// The first batch handled at start or after a clear inserts the problem header first,
			// so index 0 is the problem from then on.
			if (answerList == null || answerList.size() == 0) {
				answerList.add(0, problem);
			}

			// With no new answers, a "down" load reports -1 to the list view and an "up" load
			// reports 0.
			if (answerListNew == null || answerListNew.size() == 0) {
				if (freshType != 0) {
					list.onRefreshComplete(-1);// 通知listview 刷新数据完毕；无新数据
					
				} else {
					list.onRefreshComplete(freshType);
				}
			} else {
				// Newer answers go between the header and the existing answers: the header is
				// removed, the batch is inserted at the front and the header is put back, so
				// [problem, a, b] with batch [x, y] becomes [problem, x, y, a, b].
				if (freshType == 0) {
					answerList.remove(0);
					answerList.addAll(0, answerListNew);
					answerList.add(0, problem);
				} else {
					answerList.addAll(answerListNew);
				}

				// 通知listview 刷新数据完毕；
				list.onRefreshComplete(freshType);

			}

			progressDialog.cancel();

		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen's resume and pause to StatService.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
