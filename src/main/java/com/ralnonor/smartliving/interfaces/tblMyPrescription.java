/*
 * Maps one row of the Parse class named in the annotation to typed accessors, each reading or
 * writing one column by a fixed key. Ids are stored as ints but read back as decimal strings, and
 * the user link is read back as the user's object id. put changes only this object in memory until
 * it is saved through the Parse API.
 */
package com.ralnonor.smartliving.interfaces;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("tblMyPrescription")
public class tblMyPrescription extends ParseObject {
    public String getMedicineName() {
        return getString("medicineName");
    }

    public void setMedicineName(String medicine_name){
        put("medicineName", medicine_name);
    }

    public String getMedicineType() {
        return getString("medicineType");
    }

    public void setMedicineType(String medicine_type){
        put("medicineType", medicine_type);
    }

    /**
     * has is checked first so an absent id gives null instead of a number; setPrescriptionId(42)
     * reads back as "42".
     */
    public String getPrescriptionId(){
        return has("prescriptionId") ? Integer.toString(getInt("prescriptionId")) : null;
    }
    public void setPrescriptionId(int order_id){
        put("prescriptionId", order_id);
    }

    public String getMedicineUserId(){
        return getString("userId");
    }
    public void setMedicineUserId(String user_id){
        put("userId",user_id);
    }

    public String getMedicineUId(){
        return getParseUser("uId") != null ? getParseUser("uId").getObjectId() : null;
    }
    public void setMedicineUId(ParseUser u_id){
        put("uId",u_id);
    }
    public String getMedicineId(){
        return has("medicineId") ? Integer.toString(getInt("medicineId")) : null;
    }
    public void setMedicineId(int medicine_id){
        put("medicineId",medicine_id);
    }

    public String getMedicineRemarks(){
        return getString("medicineRemarks");
    }

    public void setMedicineRemarks(String medicineRemarks) {
        put("medicineRemarks",medicineRemarks);
    }
}
