/*
 * Fetches psychological test data from a remote web service and caches test images on local
 * storage. Each fetch method fills a URL template's bracketed placeholder with a URL-encoded value
 * and passes a fresh XML handler to the inherited callXMLWebService. Only after that call does it
 * read the parsed result back from the same handler. Any failure is logged, and the method returns
 * null instead of throwing. The image cache methods delegate to the base class with the fixed
 * Util.test_cache_path directory.
 */
package cn.fendelia.mobile.business.impl;

import android.graphics.drawable.Drawable;
import android.util.Log;

import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.business.api.TestManager;
import cn.fendelia.mobile.business.api.domain.Test;
import cn.fendelia.mobile.business.api.domain.TestQuestion;
import cn.fendelia.mobile.business.api.domain.TestResult;
import cn.fendelia.mobile.business.api.domain.TestType;
import cn.fendelia.mobile.business.impl.xml.TestQuestionXMLHandler;
import cn.fendelia.mobile.business.impl.xml.TestResultXMLHandler;
import cn.fendelia.mobile.business.impl.xml.TestTypeXMLHandler;
import cn.fendelia.mobile.business.impl.xml.TestXMLHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class TestManagerImpl extends BaseManagerImpl implements TestManager {
	private final String tag = TestManagerImpl.class.getName();
	/**
	 * Created lazily by getInstance; the constructor is private, so getInstance is the only way to
	 * obtain an instance.
	 */
	private static TestManagerImpl instance = null;
	
	/**
	 * The URL templates below carry bracketed placeholders that the fetch methods replace with
	 * String.replace, so the placeholder text must match the replace calls exactly.
	 */
	private final String get_test_types_url = "http://app.psychtest.example/psychologyTestAction.do?method=getDataScaleTypeListXML";
	private final String get_tests_url = "http://app.psychtest.example/psychologyTestAction.do?method=getQuestionBankListXML&scaleTypeId=[testTypeId]";
	private final String get_questions_url="http://app.psychtest.example/psychologyTestAction.do?method=getQuestionsListXML&childId=[testId]";
	private final String send_answer_url="http://app.psychtest.example/psychologyTestAction.do?method=getTestResultXML&childId=[testId]&checkedSelects=([answers])";
	
	private TestManagerImpl(){}
	
	/**
	 * Encodes a value for a query string in UTF-8, so "a b" becomes "a+b"; every Java platform
	 * must support UTF-8, so the catch is not expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static TestManagerImpl getInstance(){
		if(instance==null)instance=new TestManagerImpl();
		return instance;
	}
	
	@Override
	public Boolean isCachedFileExists(String imageFileName) {
		return super.isCachedFileExists(imageFileName, Util.test_cache_path);
	}

	@Override
	public void downloadFileToCache(String imageFileName, String imageFileUrl) throws Exception {
		super.downloadFileToCache(imageFileName, imageFileUrl, Util.test_cache_path);
	}
	
	@Override
	public Drawable getCachedImage(String imageFileName, int inSampleSize) throws Exception {
		return super.getCachedImage(imageFileName, Util.test_cache_path, inSampleSize);
	}

	@Override
	public ArrayList<TestType> getTestTypeList() {
		// Stays null if the call or the parsing throws, so callers must handle a null list; the
		// other fetch methods behave the same way.
		ArrayList<TestType> testTypeList=null;
		TestTypeXMLHandler parser=new TestTypeXMLHandler();
		try {
			callXMLWebService(get_test_types_url,parser);
			testTypeList=parser.getTestTypeList();
		} catch (Exception ex) {
			Log.e(tag,"getLevel1List failed");
			Log.e(tag,Log.getStackTraceString(ex));
		}
		return testTypeList;
	}

	@Override
	public ArrayList<Test> getTestList(String testTypeId) {
		ArrayList<Test> testList=null;
		TestXMLHandler parser=new TestXMLHandler();
		try {
			callXMLWebService(get_tests_url.replace("[testTypeId]", encodeParam(testTypeId)),parser);
			testList=parser.getTestList();
		} catch (Exception ex) {
			Log.e(tag,"getLevel1List failed");
			Log.e(tag,Log.getStackTraceString(ex));
		}
		return testList;
	}

	@Override
	public ArrayList<TestQuestion> getTestQuestionList(String testId) {
		ArrayList<TestQuestion> testQuestionList=null;
		TestQuestionXMLHandler parser=new TestQuestionXMLHandler();
		try {
			callXMLWebService(get_questions_url.replace("[testId]", encodeParam(testId)),parser);
			testQuestionList=parser.getTestQuestionList();
		} catch (Exception ex) {
			Log.e(tag,"getLevel1List failed");
			Log.e(tag,Log.getStackTraceString(ex));
		}
		return testQuestionList;
	}

	@Override
	public TestResult getTestResult(Test test, ArrayList<String> answers) {
		TestResult testResult=null;
		StringBuffer answers_string=new StringBuffer();
		// Each answer id is encoded before joining, so a comma inside an id becomes %2C and can't
		// be mistaken for a separator; a null id becomes the text "null" through String.valueOf.
		for(String id:answers){
			answers_string.append(encodeParam(String.valueOf(id)));
			answers_string.append(',');
		}
		// Drops the trailing comma: answers "12" and "15" give "12,15,", then "12,15", which lands
		// in the URL as checkedSelects=(12,15); an empty answer list leaves the buffer empty and
		// sends "()".
		if(answers_string.length()>1)answers_string.deleteCharAt(answers_string.length()-1);
		
		TestResultXMLHandler parser=new TestResultXMLHandler();
		try {
			// The test id and the joined answers fill separate placeholders; the answers are
			// already encoded, so they are inserted as they are.
			callXMLWebService(send_answer_url.replace("[testId]", encodeParam(test.getId())).replace("[answers]", answers_string),parser);
			testResult=parser.getTestResult();
		} catch (Exception ex) {
			Log.e(tag,"getTestResult failed");
			Log.e(tag,Log.getStackTraceString(ex));
		}
		return testResult;
	}

}
