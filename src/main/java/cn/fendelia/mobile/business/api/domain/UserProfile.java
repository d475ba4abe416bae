/*
 * A mutable bean of profile strings plus one long, with no checks. Every setter stores its
 * argument as given, null included, and every getter returns the stored value. A field that was
 * never set reads as null, or as 0 for startTime.
 */
package cn.fendelia.mobile.business.api.domain;

/**
 * The signed-in user's profile, as the login reply gives it, and the time the session was last used.
 */
public class UserProfile {
    private String userId;
    public void setUserId(String userId){
        this.userId = userId;
    }

    /**
     * Kept as text with no date parsing, so whatever format the reply gives passes through
     * unchanged.
     */
    private String birthDate;
    public String getBirthDate(){
        return this.birthDate;
    }

    public void setBirthDate(String birthDate){
        this.birthDate = birthDate;
    }

    private String nikeName;
    public String getNikeName(){
        return this.nikeName;
    }

    public void setNikeName(String nikeName){
        this.nikeName = nikeName;
    }

    private String citizenKids;
    public String getCitizenKids(){
        return this.citizenKids;
    }

    public void setCitizenKids(String citizenKids){
        this.citizenKids = citizenKids;
    }

    private String marriage;
    public void setMarriage(String marriage){
        this.marriage = marriage;
    }

    private String sex;
    public String getSex(){
        return this.sex;
    }

    public void setSex(String sex){
        this.sex = sex;
    }

    /**
     * Kept as a String rather than a number, so leading zeros and separators survive.
     */
    private String emergPhone;
    public String getEmergPhone(){
        return this.emergPhone;
    }

    public void setEmergPhone(String emergPhone){
        this.emergPhone = emergPhone;
    }

    private String emergContacter;
    public String getEmergContacter(){
        return this.emergContacter;
    }

    public void setEmergContacter(String emergContacter){
        this.emergContacter = emergContacter;
    }

    private String userAccount;
    public String getUserAccount(){
        return this.userAccount;
    }

    public void setUserAccount(String userAccount){
        this.userAccount = userAccount;
    }

    private String userType;
    public void setUserType(String userType){
        this.userType = userType;
    }

    private String isConsultor;
    public String getIsConsultor(){
        return this.isConsultor;
    }

    public void setIsConsultor(String isConsultor){
        this.isConsultor = isConsultor;
    }

    /**
     * A plain long with no unit checked here; each call to setStartTime overwrites it.
     */
    private long startTime;
    public long getStartTime(){
        return this.startTime;
    }

    public void setStartTime(long startTime){
        this.startTime = startTime;
    }
}
