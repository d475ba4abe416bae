/*
 * Backs a list showing one question followed by its answers, each row built from a JSONObject in
 * the caller's list. Row 0 renders as the question cell. Every later row renders as an answer,
 * with its follow-up replies added as views built in code and a reply button tagged with the row
 * index. The adapter is its own click listener: a press opens the reply screen for a logged-in
 * user and the login screen otherwise. The context must be an AnswerListActivity for those casts
 * to hold.
 */
package cn.fendelia.mobile.listadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.activity.AnswerListActivity;
import cn.fendelia.mobile.activity.LoginActivity;
import cn.fendelia.mobile.activity.ReplyActivity;
import cn.fendelia.mobile.business.impl.UserImpl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerListAdapter extends BaseAdapter implements OnClickListener {
	private static String tag = AnswerListAdapter.class.getName();

	private Context context;

	private LayoutInflater inflater;
	/**
	 * The caller's list, held by reference; a null list gives no rows.
	 */
	private ArrayList<JSONObject> answerList;

	public AnswerListAdapter(Context context, ArrayList<JSONObject> answerList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.answerList = answerList;
	}

	public int getCount() {
		return answerList == null ? 0 : answerList.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * A fresh view is inflated on every call, so convertView is never reused and reply views added
	 * to an earlier row never pile up.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject answer = answerList.get(position);

		// Checked before the position test, so a null entry, even at row 0, becomes a bare answer
		// cell with nothing bound.
		if (answer == null) {
			convertView = inflater.inflate(R.layout.answer_cell, null);
			return convertView;
		}

		// the first row shows the question itself, the others its answers
		if (position == 0) {
			convertView = inflater.inflate(R.layout.question_cell, null);
			try {
				String questionContent = answer.getString("content");// 问题内容
				String questionTitle = answer.getString("title"); // 问题标题
				String questionCreateTime = answer.getString("createTime");// 问题创建时间
				String questionRongkerAccount = answer.getString("rongkerAccount");// 提问者的容客号
				String questionReadNum = answer.getInt("readNum") + "";// 此问题关注的次数
				String questionReplyNum = answer.getInt("replyNum") + ""; // 此问题回复的次数

				TextView txtTitle = (TextView) convertView
						.findViewById(R.id.txtTitle);
				txtTitle.setText(questionTitle);
				txtTitle.setTextSize(18);
				TextPaint tpaint = txtTitle.getPaint();
				tpaint.setFakeBoldText(true);

				TextView txtContent = (TextView) convertView
						.findViewById(R.id.txtContent);
				txtContent.setText(questionContent);
				txtContent.setTextSize(16);
				// Integer.MAX_VALUE lifts any line limit from the layout so the whole question
				// text shows.
				txtContent.setMaxLines(Integer.MAX_VALUE);

				TextView txtRongkerAccount = (TextView) convertView
						.findViewById(R.id.txtRongkerAccount);
				txtRongkerAccount.setText(questionRongkerAccount);

				TextView txtReadNum = (TextView) convertView
						.findViewById(R.id.txtReadNum);
				txtReadNum.setText("关注(" + questionReadNum + ")");

				TextView txtReplyNum = (TextView) convertView
						.findViewById(R.id.txtReplyNum);
				txtReplyNum.setText("回复(" + questionReplyNum + ")");

				TextView txtCreateTime = (TextView) convertView
						.findViewById(R.id.txtCreateTime);
				// Keeps characters 0 to 9, so a value shaped like yyyy-MM-dd HH:mm:ss is cut to
				// yyyy-MM-dd; the reply and answer dates below are cut the same way.
				txtCreateTime.setText(questionCreateTime.substring(0, 10));

				LinearLayout llTitle = (LinearLayout) convertView
						.findViewById(R.id.llTitle);
				llTitle.setBackgroundColor(0xfff5f5fa);

				LinearLayout llContent = (LinearLayout) convertView
						.findViewById(R.id.llContent);
				llContent.setBackgroundColor(0xfff5f5fa);

			} catch (JSONException e) {

				e.printStackTrace();
			}
		} else if (position > 0) {
			convertView = inflater.inflate(R.layout.answer_cell, null);
			try {
				String consultorName = answer.getString("consultorName");
				String content = answer.getString("content");
				String createTime = answer.getString("createTime");
				String cSpeciallevel = answer.getString("cSpeciallevel");
				// Each element of replyList is itself an array read by index: 1 into replyContent,
				// 2 into replyDate, 4 into consultant and 5 into speciallevel, which is appended
				// in brackets only when not empty, so replier A with level B shows as A(B).
				JSONArray data = answer.getJSONArray("replyList");
				int len = data.length();
				if (len > 0) {
					LinearLayout ll = (LinearLayout) convertView
							.findViewById(R.id.ll_replylist);
					for (int j = 0; j < len; j++) {
						JSONArray ele = data.getJSONArray(j);
						String replyContent = ele.getString(1);
						String replyDate = ele.getString(2);
						String consultant = ele.getString(4);
						String speciallevel = ele.getString(5);
						if(!speciallevel.equals("")){
							consultant = consultant + "(" + speciallevel + ")";}
						ImageView imgDivider = null;
						TextView tv = null;

						// Each reply adds three children to ll_replylist in this order: a
						// horizontal header with the replier on the left and the date
						// right-aligned in the remaining width, then the reply text indented 15
						// px, then a divider image.
						LinearLayout llConsultant = new LinearLayout(context);
						llConsultant.setOrientation(LinearLayout.HORIZONTAL);

						LinearLayout.LayoutParams paraTxt1 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						TextView txtReplier = new TextView(context);
						txtReplier.setGravity(Gravity.LEFT);
						txtReplier.setLayoutParams(paraTxt1);
						txtReplier.setTextColor(Color.BLUE);
						txtReplier.setText(consultant);

						TextView txtTime = new TextView(context);
						LinearLayout.LayoutParams paraTxt2 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						txtTime.setGravity(Gravity.RIGHT);
						txtTime.setLayoutParams(paraTxt2);
						txtTime.setTextColor(Color.BLACK);
						txtTime.setText(replyDate.substring(0, 10));

						llConsultant.addView(txtReplier);
						llConsultant.addView(txtTime);
						LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						ll.addView(llConsultant, para);

						tv = new TextView(context);
						ll.addView(tv);
						tv.setTextColor(Color.BLACK);
						tv.setText(replyContent);
						tv.setPadding(15, 0, 0, 0);

						imgDivider = new ImageView(context);
						imgDivider
								.setBackgroundResource(R.drawable.divider_horizontal_line);
						ll.addView(imgDivider);
					}
				}

				TextView txtConsultant = (TextView) convertView
						.findViewById(R.id.txtConsultant);
				// Unlike the replies above, the brackets are always added here, so an empty level
				// shows as name().
				txtConsultant.setText(consultorName + "(" + cSpeciallevel + ")");

				TextView txtCreateTime = (TextView) convertView
						.findViewById(R.id.txtCreateTime);
				txtCreateTime.setText(createTime.substring(0, 10));

				TextView txtContent = (TextView) convertView
						.findViewById(R.id.txtContent);
				txtContent.setText(content);
				txtContent.setTextSize(16);

				Button btnReply = (Button) convertView
						.findViewById(R.id.btnReply);
				// onClick reads this index back to find the answer in answerList.
				btnReply.setTag(Integer.valueOf(position));
				btnReply.setOnClickListener(this);

			} catch (JSONException e) {

				e.printStackTrace();
			}

		}

		convertView.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}

	public void cancelUpdateImage() {
	}

	public void resumeUpdateImage() {
	}

	/**
	 * The tag set in getView gives the row, and UserImpl.hasLogin picks the path. When logged in,
	 * the row's rankingNo and position go to ReplyActivity, started for a result with request code
	 * 0. Otherwise LoginActivity opens with login_src set to answerReply. A missing rankingNo is
	 * only printed, and nothing opens.
	 */
	public void onClick(View arg0) {
		Integer position = (Integer) arg0.getTag();
		JSONObject answer = answerList.get(position);
		try {
			if(UserImpl.hasLogin){
			int rankingNo = answer.getInt("rankingNo");
			Intent intent = new Intent(context, ReplyActivity.class);
			intent.putExtra("position", position);
			intent.putExtra("rankingNo", rankingNo);
			((AnswerListActivity) context).startActivityForResult(intent, 0);
			}
			else{
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("login_src", "answerReply");
				((AnswerListActivity) context).startActivity(intent);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
}
