/*
 * Shows one knowledge entry, fetched by class number, as four HTML sections in a WebView switched
 * by four tabs. onCreate reads level1 and levelx from the extras and, when level1 is present,
 * starts GetKnowledgeContentTask with levelx's class number. The handler either replaces this
 * screen with ErrorActivity or sets the content layout, loads the first section and registers this
 * activity as click listener for the tabs and back button. onClick depends on content and the four
 * tab fields that the handler sets.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.asynctask.GetKnowledgeContentTask;
import cn.fendelia.mobile.business.api.domain.KnowledgeContent;
import cn.fendelia.mobile.business.api.domain.KnowledgeLevel1;
import cn.fendelia.mobile.business.api.domain.KnowledgeLevelX;

/**
 * @Description: 知识库内容显示窗口
 */
public class KnowledgeContentActivity extends Activity implements View.OnClickListener{
	private static String tag = KnowledgeContentActivity.class.getName(); //调试标记
	private KnowledgeLevel1 level1;
	private KnowledgeLevelX levelx;
	private KnowledgeContent content;
	private TextView txtEstimate;
	private TextView txtThinking;
	private TextView txtSuggestion;
	private TextView txtCase;
	
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading_screen);
	//获得list上的值
		level1 = (KnowledgeLevel1)getIntent().getExtras().getParcelable("level1");
		levelx = (KnowledgeLevelX)getIntent().getExtras().getParcelable("levelx");
	//若有level1,则获取该分类的知识内容
		if (level1!=null){
			GetKnowledgeContentTask task = new GetKnowledgeContentTask(getKnowledgeContentHandler);
			task.execute(levelx.getClassNumber());
			
		}
		
	}
	
	private Handler getKnowledgeContentHandler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {
			KnowledgeContentActivity activity = KnowledgeContentActivity.this;
			content = (KnowledgeContent)msg.getData().getParcelable("content");

			if (content==null) {
				Intent intent = new Intent(KnowledgeContentActivity.this, ErrorActivity.class);
				// The PendingIntent wraps this activity's own launching intent, so retry on the
				// error screen relaunches it with the same extras after this instance has
				// finished.
				PendingIntent pi = PendingIntent.getActivity(activity, 0, activity.getIntent(), 0);
				intent.putExtra("source", pi);
				KnowledgeContentActivity.this.startActivity(intent);
				activity.finish();
				return;
			}
			setContentView(R.layout.knowledge_content);
			TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
			txtTitle.setText(levelx.getClassName());
			
			WebView wv_content1 = (WebView)findViewById(R.id.wv_content1); //wv_content1
			// The first section is shown by default; style is put in front of the section HTML,
			// and the base URL is null.
			wv_content1.loadDataWithBaseURL(null, style + content.getContent1(), "text/html", "UTF-8", null);
					
			//wv_content1背景透明
			wv_content1.setBackgroundColor(getResources().getColor(R.color.transparent));
			
			//设置webview样式
			wv_content1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			wv_content1.getSettings().setDefaultFontSize(18);
			// The sections are shown as static HTML with scripts turned off.
			wv_content1.getSettings().setJavaScriptEnabled(false);
			
			//点击返回
			findViewById(R.id.llBack).setOnClickListener(activity);
			//点击预估信息
			txtEstimate = (TextView)findViewById(R.id.txtEstimate);
			txtEstimate.setOnClickListener(activity);
			//临床思路
			txtThinking = (TextView)findViewById(R.id.txtThinking);
			txtThinking.setOnClickListener(activity);
			//实验室检查建议
			txtSuggestion = (TextView)findViewById(R.id.txtSuggestion);
			txtSuggestion.setOnClickListener(activity);
			//病例分析
			txtCase = (TextView)findViewById(R.id.txtCase);
			txtCase.setOnClickListener(activity);
		}
	};
	
	/**
	 * Put in front of every section before loading, so styling for all four tabs is set in one
	 * place.
	 */
	String style ="";
	public void onClick(View v){
		WebView wv_content1 = (WebView)findViewById(R.id.wv_content1);
		// All four tabs are reset to the unselected colours first, then the matching case
		// highlights the clicked one; the back button finishes without highlighting anything.
		txtEstimate.setTextColor(Color.WHITE);
		txtEstimate.setBackgroundResource(R.color.doctor_menu_backgroud);
		txtThinking.setTextColor(Color.WHITE);
		txtThinking.setBackgroundResource(R.color.doctor_menu_backgroud);
		txtSuggestion.setTextColor(Color.WHITE);
		txtSuggestion.setBackgroundResource(R.color.doctor_menu_backgroud);
		txtCase.setTextColor(Color.WHITE);
		txtCase.setBackgroundResource(R.color.doctor_menu_backgroud);
	//获得控件id
		switch (v.getId()){
			case R.id.llBack:
				finish();
				break;
			case R.id.txtEstimate:				
				wv_content1.loadDataWithBaseURL(null, style + content.getContent1(), "text/html", "UTF-8", null);
				txtEstimate.setTextColor(Color.BLACK);
				txtEstimate.setBackgroundResource(R.color.doctor_backgroud);
				break;
			case R.id.txtThinking:
				wv_content1.loadDataWithBaseURL(null, style + content.getContent2(), "text/html", "UTF-8", null);
				txtThinking.setTextColor(Color.BLACK);
				txtThinking.setBackgroundResource(R.color.doctor_backgroud);
				break;
			case R.id.txtSuggestion:
				wv_content1.loadDataWithBaseURL(null, style + content.getContent3(), "text/html", "UTF-8", null);
				txtSuggestion.setTextColor(Color.BLACK);
				txtSuggestion.setBackgroundResource(R.color.doctor_backgroud);
				break;
			case R.id.txtCase:
				wv_content1.loadDataWithBaseURL(null, style + content.getContent4(), "text/html", "UTF-8", null);
				txtCase.setTextColor(Color.BLACK);
				txtCase.setBackgroundResource(R.color.doctor_backgroud);
				break;
		}
	}
}
