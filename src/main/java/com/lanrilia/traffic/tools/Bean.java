/*
 * Holds one record of server data and is the element type of the ArrayList<Bean> that
 * NetworkRequestInterface.State.onSuccess receives. One class covers several response shapes:
 * member info and the SSO token, payment order fields and feature switches, app-upgrade info,
 * paged material items, scenes, and plans with a nested Children list. Every field is a String,
 * even flags, prices, timestamps and version codes, so callers compare text. A field that was
 * never set reads as null. The three get*Inf methods turn groups of fields into multi-line "key :
 * value" text.
 */
package com.lanrilia.traffic.tools;

import java.util.ArrayList;

public class Bean {
    /**
     * 会员信息
     */
    private String userName;//登录名
    /**
     * Kept as text, so checks compare against the strings "0" and "1", not numbers.
     */
    private String memberFlag;//是否是会员(0:否,1:是)
    private String vipExpirationTime;//过期时间
    private String phonenumber;//电话号码

    private String app_sso_token;//sso_token 用于app退出登录时校验
    private String content;//用于app支付时调用(下单)
    /**
     * Both switches are text flags like memberFlag, and nothing in this class parses them.
     */
    private String paySwitch;//支付开关(0:关闭,1:开启);
    private String advertisingSwitch;//广告开关(0:关闭,1:开启);
    /**
     * The payment fields, timestamp included, are plain Strings, so this class does no number
     * conversion or signing.
     */
    private String partnerid;//商户号(微信申请的商户)
    private String prepayid;//预支付交易会话ID
    private String wxQr;
    private String data;
    private String noncestr;//随机字符串
    private String timestamp;//时间戳
    private String sign;//签名

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getWxQr() {
        return wxQr;
    }

    public void setWxQr(String wxQr) {
        this.wxQr = wxQr;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * app升级接口
     */
    private String appDownloadUrl;//下载地址
    private String appVersionName;//更新标题
    private String appDescription;//更新内容
    /**
     * Text, not a number: comparing it with an installed version code needs parsing first, since
     * as strings "10" sorts before "9".
     */
    private String appVersionCode;//版本号

    /**
     * 分页数据
     */
    private String materialId;//素材id
    /**
     * These six material fields are the ones getMaterialInf prints.
     */
    private String materialName;//素材名称
    private String materialPreview;//素材封面
    private String materialClickVolume;//点击量
    private String materialCover;//素材缩略图
    private String materialContent;//素材内容

    private String scenesAbbreviation;//场景简称呼（自己写，全小写字母）
    private String scenesName;//场景名称

    /**
     * 套餐
     */
    private String planName;//套餐名称
    /**
     * Prices are stored exactly as received, with no currency, rounding or arithmetic applied in
     * this class.
     */
    private String actualPrice;//原价
    private String proposedPrice;//现价
    private String planDescription;//描述
    private String planId;//套餐id
    private String payBody;

    /**
     * Stays null until setChildren is called, and getChildrenInf needs it set.
     */
    private ArrayList<Children> children;

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(String actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getProposedPrice() {
        return proposedPrice;
    }

    public void setProposedPrice(String proposedPrice) {
        this.proposedPrice = proposedPrice;
    }

    public String getPlanDescription() {
        return planDescription;
    }

    public void setPlanDescription(String planDescription) {
        this.planDescription = planDescription;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPayBody() {
        return payBody;
    }

    public void setPayBody(String payBody) {
        this.payBody = payBody;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public ArrayList<Children> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<Children> children) {
        this.children = children;
    }

    /**
     * Builds four lines, one per member field, each ending in "\n", and unset fields print as
     * "null". Example: userName "u1" with the rest unset gives "userName : u1\nmemberFlag :
     * null\nvipExpirationTime : null\nphonenumber : null\n".
     */
    public String getUserInf() {
        return "userName : " + userName + "\n" +
                "memberFlag : " + memberFlag + "\n" +
                "vipExpirationTime : " + vipExpirationTime + "\n" +
                "phonenumber : " + phonenumber + "\n";
    }

    /**
     * Same pattern for the six material fields; the scenes and plan fields are not included.
     */
    public String getMaterialInf() {
        return "materialId : " + materialId + "\n" +
                "materialName : " + materialName + "\n" +
                "materialPreview : " + materialPreview + "\n" +
                "materialClickVolume : " + materialClickVolume + "\n" +
                "materialCover : " + materialCover + "\n" +
                "materialContent : " + materialContent + "\n";
    }

    /**
     * Writes one line per child, with id and name separated by five spaces. Example: children (3,
     * "a") and (4, "b") give "id : 3     name : a\nid : 4     name : b\n". An empty list gives "",
     * and a null list throws NullPointerException at children.size().
     */
    public String getChildrenInf() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < children.size(); i++) {
            buffer.append("id : ");
            buffer.append(children.get(i).getContentId());
            buffer.append("     ");
            buffer.append("name : ");
            buffer.append(children.get(i).getName());
            buffer.append("\n");
        }
        return buffer.toString();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMemberFlag() {
        return memberFlag;
    }

    public void setMemberFlag(String memberFlag) {
        this.memberFlag = memberFlag;
    }

    public String getVipExpirationTime() {
        return vipExpirationTime;
    }

    public void setVipExpirationTime(String vipExpirationTime) {
        this.vipExpirationTime = vipExpirationTime;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getApp_sso_token() {
        return app_sso_token;
    }

    public void setApp_sso_token(String app_sso_token) {
        this.app_sso_token = app_sso_token;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPaySwitch() {
        return paySwitch;
    }

    public void setPaySwitch(String paySwitch) {
        this.paySwitch = paySwitch;
    }

    public String getAdvertisingSwitch() {
        return advertisingSwitch;
    }

    public void setAdvertisingSwitch(String advertisingSwitch) {
        this.advertisingSwitch = advertisingSwitch;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getMaterialPreview() {
        return materialPreview;
    }

    public void setMaterialPreview(String materialPreview) {
        this.materialPreview = materialPreview;
    }

    public String getMaterialClickVolume() {
        return materialClickVolume;
    }

    public void setMaterialClickVolume(String materialClickVolume) {
        this.materialClickVolume = materialClickVolume;
    }

    public String getMaterialContent() {
        return materialContent;
    }

    public void setMaterialContent(String materialContent) {
        this.materialContent = materialContent;
    }

    public String getMaterialCover() {
        return materialCover;
    }

    public void setMaterialCover(String materialCover) {
        this.materialCover = materialCover;
    }

    public String getScenesAbbreviation() {
        return scenesAbbreviation;
    }

    public void setScenesAbbreviation(String scenesAbbreviation) {
        this.scenesAbbreviation = scenesAbbreviation;
    }

    public String getScenesName() {
        return scenesName;
    }

    public void setScenesName(String scenesName) {
        this.scenesName = scenesName;
    }

    /**
     * Non-static inner class: each instance is tied to an enclosing Bean and is created through
     * one, as in bean.new Children().
     */
    public class Children {
        private String contentId;
        private String name;

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
