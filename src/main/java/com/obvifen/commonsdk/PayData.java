package com.obvifen.commonsdk;

/**
 * One purchase, as the game hands it to QCentroSDK.pay.
 */
public class PayData {
    public float price;
    public int amount;
    public long roleId;
    public long userId;
    public String userName;
    public int serverId;
    public String serverName;
    public String moneyName;
    public int exchange;
    public String roleName;
    public String desc;
    public String order;
    public String extra;
}
