/*
 * Holds a file, a name, an integer type and a selection flag; the constructor leaves file null and
 * type 0, and only getters exist.
 */
package app.filemanager;

import java.io.File;

public class FileItem {
    private File file;
    private String name;
    private int type;
    private boolean selected = false;

    public FileItem() {
        this.file = null;
        this.type = 0;
    }

    public File getFile() {
        return this.file;
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

}
