/*
 * Holds one junk-file entry (group, name, owning package, size, advice, path and selection state)
 * with plain accessors. It supports Java serialization and sorts largest first, so sorting a list
 * of entries puts the biggest files at the top.
 */
package com.syvafen.filecleaner.clean.bean;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * 垃圾文件bean
 */
public class JunkItem implements Comparable<JunkItem>, Serializable {
    private int mGroupType;  //分组类型(大类型)
    /**
     * Defaults to empty, so the name is null only after setName(null).
     */
    private String mName = "";  //文件名称
    private String mPackageName;  //应用包名
    private long mSize;  //大小
    private String mAdvice;  //推荐类型
    private String mPath;  //路径
    private boolean mIsSelected; // 是否选中
    //按大小降序排列，大小相同时按名称排列
    @Override
    public int compareTo(@NonNull JunkItem another) {
        if (another == null) {
            return 1;
        }
        // Larger sizes sort first: comparing sizes 10 and 5, the size-10 item returns -1 and goes
        // ahead of the other.
        if (getSize() < another.getSize()) {
            return 1;
        }
        if (getSize() > another.getSize()) {
            return -1;
        }
        // Used only when the sizes are equal. A null name sorts first; otherwise String.compareTo
        // decides, which is case-sensitive, so "B" comes before "a".
        if (getName() == null) {
            return -1;
        }
        if (another.getName() == null) {
            return 1;
        }
        return getName().compareTo(another.getName());
    }

    public String getAdvice() {
        return mAdvice;
    }

    public int getGroupType() {
        return mGroupType;
    }

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getPath() {
        return mPath;
    }

    public long getSize() {
        return mSize;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setAdvice(String mAdvice) {
        this.mAdvice = mAdvice;
    }

    public void setGroupType(int mGroupType) {
        this.mGroupType = mGroupType;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public void setPath(String mPath) {
        this.mPath = mPath;
    }

    public void setSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }

    public void setSize(long mSize) {
        this.mSize = mSize;
    }
}
