/*
 * Runs the four psychological-test tasks in the order a caller uses them. It lists the types, then
 * the tests of the first type, then the questions of the first test, then the result for a chosen
 * set of option ids. Each task reports through a Handler on the main looper, and received() waits
 * for and takes that one Bundle. The asserted names, counts, scores and result texts are those of
 * the data the backend answers with. Unknown ids are expected to give null lists and results.
 */
package cn.fendelia.mobile.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.fendelia.mobile.BackendTestCase;
import cn.fendelia.mobile.business.api.domain.Test;
import cn.fendelia.mobile.business.api.domain.TestQuestion;
import cn.fendelia.mobile.business.api.domain.TestResult;
import cn.fendelia.mobile.business.api.domain.TestType;

import java.util.ArrayList;
import java.util.List;

/**
 * Psychological tests through the four tasks and TestManagerImpl, as a caller runs them.
 */
public class TestTasksTest extends BackendTestCase {
	/**
	 * A one-element array, so the handler lambda can write to it. It holds only the latest Bundle,
	 * so a second message arriving before received() would replace the first.
	 */
	private final Bundle[] delivered = new Bundle[1];
	private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
		delivered[0] = msg.getData();
		return true;
	});

	private Bundle received() {
		// Waits through the inherited waitUntil until the handler has stored a Bundle. The slot is
		// then cleared, so the next call waits for a new message and cannot reuse an old one.
		waitUntil(() -> delivered[0] != null);
		Bundle bundle = delivered[0];
		delivered[0] = null;
		return bundle;
	}

	private TestResult result(Test test, String... optionIds) {
		// The option ids are copied into an ArrayList, which is the list type the task takes as
		// its second argument.
		new GetTestResultTask(handler).execute(test, new ArrayList<String>(List.of(optionIds)));
		return received().getParcelable("testResult");
	}

	@org.junit.Test
	public void typesTestsQuestionsThenTheResultOfTheChosenOptions() {
		new GetTestTypesTask(handler).execute();
		ArrayList<TestType> types = received().getParcelableArrayList("testTypes");
		assertEquals(2, types.size());
		assertEquals("情绪测试", types.get(0).getName());

		new GetTestsTask(handler).execute(types.get(0).getId());
		ArrayList<Test> tests = received().getParcelableArrayList("tests");
		assertEquals(2, tests.size());
		Test anxiety = tests.get(0);
		assertEquals("焦虑自评", anxiety.getName());
		assertEquals("1280", anxiety.getCount());

		new GetTestQuestionsTask(handler).execute(anxiety.getId());
		ArrayList<TestQuestion> questions = received().getParcelableArrayList("testQuestions");
		assertEquals(3, questions.size());
		TestQuestion first = questions.get(0);
		assertEquals("1", first.getNumber());
		assertEquals(4, first.getOptions().size());
		assertEquals("有时", first.getOptions().get(1).getName());
		assertEquals(first.getId(), first.getOptions().get(1).getQuestionId());

		List<String> calm = new ArrayList<String>();
		List<String> anxious = new ArrayList<String>();
		// Choosing the first option of every question is expected to score 0, and the fourth to
		// score 9. Each total falls in a different result band.
		for (TestQuestion question : questions) {
			calm.add(question.getOptions().get(0).getId());
			anxious.add(question.getOptions().get(3).getId());
		}
		TestResult low = result(anxiety, calm.toArray(new String[0]));
		assertEquals("0", low.getScore());
		assertEquals("情绪平稳", low.getResult());
		TestResult high = result(anxiety, anxious.toArray(new String[0]));
		assertEquals("9", high.getScore());
		assertEquals("明显焦虑", high.getResult());
		assertEquals("焦虑已经影响生活，建议寻求心理咨询师的帮助。", high.getResultDetail());
	}

	@org.junit.Test
	public void anUnknownTestGivesNull() {
		// "999" names no test, so both the question list and the result come back null.
		new GetTestQuestionsTask(handler).execute("999");
		assertNull(received().getParcelableArrayList("testQuestions"));
		Test unknown = new Test();
		unknown.setId("999");
		assertNull(result(unknown, "10011"));
	}
}
