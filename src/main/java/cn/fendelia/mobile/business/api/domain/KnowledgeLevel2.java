/*
 * Second-level knowledge node that adds an expand or collapse state, a top flag and nested child
 * nodes to KnowledgeLevelX.
 */
package cn.fendelia.mobile.business.api.domain;

import java.util.ArrayList;

public class KnowledgeLevel2 extends KnowledgeLevelX {
    //自己的选中模式，合起或展开
    public Mode mode = Mode.collapse;
    public boolean isTop;
    /**
     * Null until setChildren is called.
     */
    private ArrayList<KnowledgeLevel2> children ;

    public ArrayList<KnowledgeLevel2> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<KnowledgeLevel2> children) {
    this.children = children;
}

    public enum Mode{
        //合并
        collapse,
        //展开
        expand
    }
}
