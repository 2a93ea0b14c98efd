/*
 * Parse-backed record of one ordered medicine. Name, type, remarks, quantity and user id are kept
 * as strings, while the order id is an int column and uId holds a ParseUser pointer; both of those
 * are turned into strings on read.
 */
package com.ralnonor.smartliving.interfaces;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * Parse object for tblOrderedMedicine. Each accessor reads or writes one column by its key.
 */
@ParseClassName("tblOrderedMedicine")
public class tblOrderedMedicine extends ParseObject {
    public String getMedicineName(){
        return getString("medicineName");
    }
    public void setMedicineName(String medicine_name){
        put("medicineName",medicine_name);
    }

    /**
     * Quantity is a string column, so no numeric check or arithmetic is applied to it here.
     */
    public String getMedicineQty(){
        return getString("medicineQty");
    }
    public void setMedicineQty(String medicine_qty){
        put("medicineQty",medicine_qty);
    }

    public String getMedicineType(){
        return getString("medicineType");
    }
    public void setMedicineType(String medicine_type){
        put("medicineType",medicine_type);
    }
    public String getMedicineRemarks(){
        return getString("medicineRemarks");
    }
    public void setMedicineRemarks(String medicine_remarks){
        put("medicineRemarks",medicine_remarks);
    }

    /**
     * has is checked first so a missing orderId gives null instead of a number;
     * setMedicineOrderId(7) reads back as "7".
     */
    public String getMedicineOrderId(){
        return has("orderId") ? Integer.toString(getInt("orderId")) : null;
    }
    public void setMedicineOrderId(int order_id){
        put("orderId",order_id);
    }

    public String getMedicineUserId(){
        return getString("userId");
    }
    public void setMedicineUserId(String user_id){
        put("userId",user_id);
    }

    /**
     * Returns the object id of the linked user, or null when no user is set.
     */
    public String getMedicineUId(){
        return getParseUser("uId") != null ? getParseUser("uId").getObjectId() : null;
    }
    public void setMedicineUId(ParseUser u_id){
        put("uId",u_id);
    }
}
