package com.obvifen.commonsdk;

/**
 * A role's data, as the game hands it to QCentroSDK.uploadUserData.
 */
public class UserData {
    public GAME_ACTION type;
    public String roleId;
    public String roleName;
    public String userId;
    public String userName;
    public String serverId;
    public String serverName;
    public String roleLevel;
    public String roleCTime;
}
