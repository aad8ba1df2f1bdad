package com.jalnelia.aclass.adapter.group;

/**
 * One row of GroupSelectDialog: the shown name, whether it is the chosen one, and the list position
 * the dialog stores on it when it is picked.
 */
public class GroupItem {
    public CharSequence name;
    public boolean selected;
    public int position;
}
