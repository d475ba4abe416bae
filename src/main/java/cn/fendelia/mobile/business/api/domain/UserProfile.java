package cn.fendelia.mobile.business.api.domain;

/**
 * The signed-in user's profile, as the login reply gives it, and the time the session was last used.
 */
public class UserProfile {
    private String userId;
    private String birthDate;
    private String nikeName;
    private String citizenKids;
    private String marriage;
    private String sex;
    private String emergPhone;
    private String emergContacter;
    private String userAccount;
    private String userType;
    private String isConsultor;
    private long startTime;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getBirthDate() { return birthDate; }
    public void setBirthDate(String birthDate) { this.birthDate = birthDate; }
    public String getNikeName() { return nikeName; }
    public void setNikeName(String nikeName) { this.nikeName = nikeName; }
    public String getCitizenKids() { return citizenKids; }
    public void setCitizenKids(String citizenKids) { this.citizenKids = citizenKids; }
    public String getMarriage() { return marriage; }
    public void setMarriage(String marriage) { this.marriage = marriage; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getEmergPhone() { return emergPhone; }
    public void setEmergPhone(String emergPhone) { this.emergPhone = emergPhone; }
    public String getEmergContacter() { return emergContacter; }
    public void setEmergContacter(String emergContacter) { this.emergContacter = emergContacter; }
    public String getUserAccount() { return userAccount; }
    public void setUserAccount(String userAccount) { this.userAccount = userAccount; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
    public String getIsConsultor() { return isConsultor; }
    public void setIsConsultor(String isConsultor) { this.isConsultor = isConsultor; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
}
