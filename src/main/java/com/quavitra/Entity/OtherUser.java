/*
 * Serializable holder that combines one user's activity figures, sleep figures and profile fields,
 * all as strings. Values arrive through the fifteen-argument constructor or the setters and leave
 * through the getters and toString. There is no parsing, checking or defaulting, so a field holds
 * exactly the text, or null, that was last given.
 */
package com.quavitra.Entity;

import java.io.Serializable;

/**
 * With no serialVersionUID the JVM derives one from the fields, so changing them stops older
 * serialized copies from loading.
 */
public class OtherUser implements Serializable {
    private String stepNumber;
    private String calorie;
    private String rangeLength;
    private String heartRate;
    /**
     * moveStartTime and moveEndTime are kept apart from sleepStartTime and sleepEndTime, so both
     * spans can be stored side by side.
     */
    private String moveStartTime;
    private String moveEndTime;
    private String sleepTime;
    private String deepSleepTime;
    private String shallowSleepTime;
    private String soberNO;
    /**
     * soberNO and turnNO are stored as text like every other field, so any count must be parsed by
     * the caller.
     */
    private String turnNO;
    private String sleepStartTime;
    private String sleepEndTime;
    private String userName;
    private String userImg;


    /**
     * Every field stays null until a setter fills it.
     */
    public OtherUser() {
        super();
    }

    /**
     * Parameters follow field order: the activity group first, then the sleep group, then userName
     * and userImg. All fifteen are strings, so an argument in the wrong slot still compiles and
     * shows up only in the stored values.
     */
    public OtherUser(String stepNumber, String calorie,
                     String rangeLength, String heartRate, String moveStartTime,
                     String moveEndTime, String sleepTime, String deepSleepTime,
                     String shallowSleepTime, String soberNO, String turnNO,
                     String sleepStartTime, String sleepEndTime, String userName,
                     String userImg) {
        super();
        this.stepNumber = stepNumber;
        this.calorie = calorie;
        this.rangeLength = rangeLength;
        this.heartRate = heartRate;
        this.moveStartTime = moveStartTime;
        this.moveEndTime = moveEndTime;
        this.sleepTime = sleepTime;
        this.deepSleepTime = deepSleepTime;
        this.shallowSleepTime = shallowSleepTime;
        this.soberNO = soberNO;
        this.turnNO = turnNO;
        this.sleepStartTime = sleepStartTime;
        this.sleepEndTime = sleepEndTime;
        this.userName = userName;
        this.userImg = userImg;
    }

    /**
     * Setters store the argument directly and accept null or any text.
     */
    public void setStepNumber(String stepNumber) {
        this.stepNumber = stepNumber;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public void setRangeLength(String rangeLength) {
        this.rangeLength = rangeLength;
    }

    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }

    public void setMoveStartTime(String moveStartTime) {
        this.moveStartTime = moveStartTime;
    }

    public void setMoveEndTime(String moveEndTime) {
        this.moveEndTime = moveEndTime;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setDeepSleepTime(String deepSleepTime) {
        this.deepSleepTime = deepSleepTime;
    }

    public void setShallowSleepTime(String shallowSleepTime) {
        this.shallowSleepTime = shallowSleepTime;
    }

    public void setSoberNO(String soberNO) {
        this.soberNO = soberNO;
    }

    public void setTurnNO(String turnNO) {
        this.turnNO = turnNO;
    }

    public void setSleepStartTime(String sleepStartTime) {
        this.sleepStartTime = sleepStartTime;
    }

    public void setSleepEndTime(String sleepEndTime) {
        this.sleepEndTime = sleepEndTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    /**
     * Getters return the stored string unchanged, null included.
     */
    public String getStepNumber() {
        return stepNumber;
    }

    public String getCalorie() {
        return calorie;
    }

    public String getRangeLength() {
        return rangeLength;
    }

    public String getHeartRate() {
        return heartRate;
    }

    public String getMoveStartTime() {
        return moveStartTime;
    }

    public String getMoveEndTime() {
        return moveEndTime;
    }

    public String getSleepTime() {
        return sleepTime;
    }

    public String getDeepSleepTime() {
        return deepSleepTime;
    }

    public String getShallowSleepTime() {
        return shallowSleepTime;
    }

    public String getSoberNO() {
        return soberNO;
    }

    public String getTurnNO() {
        return turnNO;
    }

    public String getSleepStartTime() {
        return sleepStartTime;
    }

    public String getSleepEndTime() {
        return sleepEndTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImg() {
        return userImg;
    }

    /**
     * Prints every field in quotes, in declaration order. A null field shows as the text null
     * inside the quotes, for example userName='null', so an unset value and the string "null" look
     * alike.
     */
    @Override
    public String toString() {
        return "OtherUser{" +
                "stepNumber='" + stepNumber + '\'' +
                ", calorie='" + calorie + '\'' +
                ", rangeLength='" + rangeLength + '\'' +
                ", heartRate='" + heartRate + '\'' +
                ", moveStartTime='" + moveStartTime + '\'' +
                ", moveEndTime='" + moveEndTime + '\'' +
                ", sleepTime='" + sleepTime + '\'' +
                ", deepSleepTime='" + deepSleepTime + '\'' +
                ", shallowSleepTime='" + shallowSleepTime + '\'' +
                ", soberNO='" + soberNO + '\'' +
                ", turnNO='" + turnNO + '\'' +
                ", sleepStartTime='" + sleepStartTime + '\'' +
                ", sleepEndTime='" + sleepEndTime + '\'' +
                ", userName='" + userName + '\'' +
                ", userImg='" + userImg + '\'' +
                '}';
    }
}
