/*
 * Shows a pull-to-refresh list of consultation questions, either all of them (showType "99") or
 * only the user's own ("100"), which requires a live login. Every load goes through
 * updateListView: the first one, each pull, each mode switch and each return from another screen.
 * updateListView increments loads and starts an UpdateExListThread, which snapshots the mode,
 * direction and current list and fetches a batch anchored at the createTime of the list's first or
 * last item. The worker posts that batch to an UpdateHandler on the main looper, which drops
 * batches from superseded loads and merges the rest into questionlist, the list that backs the
 * adapter. Tapping a row opens AnswerListActivity with that question's fields.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendelia.mobile.MyListView;
import cn.fendelia.mobile.R;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.business.impl.UserImpl;
import cn.fendelia.mobile.listadapter.QuestionListAdapter;

import com.baidu.mobstat.StatService;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListActivity extends Activity {
	private Context context;
	/**
	 * The main looper, handed to each UpdateHandler so results are handled on the UI thread.
	 */
	private Looper looper = null;

	private MyListView list;
	private String showType = "99";
	/**
	 * 0 anchors a load at the first item and inserts the batch at the front; any other value
	 * anchors at the last item and appends. It is set from the updown value of a pull.
	 */
	private int freshType = 1;
	/**
	 * Backs the adapter and is changed only on the UI thread; each worker reads its own copy.
	 */
	private ArrayList<JSONObject> questionlist = new ArrayList<JSONObject>();
	/** Loads started so far; only the batch of the latest one is shown. */
	private int loads = 0;
	private ProgressDialog progressDialog = null;
	private TextView txtSubTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionlist);
		looper = Looper.getMainLooper();

		context = getApplicationContext();

		list = (MyListView) findViewById(R.id.consultationlist);
		TextView listTitle = (TextView) findViewById(R.id.listname);
		txtSubTitle = (TextView) findViewById(R.id.txtSubTitle);

		QuestionListAdapter slAdapter = new QuestionListAdapter(this,
				questionlist);
		list.setAdapter(slAdapter);

		list.setOnRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh(int updown) {
				// In "100" mode, a missing login or an expired session ends the pull and opens the
				// login screen instead of loading; "99" mode loads in either case.
				if (UserImpl.hasLogin) {
					// 判断用户session是否超时
					if (XRNetwork.isSessionTimeout()
							&& showType.equals("100")) {
						list.onRefreshComplete(freshType);
						// 跳转到登录界面
						Intent intent = new Intent(QuestionListActivity.this,
								LoginActivity.class);
						intent.putExtra("login_src", "questionRefresh");
						startActivity(intent);
						return;
					}
				} else {
					if (showType.equals("100")) {
						list.onRefreshComplete(freshType);
						// 跳转到登录界面
						Intent intent = new Intent(QuestionListActivity.this,
								LoginActivity.class);
						intent.putExtra("login_src", "questionRefresh");
						startActivity(intent);
						return;
					}
				}
				// Must be set before updateListView, because the worker copies freshType when it
				// is constructed.
				freshType = updown;
				updateListView();
			}
		});
		listTitle.setText(R.string.main_question);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					Intent intent = new Intent(QuestionListActivity.this,
							AnswerListActivity.class);
					// Positions are offset by one from questionlist, so position 1 is index 0; a
					// missing key throws before startActivity and the tap does nothing.
					intent.putExtra("problemId", questionlist.get(position - 1)
							.getInt("problemId"));
					intent.putExtra("title", questionlist.get(position - 1)
							.getString("title"));
					intent.putExtra("content", questionlist.get(position - 1)
							.getString("content"));
					intent.putExtra("createTime", questionlist.get(position - 1)
							.getString("createTime"));
					intent.putExtra("rongkerAccount", questionlist.get(position - 1)
							.getString("rongkerAccount"));
					intent.putExtra("readNum",
							questionlist.get(position - 1).getInt("readNum"));
					intent.putExtra("replyNum",
							questionlist.get(position - 1).getInt("replyNum"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		findViewById(R.id.llWrite).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = null;
						// 判断用户是否登录
						if (UserImpl.hasLogin) {
							// 判断用户session是否超时
							if (XRNetwork.isSessionTimeout()) {
								// 跳转到登录界面
								intent = new Intent(QuestionListActivity.this,
										LoginActivity.class);
								intent.putExtra("login_src", "questionWrite");
								startActivity(intent);
							} else {
								// 跳转到问题发表界面
								intent = new Intent(QuestionListActivity.this,
										AddProblemActivity.class);
								// Request code 0: a RESULT_OK from the posting screen reloads "99"
								// mode from an empty list.
								startActivityForResult(intent, 0);
							}
						} else {
							// 跳转到登录界面
							intent = new Intent(QuestionListActivity.this,
									LoginActivity.class);
							intent.putExtra("login_src", "questionWrite");
							startActivity(intent);
						}

					}
				});

		// 返回按钮监听器
		findViewById(R.id.llBack).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		// 图片下拉按钮监听器
		ImageView imgSecretTypeMore = (ImageView) findViewById(R.id.imgSecretTypeMore);
		imgSecretTypeMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeConsultationType();
			}
		});

		// 文字监听器
		findViewById(R.id.txtSubTitle).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						changeConsultationType();
					}
				});

		updateListView();

	}

	/**
	 * 咨询类型下拉框
	 */
	private void changeConsultationType() {
		if (!XRNetwork.isNetworkConnected(QuestionListActivity.this)) {
			XRNetwork.showNetworkError(QuestionListActivity.this);
		} else {
			final CharSequence[] items = { "所有咨询", "我的咨询" };
			AlertDialog dlg = new AlertDialog.Builder(
					QuestionListActivity.this).setTitle("选择分类")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							// Item 1 needs a valid login; otherwise reLogin runs and the mode is
							// only switched once login returns RESULT_OK.
							if (item == 1) {
								if (UserImpl.hasLogin) {
									// 判断用户session是否超时
									if (XRNetwork.isSessionTimeout()) {
										reLogin();
									} else {
										showType = "100";
										freshType = 1;
										// Clearing first makes the worker's snapshot empty, so it
										// loads downward from an hour past now.
										questionlist.clear();
										txtSubTitle.setText(items[item]);
										updateListView();
									}
								} else {
									reLogin();
								}
							} else {
								showType = "99";
								freshType = 1;
								questionlist.clear();
								txtSubTitle.setText(items[item]);
								updateListView();
							}
						}
					}).create();
			Window w = dlg.getWindow();
			// Places the menu at the top right, 30 pixels below the top edge.
			dlg.getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.y = 30;
			dlg.onWindowAttributesChanged(lp);
			dlg.show();

		}
	}

	/**
	 * 跳转到登录界面
	 */
	private void reLogin() {
		Intent intent = new Intent(QuestionListActivity.this,
				LoginActivity.class);
		intent.putExtra("login_src", "myquestion");
		// Request code 1 makes a successful login switch the list to "100" mode in
		// onActivityResult.
		startActivityForResult(intent, 1);
	}

	/**
	 * 各界面回调处理，进行相应动作
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Results other than RESULT_OK change nothing; an unknown request code reloads the
			// current mode from an empty list.
			if (resultCode == Activity.RESULT_OK) {
				// 问题提交
				if (requestCode == 0) {
					showType = "99";
					freshType = 1;
					questionlist.clear();
					txtSubTitle.setText("所有咨询");
					updateListView();
				} else if (requestCode == 1) {
					showType = "100";
					freshType = 1;
					questionlist.clear();
					txtSubTitle.setText("我的咨询");
					updateListView();
				} else {
					freshType = 1;
					questionlist.clear();
					updateListView();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateListView() {

		// Each call shows a new cancelable dialog and starts a new worker. Cancelling the dialog
		// does not stop the worker, but the batch of a worker that a later one replaced is dropped.
		progressDialog = ProgressDialog.show(QuestionListActivity.this, "",
				getResources().getString(R.string.loading), true);
		progressDialog.setCancelable(true);
		// Numbers this load; the worker created next copies this value, and only the message
		// carrying the latest number is applied.
		loads++;
		new Thread(new UpdateExListThread()).start();
	}

	class UpdateExListThread implements Runnable {
		// Taken on the UI thread as the load starts, so the worker reads and writes its own copies
		// and hands its batch and direction to the handler with the load's number.
		private final int load = loads;
		/**
		 * Not final because run switches it to 1 when the copied list is empty.
		 */
		private int freshType = QuestionListActivity.this.freshType;
		private final String showType = QuestionListActivity.this.showType;
		private final ArrayList<JSONObject> questionlist = new ArrayList<JSONObject>(
				QuestionListActivity.this.questionlist);
		private ArrayList<JSONObject> questionlistNew = null;

		public void run() {

			String direction = null;
			if (freshType == 0) {
				direction = "up";
			} else {
				direction = "down";
			}
			// The default anchor is one hour ahead of now (3,600,000 ms), used when the list is
			// empty or the stored time cannot be parsed.
			Timestamp time = new Timestamp(
					System.currentTimeMillis() + 1000 * 3600);

			if (questionlist.size() != 0) {
				try {
					if (freshType == 0) {
						// Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.f] form; anything else
						// throws IllegalArgumentException, which is printed and leaves the default
						// anchor.
						time = Timestamp.valueOf(questionlist.get(0)
								.getString("createTime"));
					} else {
						time = Timestamp.valueOf(questionlist.get(
								questionlist.size() - 1).getString("createTime"));
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				freshType = 1;
				direction = "down";
			}

			// 根据类型调用接口获取数据
			if (showType.equals("99")) {
				// A showType other than "99" or "100" leaves questionlistNew null.
				questionlistNew = UserImpl.getQuestionList(direction,
						time.toString(), "");
			} else if (showType.equals("100")) {

				// "100" mode passes "1" where "99" mode passes an empty string.
				questionlistNew = UserImpl.getQuestionList(direction,
						time.toString(), "1");

			}

			UpdateHandler updateHandler = new UpdateHandler(looper);
			// what carries the load number, arg1 the direction actually used, and obj the batch,
			// which may be null.
			updateHandler.obtainMessage(load, freshType, 0, questionlistNew).sendToTarget();
		}

	}

	private class UpdateHandler extends Handler {

		public UpdateHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A stale batch is dropped before the dialog is cancelled; for example, load 3
			// finishing after loads reached 4 leaves load 4's dialog for load 4's message.
			if (msg.what != loads) {
				return;
			}
			freshType = msg.arg1;
			ArrayList<JSONObject> questionlistNew = (ArrayList<JSONObject>) msg.obj;
			if (questionlistNew == null || questionlistNew.size() == 0) {
				if (freshType != 0) {
					// An empty or missing batch passes -1 for loads that append and 0 for loads
					// that insert at the front.
					list.onRefreshComplete(-1);
				} else {
					list.onRefreshComplete(freshType);
				}
			} else {
				for (JSONObject consultation : questionlistNew) {
					if (freshType == 0) {
						// Inserting each item at index 0 reverses the batch, so [a, b] put in
						// front of [c] gives [b, a, c].
						questionlist.add(0, consultation);
					} else {
						questionlist.add(consultation);
					}
				}

				list.onRefreshComplete(freshType);
			}

			progressDialog.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 百度统计计时控制
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 百度统计计时控制
		StatService.onPause(this);
	}
}
