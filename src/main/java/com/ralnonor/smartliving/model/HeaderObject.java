/*
 * Holds one header name, set in the constructor and read back through getHeaderName.
 */
package com.ralnonor.smartliving.model;

public class HeaderObject {

    String headerName;

    public HeaderObject(String name)
    {
        headerName =name;
    }

    public String getHeaderName()
    {
        return headerName;
    }
}
