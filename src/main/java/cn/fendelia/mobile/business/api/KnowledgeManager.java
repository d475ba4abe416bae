package cn.fendelia.mobile.business.api;

import cn.fendelia.mobile.business.api.domain.KnowledgeContent;
import cn.fendelia.mobile.business.api.domain.KnowledgeLevel1;
import cn.fendelia.mobile.business.api.domain.KnowledgeLevel2;

import java.util.ArrayList;

/**
 * 心理学知识管理
 */
public interface KnowledgeManager extends BaseManager {
    //获取大类列表
    public ArrayList<KnowledgeLevel1> getLevel1List();

    //获取中类列表
    public ArrayList<KnowledgeLevel2> getLevel2List(String parentCode, boolean isTop);

    //获取知识内容
    public KnowledgeContent getContent(String contentCode);
}
