/*
 * Holds the user's profile, ids, session token and password as plain fields. Every field has a
 * setter, but only userId, gender, nickname, phoneNum, perIntroduct, headImgUrl, token and
 * userPassword have getters. Implementing Serializable lets the whole object be written and read
 * back with Java serialization.
 */
package cn.dralalio.tujing.bean;

import java.io.Serializable;

/**
 * The logged-in user, as the server returns it; kept on disk by LoggingService.
 */
public class User implements Serializable {
    /**
     * Fixed, so users written earlier still read back after compatible field changes; changing
     * this value makes reading an older saved user fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private int userId;
    private int appId;
    private int provId;
    private int cityId;
    private int districtId;
    /**
     * roleId and the time fields are longs; the other ids are ints.
     */
    private long roleId;
    private String username;
    private String gender;
    private String userState;
    private String nickname;
    private String realName;
    private String tel;
    private String userAddress;
    private String zipCode;
    /**
     * loginTime, birthday and registerTime stay 0 until they are set.
     */
    private long loginTime;
    private String email;
    private int groupId;
    private long birthday;
    private String qq;
    private String msn;
    private String phoneNum;
    private String perIntroduct;
    private int loginCount;
    private long registerTime;
    private String headImgUrl;
    private int parentId;
    private String receiptsAccount;
    private String receiptsChannel;
    /**
     * Not transient, so the token is part of the serialized form along with every other field.
     */
    private String token;
    /**
     * Also written out with the rest of the object whenever a User is serialized.
     */
    private String userPassword;

    /**
     * Reads 0 until setUserId is called.
     */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setProvId(int provId) {
        this.provId = provId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setUserState(String userState) {
        this.userState = userState;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setMsn(String msn) {
        this.msn = msn;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPerIntroduct() {
        return perIntroduct;
    }

    public void setPerIntroduct(String perIntroduct) {
        this.perIntroduct = perIntroduct;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setReceiptsAccount(String receiptsAccount) {
        this.receiptsAccount = receiptsAccount;
    }

    public void setReceiptsChannel(String receiptsChannel) {
        this.receiptsChannel = receiptsChannel;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }
}
