/*
 * Turns a pull-parser event stream into a list of TestType objects. getTestTypeList walks the
 * events of the parser held by the base class. Each DataPTScaleType start tag opens a new object,
 * and its Id, Name and ImgDir children fill it through nextText. The matching end tag appends the
 * object and clears the slot. Any exception ends the walk, and the items finished before it are
 * returned.
 */
package cn.fendelia.mobile.business.impl.xml;

import android.util.Log;

import cn.fendelia.mobile.business.api.domain.TestType;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class TestTypeXMLHandler extends BaseXmlHandler {
	private static final String tag = TestTypeXMLHandler.class.getName();
	
	public TestTypeXMLHandler() {
		super();
	}

	public ArrayList<TestType> getTestTypeList() {
		ArrayList<TestType> testTypes = new ArrayList<TestType>();
		// The record under construction, or null between records, so child tags outside a
		// DataPTScaleType element are skipped.
		TestType testType = null;
		try {
			boolean done = false; 
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !done){
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
					break;
				}
				case XmlPullParser.START_TAG: {
					String name = parser.getName();
					if (name.equals("DataPTScaleType")) {
						testType = new TestType();
						break;
					} 
					if (testType != null) {
						if (name.equals("Id")) {
							testType.setId(parser.nextText());
							break;
						}
						if (name.equals("Name")) {
							testType.setName(parser.nextText());
							break;
						}
						if (name.equals("ImgDir")) {
							testType.setImage(parser.nextText());
							break;
						}
					}
					break;
				}
				case XmlPullParser.END_TAG: {
					String name = parser.getName();
					if (name.equals("DataPTScaleType")
							&& testType != null) {
						// An element missing some child tags is still added, with those setters
						// never called.
						testTypes.add(testType);
						testType = null;
					} 
					break;
				}
				}
				eventType = parser.next();
			}
		} catch(Exception e){
			Log.e(tag, "getTestTypeList failed");
			Log.e(tag, Log.getStackTraceString(e));
		}
		return testTypes;
	}
}
