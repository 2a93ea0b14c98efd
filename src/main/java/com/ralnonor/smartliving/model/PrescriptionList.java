/*
 * Plain holder for one prescription line: serial, prescription id, medicine name, medicine type
 * and remarks, all strings that stay null until set.
 */
package com.ralnonor.smartliving.model;

public class PrescriptionList {
    private String serial;

    public String getMedicineRemarks() {
        return medicineRemarks;
    }

    public void setMedicineRemarks(String medicineRemarks) {
        this.medicineRemarks = medicineRemarks;
    }

    private String medicineRemarks;

    public String getPrescriptionId() {
        return prescriptionId;
    }

    public void setPrescriptionId(String prescriptionId) {
        this.prescriptionId = prescriptionId;
    }

    /**
     * The id is a string, the same form tblMyPrescription.getPrescriptionId returns, so that
     * value, including its null for an absent id, can be stored here without conversion.
     */
    private  String prescriptionId;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public String getMedicineType() {
        return medicineType;
    }

    public void setMedicineType(String medicineType) {
        this.medicineType = medicineType;
    }

    private String medicineName;
    private String medicineType;
}
