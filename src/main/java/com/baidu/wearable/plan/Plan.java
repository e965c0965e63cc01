/*
 * Public fields only. PlanPreference.saveAllTargetPlan reads distance as metres and truncates
 * calories to whole kcal.
 */
package com.baidu.wearable.plan;

/** The daily targets as the fit service exchanges them, and the time they were changed. */
public class Plan {

    public long steps;
    public float calories;
    public float distance;
    public long _mtime;
    public boolean lastest;
}
