package com.ralnonor.smartliving.model;

/**
 * List row for one diagnostic test, with all values held as Strings.
 */
public class ListDiagnosticItemObject {

    String itemdate;
    String itemTestName;
    String itamSerial;
    String itemTestId;

    public String getItemTestId() {
        return itemTestId;
    }

    public void setItemTestId(String itemTestId) {
        this.itemTestId = itemTestId;
    }

    public String getItamSerial() {
        return itamSerial;
    }

    public void setItamSerial(String itamSerial) {
        this.itamSerial = itamSerial;
    }

    public String getItemdate() {
        return itemdate;
    }

    public void setItemdate(String itemdate) {
        this.itemdate = itemdate;
    }

    public String getItemTestName() {
        return itemTestName;
    }

    public void setItemTestName(String itemTestName) {
        this.itemTestName = itemTestName;
    }

    /**
     * Sets the name, serial and test id. itemdate stays null until setItemdate is called.
     */
    public ListDiagnosticItemObject(String name, String serial, String testId)
    {
        itemTestName =name;
        itamSerial = serial;
        itemTestId = testId;
    }
}
