/*
 * Serializable holder for one record of stepNumber, calorie, rangeLength, heartRate, startTime,
 * endTime and taskNo, all kept as strings without parsing or checks.
 */
package com.quavitra.Entity;

import java.io.Serializable;

/**
 * With no serialVersionUID the JVM derives one from the class shape. Adding or removing a field
 * therefore stops older serialized copies from loading.
 */
public class MomentData implements Serializable {
    private String stepNumber;
    private String calorie;
    private String rangeLength;
    private String heartRate;
    private String startTime;
    private String endTime;
    private String taskNo;

    /**
     * Leaves every field null until its setter runs.
     */
    public MomentData() {
        super();

    }

    /**
     * All seven parameters are strings, so swapping two of them still compiles. Pass them in the
     * order shown.
     */
    public MomentData(String stepNumber, String calorie,
                      String rangeLength, String heartRate, String startTime,
                      String endTime, String taskNo) {
        super();
        this.stepNumber = stepNumber;
        this.calorie = calorie;
        this.rangeLength = rangeLength;
        this.heartRate = heartRate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.taskNo = taskNo;
    }

    /**
     * Getters return the stored string as is, null included.
     */
    public String getStepNumber() {
        return stepNumber;
    }

    public void setStepNumber(String stepNumber) {
        this.stepNumber = stepNumber;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getRangeLength() {
        return rangeLength;
    }

    public void setRangeLength(String rangeLength) {
        this.rangeLength = rangeLength;
    }

    public String getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

}
