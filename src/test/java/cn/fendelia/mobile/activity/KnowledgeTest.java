/*
 * Walks the psychology encyclopedia: the category grid, the expandable category tree, an article
 * with its section tabs, and the error screen. Helpers click through adapter item listeners and
 * read the started Intent from the application shadow. Every load is asynchronous, so each screen
 * is first waited on until its list or web view exists. The error test stops and restarts
 * BackendStub, so both a failed load and the retry path run against the same stub.
 */
package cn.fendelia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.fendelia.mobile.BackendTestCase;
import cn.fendelia.mobile.R;
import cn.fendelia.mobile.business.api.domain.KnowledgeLevel1;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.BackendStub;

/**
 * The psychology encyclopedia: categories, the category tree, an article and the error screen.
 */
public class KnowledgeTest extends BackendTestCase {

	/**
	 * Waits for either the grid or the finish, so the same helper serves the failure test. There
	 * the activity finishes without ever showing the grid.
	 */
	private static KnowledgeLevel1Activity openCategories() {
		KnowledgeLevel1Activity categories = open(KnowledgeLevel1Activity.class, new Intent());
		waitUntil(() -> categories.findViewById(R.id.gv_knowledge_level1_list) != null || categories.isFinishing());
		return categories;
	}

	/**
	 * Goes through performItemClick, so the adapter's item listener runs rather than a view click.
	 * On a tree branch nothing starts and null comes back, which callers ignore.
	 */
	private static Intent click(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, 0);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Reads every row the adapter currently has, so the result reflects which branches are
	 * expanded.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(text(row(list, i), R.id.tv_class_name));
		}
		return names;
	}

	/**
	 * Only the last loadDataWithBaseURL call counts, so after a tab click this returns that tab's
	 * HTML.
	 */
	private static String page(WebView web) {
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void categoriesShowWithPicturesAndOpenTheirTree() {
		KnowledgeLevel1Activity categories = openCategories();
		AdapterView<?> grid = (AdapterView<?>) categories.findViewById(R.id.gv_knowledge_level1_list);
		assertEquals(2, grid.getAdapter().getCount());
		View cell = row(grid, 0);
		assertEquals("情绪与压力", text(cell, R.id.tv_class_name));
		// Waits until the first cell's picture no longer comes from the loading03 placeholder,
		// meaning the real image was set.
		waitUntil(() -> grid.getChildCount() > 0 && shadowOf(((ImageView) grid.getChildAt(0).findViewById(R.id.iv_class_picture))
				.getDrawable()).getCreatedFromResId() != R.drawable.loading03);

		Intent tree = click(grid, 1);
		assertEquals(KnowledgeLevel2Activity.class.getName(), tree.getComponent().getClassName());
		// The tree Intent carries the chosen category as a parcelable. The second cell's class
		// number is "02".
		assertEquals("02", ((KnowledgeLevel1) tree.getParcelableExtra("level1")).getClassNumber());
	}

	@Test
	public void treeBranchesExpandAndCollapseAndALeafOpensItsArticle() {
		KnowledgeLevel1Activity categories = openCategories();
		Intent treeIntent = click((AdapterView<?>) categories.findViewById(R.id.gv_knowledge_level1_list), 0);
		KnowledgeLevel2Activity tree = open(KnowledgeLevel2Activity.class, treeIntent);
		waitUntil(() -> tree.findViewById(R.id.lv_knowledge_levelx_list) != null);
		ListView list = (ListView) tree.findViewById(R.id.lv_knowledge_levelx_list);
		assertEquals("情绪与压力", text(tree, R.id.tv_parent_class_name));
		assertEquals(List.of("焦虑", "抑郁情绪"), names(list));
		// Clicking branch 0 inserts its two children after it. Clicking index 2, the second child,
		// inserts that child's own child. Clicking 0 again collapses the whole subtree, grandchild
		// included, back to the two top rows.
		click(list, 0);
		assertEquals(List.of("焦虑", "广泛性焦虑", "惊恐发作", "抑郁情绪"), names(list));
		click(list, 2);
		assertEquals(List.of("焦虑", "广泛性焦虑", "惊恐发作", "惊恐发作的应对", "抑郁情绪"), names(list));
		click(list, 0);
		assertEquals(List.of("焦虑", "抑郁情绪"), names(list));

		// With the tree collapsed, index 1 is a leaf, so the click opens its article instead of
		// expanding.
		Intent article = click(list, 1);
		assertEquals(KnowledgeContentActivity.class.getName(), article.getComponent().getClassName());
		KnowledgeContentActivity content = open(KnowledgeContentActivity.class, article);
		waitUntil(() -> content.findViewById(R.id.wv_content1) != null);
		assertEquals("抑郁情绪", text(content, R.id.txtTitle));
		WebView web = (WebView) content.findViewById(R.id.wv_content1);
		// The article first shows its default page, which ends with the self-assessment paragraph.
		// Each tab then reloads the web view with its own section.
		assertTrue(page(web).endsWith("<p>抑郁情绪：自我评估要点。</p>"));
		int[] tabs = {R.id.txtThinking, R.id.txtSuggestion, R.id.txtCase, R.id.txtEstimate};
		String[] parts = {"常见的思维方式", "调适建议", "案例分析", "自我评估要点"};
		for (int i = 0; i < tabs.length; i++) {
			content.findViewById(tabs[i]).performClick();
			assertTrue(page(web).contains(parts[i]));
		}
	}

	@Test
	public void errorScreenRetriesOnceTheServiceAnswers() throws Exception {
		// With the stub stopped the category load fails. The activity finishes and hands over to
		// ErrorActivity.
		BackendStub.stop();
		KnowledgeLevel1Activity failed = openCategories();
		assertTrue(failed.isFinishing());
		Intent error = shadowOf(failed).getNextStartedActivity();
		assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());

		// The stub must be running again before retry, so that the restarted category screen
		// loads.
		BackendStub.start();
		ErrorActivity retry = open(ErrorActivity.class, error);
		retry.findViewById(R.id.bt_retry).performClick();
		assertTrue(retry.isFinishing());
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(KnowledgeLevel1Activity.class.getName(), again.getComponent().getClassName());
		KnowledgeLevel1Activity categories = open(KnowledgeLevel1Activity.class, again);
		waitUntil(() -> categories.findViewById(R.id.gv_knowledge_level1_list) != null);

		KnowledgeLevel1 unknown = new KnowledgeLevel1();
		// No category carries this class number, so the tree load fails and the tree screen
		// finishes to the error screen as well.
		unknown.setClassNumber("99");
		KnowledgeLevel2Activity tree = open(KnowledgeLevel2Activity.class,
				new Intent().putExtra("level1", unknown));
		waitUntil(tree::isFinishing);
		assertEquals(ErrorActivity.class.getName(), shadowOf(tree).getNextStartedActivity().getComponent().getClassName());
	}
}
