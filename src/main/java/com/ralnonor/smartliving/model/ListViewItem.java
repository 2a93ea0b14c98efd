package com.ralnonor.smartliving.model;

/**
 * One row of a sectioned list: its view type (header or item) and the object it shows.
 */
public class ListViewItem {

    private int type;
    private Object object;

    public ListViewItem(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    public int getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }
}
