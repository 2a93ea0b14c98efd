/*
 * Holds one diagnostic list row as four strings (date, test name, serial and test id), each
 * readable and writable through its own accessor.
 */
package com.ralnonor.smartliving.model;

public class ListDiagnosticItemObject {

    /**
     * Fields are package-private, so classes in this package can read or change them without going
     * through the accessors.
     */
    String itemDate;
    String itemTestName;
    String itemSerial;
    String itemTestId;

    /**
     * The test id is stored as given; nothing here ties it to the test name.
     */
    public String getItemTestId() {
        return itemTestId;
    }

    public void setItemTestId(String itemTestId) {
        this.itemTestId = itemTestId;
    }

    public String getItemSerial() {
        return itemSerial;
    }

    public void setItemSerial(String itemSerial) {
        this.itemSerial = itemSerial;
    }

    public String getItemDate() {
        return itemDate;
    }

    public void setItemDate(String itemDate) {
        this.itemDate = itemDate;
    }

    public String getItemTestName() {
        return itemTestName;
    }

    public void setItemTestName(String itemTestName) {
        this.itemTestName = itemTestName;
    }

    /**
     * Sets the name, serial and test id. itemDate stays null until setItemDate is called.
     */
    public ListDiagnosticItemObject(String name, String serial, String testId)
    {
        itemTestName =name;
        itemSerial = serial;
        itemTestId = testId;
    }
}
