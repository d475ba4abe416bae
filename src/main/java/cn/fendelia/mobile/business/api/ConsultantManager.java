package cn.fendelia.mobile.business.api;

import cn.fendelia.mobile.business.api.domain.Consultant;

import java.util.ArrayList;

public interface ConsultantManager extends BaseManager{
    //获取全部咨询师
    public ArrayList<Consultant> getConsultant_ALL(String queryType, String queryValue, int queryPage);
    /**
     * Overload that combines the filters (consultation type, province, name, view type) with a sort
     * order instead of taking one query type.
     */
    public ArrayList<Consultant> getConsultant_ALL(String consType, String province, String name, String viewType, String orderType, int queryPage);
}
