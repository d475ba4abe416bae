package cn.fendelia.mobile.business.api;

import cn.fendelia.mobile.business.api.domain.Consultant;

import java.util.ArrayList;

public interface ConsultantManager extends BaseManager{
    //获取全部咨询师
    public ArrayList<Consultant> getConsultant_ALL(String lat, String lon, int index);
    /**
     * Overload that filters by category levels and keywords instead of by latitude and longitude.
     */
    public ArrayList<Consultant> getConsultant_ALL(String level1, String level2, String level3, String specialLevel , String keyWords, int index);
}
