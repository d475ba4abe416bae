package cn.fendelia.mobile.business.api;

import cn.fendelia.mobile.business.api.domain.Consultation;

import java.util.ArrayList;

/**
 * 心理咨询管理
 */
public interface ConsultationManager extends BaseManager {
    //获取全部列表
    public ArrayList<Consultation> getConsultation_ALL(int queryPage, String keyword);
    //获取自己的咨询
    public ArrayList<Consultation> getSelfConsultation_ALL(int queryPage);
    //获取别人的咨询
    public ArrayList<Consultation> getConsultation_ALL(int queryPage, int queryId);


}
