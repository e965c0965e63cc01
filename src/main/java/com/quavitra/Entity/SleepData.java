/*
 * Holds one sleep record as strings: sleepTime, deepSleepTime, shallowSleepTime, soberNO, turnNO,
 * startTime, endTime and taskNo. Values are set through the eight-argument constructor or the
 * setters and read back unchanged by the getters.
 */
package com.quavitra.Entity;

/**
 * Unlike MomentData, OtherUser and RankListUser, this class does not implement Serializable, so
 * writing it to an ObjectOutputStream throws NotSerializableException.
 */
public class SleepData {
    private String sleepTime;
    private String deepSleepTime;
    private String shallowSleepTime;
    private String soberNO;
    private String turnNO;
    private String startTime;
    private String endTime;
    private String taskNo;

    /**
     * Every field is null until it is set.
     */
    public SleepData() {
        super();

    }

    /**
     * Parameters follow field order. All eight are strings, so a misplaced argument still
     * compiles.
     */
    public SleepData(String sleepTime, String deepSleepTime,
                     String shallowSleepTime, String soberNO, String turnNO,
                     String startTime, String endTime, String taskNo) {
        super();
        this.sleepTime = sleepTime;
        this.deepSleepTime = deepSleepTime;
        this.shallowSleepTime = shallowSleepTime;
        this.soberNO = soberNO;
        this.turnNO = turnNO;
        this.startTime = startTime;
        this.endTime = endTime;
        this.taskNo = taskNo;
    }

    /**
     * Getters return the stored text, or null, without parsing, so numeric fields must be
     * converted by the caller.
     */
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

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getTaskNo() {
        return taskNo;
    }

    /**
     * Setters accept any text, including null, and apply no checks.
     */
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

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }


}
