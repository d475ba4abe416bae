/*
 * Parses a test's questions from XML into TestQuestion objects, each with its list of answer
 * options. The mode field switches between question fields and option fields. A Selects start tag
 * opens the option list and enters option mode, and the matching end tag returns to question mode.
 * Tag names are matched with exact case.
 */
package cn.fendelia.mobile.business.impl.xml;

import android.util.Log;

import cn.fendelia.mobile.business.api.domain.TestQuestion;
import cn.fendelia.mobile.business.api.domain.TestQuestionOption;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class TestQuestionXMLHandler extends BaseXmlHandler{
	private static final String tag=TestQuestionXMLHandler.class.getName();
	enum Mode{question,option}
	
	/**
	 * Kept on the instance rather than in the method, so it carries over between calls on the same
	 * handler; a fresh handler starts in question mode.
	 */
	private Mode mode=Mode.question;
	
	public TestQuestionXMLHandler(){
		
	}
	
	
	public ArrayList<TestQuestion> getTestQuestionList(){
		ArrayList<TestQuestion> list=new ArrayList<TestQuestion>();
		try {
			int eventType=parser.getEventType();
			
			boolean end=false;
			TestQuestion testQuestion=null;
			TestQuestionOption testQuestionOption=null;
		
			while(eventType!=XmlPullParser.END_DOCUMENT && end==false){
				String tagName;
				switch(eventType){
				case XmlPullParser.START_TAG:
					tagName=parser.getName();
					switch(mode){
					case question:						
						// This break leaves only the inner switch; the outer break then ends the
						// START_TAG case.
						if(tagName.equals("Question")){	
							testQuestion=new TestQuestion();
							break;
						}
						if(testQuestion==null) break;
					
						if(tagName.equals("QuestionId")){
							testQuestion.setId(parser.nextText());
						}else if(tagName.equals("QuestionBankId")){
							testQuestion.setTestId(parser.nextText());
						}else if(tagName.equals("QuestionNum")){
							testQuestion.setNumber(parser.nextText());
						}else if(tagName.equals("QuestionName")){
							testQuestion.setName(parser.nextText());
						}else if(tagName.equals("Selects")){
							testQuestion.setOptions(new ArrayList<TestQuestionOption>());
							mode=Mode.option;
						}	
					
						break;
					case option:						
						if(tagName.equals("Select")){	
							testQuestionOption=new TestQuestionOption();
							// Each option takes the id of the question it belongs to, so
							// QuestionId must come before Selects for the link to hold.
							testQuestionOption.setQuestionId(testQuestion.getId());
							
							break;
						}
						if(testQuestionOption==null) break;
					
						if(tagName.equals("SelectId")){
							testQuestionOption.setId(parser.nextText());
						}else if(tagName.equals("SelectName")){
							testQuestionOption.setName(parser.nextText());
						}else if(tagName.equals("SelectLable")){
							testQuestionOption.setLabel(parser.nextText());
						}
						
						break;
					}	
					
					break;
				case XmlPullParser.END_TAG:
					tagName=parser.getName();
					
					if(tagName.equals("Question") && testQuestion!=null){
						list.add(testQuestion);	
						testQuestion=null;
					}
					
					// A closed Select is appended to the current question's options; for example,
					// a Question with two Select elements ends with two options.
					if(tagName.equals("Select")){	
						testQuestion.getOptions().add(testQuestionOption);
						testQuestionOption=null;
					}
					if(tagName.equals("Selects")){
						mode=Mode.question;
					}
					
					break;				
				}
				eventType=parser.next();
			}
			
		} catch (Exception ex) {
			Log.e(tag,"getTestTypeList failed");
			Log.e(tag,Log.getStackTraceString(ex));
		}
		return list;
	}
}
