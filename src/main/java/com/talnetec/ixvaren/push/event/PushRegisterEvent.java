/*
 * Mutable event describing the outcome of one vendor push registration: the brand name, a success
 * flag, the failure reason, the returned push id and a note.
 */
package com.talnetec.ixvaren.push.event;

public class PushRegisterEvent {


    /**
     * 注册品牌 华为 魅族等
     */
    private String brand;


    /**
     * 是否注册成功
     */
    private boolean registerSuccess;


    /**
     * 失败后的具体原因
     */
    private String errorMessage;


    /**
     * 注册成功后返回的 pushId 用于记录在后台
     */
    private String pushId;

    /**
     * 推送帮助类里的提醒
     */
    private String note;

    /**
     * PushHelper passes empty strings, not null, for pushId on every failure and for errorMessage
     * on every success.
     */
    public PushRegisterEvent(String brand, boolean registerSuccess, String errorMessage, String pushId, String note) {
        this.brand = brand;
        this.registerSuccess = registerSuccess;
        this.errorMessage = errorMessage;
        this.pushId = pushId;
        this.note = note;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public boolean isRegisterSuccess() {
        return registerSuccess;
    }

    public void setRegisterSuccess(boolean registerSuccess) {
        this.registerSuccess = registerSuccess;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
