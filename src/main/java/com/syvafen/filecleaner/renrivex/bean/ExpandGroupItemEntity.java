/*
 * Holds one titled group of pictures for an expandable list; equals and hashCode both use
 * groupTime alone, so two entities with the same groupTime but different children count as one in
 * a set or as a map key.
 */
package com.syvafen.filecleaner.renrivex.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The blurry pictures of one month ("yyyy-MM"); two entities are equal when their month is.
 */
public class ExpandGroupItemEntity implements Serializable {
    private String groupTime;
    /**
     * Starts empty rather than null, so children can be added at once; setChildList replaces the
     * list itself.
     */
    private ArrayList<ImageItem> childList = new ArrayList<>();

    public String getGroupTime() {
        return groupTime;
    }

    public void setGroupTime(String groupTime) {
        this.groupTime = groupTime;
    }

    public ArrayList<ImageItem> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<ImageItem> childList) {
        this.childList = childList;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExpandGroupItemEntity && Objects.equals(groupTime, ((ExpandGroupItemEntity) o).groupTime);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(groupTime);
    }
}
