/*
 * Shows a read-only list of questions from JSON objects, each row with title, content, account,
 * follow and reply counts, and creation time. A new question_cell is inflated for every call, and
 * a null entry gets that cell with nothing filled in.
 */
package cn.fendelia.mobile.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fendelia.mobile.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListAdapter extends BaseAdapter implements View.OnClickListener {

	private static String tag = QuestionListAdapter.class.getName();

	private LayoutInflater inflater;
	private ArrayList<JSONObject> questionList;
	private Context context;

	public QuestionListAdapter(Context context, ArrayList<JSONObject> questionList) {

		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.questionList = questionList;
	}

	@Override
	public int getCount() {
		return questionList == null ? 0 : questionList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		JSONObject question = questionList.get(position);
		

		if (null == question) {
			convertView = inflater.inflate(R.layout.question_cell, null);
		} else {
			
			convertView = inflater.inflate(R.layout.question_cell, null);

			// All fields are read before any view is set, so one missing key leaves the whole row
			// with the layout's default text.
			try {
				String content = question.getString("content");

				String title = question.getString("title");
				String createTime = question.getString("createTime");
				String rongkerAccount = question.getString("rongkerAccount");
				// getInt also accepts a numeric string, so "12" becomes 12 and then the text "12";
				// a non-numeric value throws and is caught below.
				String readNum = question.getInt("readNum")+"";
				String replyNum = question.getInt("replyNum")+"";

				
				TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(title);
				// The title is drawn at 18 sp with a fake bold paint; the content below stays
				// regular at 16 sp.
				txtTitle.setTextSize(18);
				TextPaint tpaint=txtTitle.getPaint();
				tpaint.setFakeBoldText(true);

				TextView txt = (TextView) convertView.findViewById(R.id.txtContent);
				txt.setText(content);
				txt.setTextSize(16);

				
				TextView txtRongkerAccount = (TextView) convertView.findViewById(R.id.txtRongkerAccount);
				txtRongkerAccount.setText(rongkerAccount);

				
				TextView txtReadNum = (TextView) convertView.findViewById(R.id.txtReadNum);
				txtReadNum.setText("关注(" + readNum + ")");

				TextView txtReplyNum = (TextView) convertView.findViewById(R.id.txtReplyNum);
				txtReplyNum.setText("回复(" + replyNum + ")");
				
				TextView txtCreateTime = (TextView) convertView.findViewById(R.id.txtCreateTime);
				// Shows only the first ten characters of createTime, so the value must have at
				// least ten.
				txtCreateTime.setText(createTime.substring(0, 10));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	public void cancelUpdateImage() {
	}

	public void resumeUpdateImage() {
	}

	@Override
	public void onClick(View view) {
	}

}
