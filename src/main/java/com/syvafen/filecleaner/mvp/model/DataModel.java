/*
 * Groups duplicate-file entries under one title label. The list is stored and returned as the same
 * object, so changes made through the getter show in the model.
 */
package com.syvafen.filecleaner.mvp.model;

import java.util.ArrayList;

public class DataModel {

    String titleGroup;
    ArrayList<Duplicate> listDuplicate;

    public ArrayList<Duplicate> getListDuplicate() {
        return listDuplicate;
    }

    public String getTitleGroup() {
        return titleGroup;
    }

    public void setListDuplicate(ArrayList<Duplicate> listDuplicate) {
        this.listDuplicate = listDuplicate;
    }

    public void setTitleGroup(String titleGroup) {
        this.titleGroup = titleGroup;
    }
}
