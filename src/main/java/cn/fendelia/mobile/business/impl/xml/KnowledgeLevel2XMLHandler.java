/*
 * Parses the second level of the knowledge tree from XML into KnowledgeLevel2 items. Each
 * Level2Class element becomes one item, and its Level3Class elements become that item's children.
 * Both levels use the same field tag names, such as className, so a mode flag routes each field to
 * either the open level-2 item or the open level-3 child. The public isTop field must be set
 * before parsing: it is copied onto every level-2 item, while children always get false.
 */
package cn.fendelia.mobile.business.impl.xml;

import android.util.Log;

import cn.fendelia.mobile.business.api.domain.KnowledgeLevel2;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 知识图谱解析
 *
 */
public class KnowledgeLevel2XMLHandler extends BaseXmlHandler {
	private static final String tag=KnowledgeLevel2XMLHandler.class.getName();
	
	public KnowledgeLevel2XMLHandler(){
		
	}
	
	//用于标识当前正在处理的标签类型
	private enum Mode {
		level2, level3
	}
	
	public ArrayList<KnowledgeLevel2> getKnowledgeLevel2List(){
		ArrayList<KnowledgeLevel2> list=new ArrayList<KnowledgeLevel2>();
		try {
			int eventType=parser.getEventType();
			KnowledgeLevel2 level2=null;	
			KnowledgeLevel2 level3=null;
			
			// Field tags go to the level-2 item until a Level3Class opens.
			Mode mode=Mode.level2;//默认处理级别为2
			
			boolean end=false;
		
			while(eventType!=XmlPullParser.END_DOCUMENT && end==false){
				String tagName;
				switch(eventType){
				case XmlPullParser.START_TAG:
					tagName=parser.getName();
					if(tagName.equalsIgnoreCase("Level2Class")){
						level2= new KnowledgeLevel2();
						level2.isTop = isTop;
					}
					if(tagName.equalsIgnoreCase("Level3Class")){
						level3=new KnowledgeLevel2();
						level3.isTop = false;
						mode=Mode.level3;
					}
					// The children list is created only here, so a level-3 child is attached only
					// when ChildrenLevel3List appeared in its parent.
					if(tagName.equalsIgnoreCase("ChildrenLevel3List") && level2!=null){
						level2.setChildren(new ArrayList<KnowledgeLevel2>());
					}
					else if(mode==Mode.level2 && level2!=null){
						if(tagName.equalsIgnoreCase("className")){
							level2.setClassName(parser.nextText());
						}else if(tagName.equalsIgnoreCase("classNumber")){
							level2.setClassNumber(parser.nextText());
						}else if(tagName.equalsIgnoreCase("classParentNumber")){
							level2.setClassParentNumber(parser.nextText());
						}else if(tagName.equalsIgnoreCase("isLeaf")){
							level2.setIsLeaf(parser.nextText());
						}
					}else if(mode==Mode.level3 && level3!=null){
						if(tagName.equalsIgnoreCase("className")){
							level3.setClassName(parser.nextText());
						}else if(tagName.equalsIgnoreCase("classNumber")){
							level3.setClassNumber(parser.nextText());
						}else if(tagName.equalsIgnoreCase("classParentNumber")){
							level3.setClassParentNumber(parser.nextText());
						}else if(tagName.equalsIgnoreCase("isLeaf")){
							level3.setIsLeaf(parser.nextText());
						}						
					}
					break;
					
				case XmlPullParser.END_TAG:
					tagName=parser.getName();
					
					// Closing a level-3 child appends it and switches back, so later field tags
					// fill the parent again; for example, a className after the closing
					// Level3Class tag renames the level-2 item, not the child.
					if(tagName.equalsIgnoreCase("Level3Class") && level2!=null && level2.getChildren()!=null){
						level2.getChildren().add(level3);
						level3=null;
						mode=Mode.level2;
					}
					// Items are added only on their closing tag, so a parse error drops the
					// unfinished item but still returns the items already completed.
					if(tagName.equalsIgnoreCase("Level2Class") && level2!=null){
						list.add(level2);
						level2=null;
					}					
					break;				
				}
				eventType=parser.next();
			}
			
		} catch (Exception ex) {
			Log.e(tag,"getKnowledgeLevel2List failed");
			Log.e(tag,Log.getStackTraceString(ex));
		}
		return list;
	}

	public boolean isTop;
}
