/*
 * Describes the test flow on top of BaseManager's caching: a type id selects tests, a test id
 * selects its questions, and the test plus the collected answer strings yield a TestResult.
 */
package cn.fendelia.mobile.business.api;

import cn.fendelia.mobile.business.api.domain.Test;
import cn.fendelia.mobile.business.api.domain.TestQuestion;
import cn.fendelia.mobile.business.api.domain.TestResult;
import cn.fendelia.mobile.business.api.domain.TestType;

import java.util.ArrayList;

public interface TestManager extends BaseManager {
    //获取全部测试类别列表
    public ArrayList<TestType> getTestTypeList();

    //获取某个类别下面的测试列表
    public ArrayList<Test> getTestList(String typeId);

    //获取测试问题列表
    public ArrayList<TestQuestion> getTestQuestionList(String testId);

    //计算测试结果
    public TestResult getTestResult(Test test, ArrayList<String> answers);
}
