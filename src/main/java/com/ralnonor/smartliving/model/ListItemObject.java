/*
 * Holds one medicine list row: serial, medicine name and medicine type, all as strings.
 */
package com.ralnonor.smartliving.model;

public class ListItemObject {
    String itemSerial;
    String itemMedicineName;
    String itemMedicineType;

    public String getItemMedicineType() {
        return itemMedicineType;
    }

    public void setItemMedicineType(String itemMedicineType) {
        this.itemMedicineType = itemMedicineType;
    }

    public String getItemMedicineName() {
        return itemMedicineName;
    }

    public void setItemMedicineName(String itemMedicineName) {
        this.itemMedicineName = itemMedicineName;
    }

    public ListItemObject(String serial, String name, String type)
    {
       this. itemSerial =serial;
       this.itemMedicineName =name;
       this.itemMedicineType = type;
    }

    /**
     * The serial has no setter; it is fixed by the constructor unless same-package code writes the
     * field directly.
     */
    public String getItemSerial()
    {
        return  itemSerial;
    }
}
