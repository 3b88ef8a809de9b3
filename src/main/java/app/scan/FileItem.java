/*
 * Describes one found file: name, path, size, MIME type, date, type code, id and a checked flag
 * the UI toggles for selection. The date is held as a string, which BigFileAdapter parses as
 * seconds since the epoch.
 */
package app.scan;

public class FileItem {
    private String name;
    private String path;
    private long size;
    private String mimeType;
    private String date;
    private int type;
    /**
     * Items are shared by reference, so toggling this in an adapter changes the item everywhere it
     * is listed.
     */
    private boolean checked;
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public String getDate() {
        return this.date;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public long getSize() {
        return this.size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
