/*
 * Abstract activity that also acts as a click listener and holds only a private class-name tag.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.view.View;

public abstract class BaseKnowledgeActivity extends Activity implements
		View.OnClickListener {
	private static String tag = BaseKnowledgeActivity.class.getName();
}
