/*
 * Two int codes that tell header rows (0) from item rows (1).
 */
package com.ralnonor.smartliving.model;

public class ListItemType {

    public static final int HEADER_VIEW = 0;
    public static final int ITEM_VIEW = 1;
}
