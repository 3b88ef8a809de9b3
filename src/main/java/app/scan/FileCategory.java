/*
 * Holds one scan category for FileAdapter: its files, icon resource, display name, advice text and
 * a type that FileAdapter reads as the scan state. Setters store the given references without
 * copying, so getFiles() returns the very list the caller set.
 */
package app.scan;

import java.util.ArrayList;

public class FileCategory {
    private ArrayList<FileItem> files;
    private int iconRes;
    private int type;
    private String name;
    private String advice;

    public ArrayList<FileItem> getFiles() {
        return this.files;
    }

    public int getIconRes() {
        return this.iconRes;
    }

    public int getType() {
        return this.type;
    }

    public String getAdvice() {
        return this.advice;
    }

    public String getName() {
        return this.name;
    }

    public void setFiles(ArrayList<FileItem> files) {
        this.files = files;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public void setName(String name) {
        this.name = name;
    }
}
