/*
 * Plain in-memory holder for one diagnostic test entry and its report details: patient, invoice,
 * bed, dates, specimen, referrer, sample, device and test identity. Every field is text except
 * position and diagnosticSl, which are ints. Nothing is validated or parsed, so dates and ages are
 * kept exactly as set, and a field never set stays null, or 0 for the ints.
 */
package com.ralnonor.smartliving.model;

public class DiagnosticReportModel {

    private String invoiceId;
    private String  diagnosticTestName;
    private String patientName;
    private String patientAge;
    private String patientGender;
    /**
     * testObjectId, testId and itemSerial are three separate strings; none is derived from
     * another, so each must be set on its own.
     */
    private String testObjectId;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Set only by the four-argument constructor or setPosition; the no-argument constructor leaves
     * it 0.
     */
    private int position;

    public String getTestObjectId() {
        return testObjectId;
    }

    public void setTestObjectId(String testObjectId) {
        this.testObjectId = testObjectId;
    }

    public String getItemSerial() {
        return itemSerial;
    }

    public void setItemSerial(String itemSerial) {
        this.itemSerial = itemSerial;
    }

    private String itemSerial;

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    private String testId;

    /**
     * diagnosticSl is an int, while itemSerial is a String. The two are set independently.
     */
    public int getDiagnosticSl() {
        return diagnosticSl;
    }

    public void setDiagnosticSl(int diagnosticSl) {
        this.diagnosticSl = diagnosticSl;
    }

    private  int diagnosticSl;

    public String getDiagnosticTestName() {
        return diagnosticTestName;
    }

    public void setDiagnosticTestName(String diagnosticTestName) {
        this.diagnosticTestName = diagnosticTestName;
    }

    /**
     * Dates are stored as text with no format check, so comparing or sorting them needs parsing by
     * the caller.
     */
    public String getDiagnosticDate() {
        return diagnosticDate;
    }

    public void setDiagnosticDate(String diagnosticDate) {
        this.diagnosticDate = diagnosticDate;
    }

    private String diagnosticDate;

    public String getDiagnosticReport() {
        return diagnosticReport;
    }

    public void setDiagnosticReport(String diagnosticReport) {
        this.diagnosticReport = diagnosticReport;
    }

    private String diagnosticReport;

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getBedNo() {
        return bedNo;
    }

    public void setBedNo(String bedNo) {
        this.bedNo = bedNo;
    }

    private String bedNo;

    /**
     * Age is stored as text, not a number; no range or format is enforced.
     */
    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    private String deliveryDate;

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientGender() {
        return patientGender;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }

    public String getSpecimen() {
        return specimen;
    }

    public void setSpecimen(String specimen) {
        this.specimen = specimen;
    }

    public String getRefBy() {
        return refBy;
    }

    public void setRefBy(String refBy) {
        this.refBy = refBy;
    }

    public String getSampleType() {
        return sampleType;
    }

    public void setSampleType(String sampleType) {
        this.sampleType = sampleType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    private String specimen;
    private String refBy;
    private String sampleType;
    private String deviceName;

    /**
     * Fills only the test name, serial, test id and position; every patient, date and report field
     * stays null and diagnosticSl stays 0. For example new DiagnosticReportModel("CBC", "1", "t1",
     * 0) gives getPatientName() == null.
     */
    public DiagnosticReportModel(String diagnosticTestName,String itemSerial, String testId,int position) {
        this.diagnosticTestName = diagnosticTestName;
        this.itemSerial = itemSerial;
        this.testId =testId;
        this.position = position;
    }

    /**
     * Leaves every String field null and both int fields 0, to be filled through the setters.
     */
    public DiagnosticReportModel() {
    }
}
