/*
 * Plain holder for one medication note: a note name, medicine name, start and end dates, and four
 * dose slots, all kept as strings with no parsing or checks. Every field starts null and is filled
 * only through its setter.
 */
package com.ralnonor.smartliving.model;

public class RxListModel {

    private String noteName;
    private String medicineName;
    /**
     * Start and end dates are separate free text; nothing checks that the end falls after the
     * start.
     */
    private String startDate;
    private String endDate;
    /**
     * The four dose slots are independent; none is required, and an unset slot reads back as null.
     */
    private String medicineDose1;
    private String medicineDose2;
    private String medicineDose3;
    private String medicineDose4;

    public String getNoteName() {
        return noteName;
    }

    public void setNoteName(String noteName) {
        this.noteName = noteName;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getMedicineDose1() {
        return medicineDose1;
    }

    public void setMedicineDose1(String medicineDose1) {
        this.medicineDose1 = medicineDose1;
    }

    public String getMedicineDose2() {
        return medicineDose2;
    }

    public void setMedicineDose2(String medicineDose2) {
        this.medicineDose2 = medicineDose2;
    }

    public String getMedicineDose3() {
        return medicineDose3;
    }

    public void setMedicineDose3(String medicineDose3) {
        this.medicineDose3 = medicineDose3;
    }

    public String getMedicineDose4() {
        return medicineDose4;
    }

    public void setMedicineDose4(String medicineDose4) {
        this.medicineDose4 = medicineDose4;
    }
}
