/*
 * One candidate file in a duplicate group; a new entry starts checked and with type code 8.
 */
package com.syvafen.filecleaner.mvp.model;

import java.io.File;

public class Duplicate {
    private File file;
    private int typeFile = 8;
    private boolean isChecked = true;

    public File getFile() {
        return file;
    }

    public int getTypeFile() {
        return typeFile;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Returns the value it stored, so a caller can set the code and use it in one expression.
     */
    public int setTypeFile(int typeFile) {
        this.typeFile = typeFile;
        return typeFile;
    }
}
