/*
 * Serializable holder for the head, name, pointNumber, walkNumber and mileage strings of one user,
 * with no parsing or checks.
 */
package com.quavitra.Entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one, and a field change breaks the reading
 * of older serialized copies.
 */
public class RankListUser implements Serializable {
    private String head;
    private String name;
    private String pointNumber;
    private String walkNumber;
    private String mileage;

    /**
     * Leaves all five fields null.
     */
    public RankListUser() {

    }

    /**
     * All five parameters are strings, so the compiler does not check their order.
     */
    public RankListUser(String head, String name, String pointNumber, String walkNumber, String mileage) {
        this.head = head;
        this.name = name;
        this.pointNumber = pointNumber;
        this.walkNumber = walkNumber;
        this.mileage = mileage;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPointNumber() {
        return pointNumber;
    }

    public void setPointNumber(String pointNumber) {
        this.pointNumber = pointNumber;
    }

    public String getWalkNumber() {
        return walkNumber;
    }

    public void setWalkNumber(String walkNumber) {
        this.walkNumber = walkNumber;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    /**
     * The printed prefix is RankListUserEntity, not the class name, and null fields print as
     * 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "RankListUserEntity{" +
                "head='" + head + '\'' +
                ", name='" + name + '\'' +
                ", pointNumber='" + pointNumber + '\'' +
                ", walkNumber='" + walkNumber + '\'' +
                ", mileage='" + mileage + '\'' +
                '}';
    }
}
