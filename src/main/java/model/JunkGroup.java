package model;

import com.syvafen.filecleaner.clean.bean.JunkItem;

import java.util.ArrayList;

/**
 * A group of the junk list: its name, the size of what it holds, its check state and its items.
 */
public class JunkGroup {
    public String name;
    public long size;
    public int state;
    /**
     * Starts as an empty list.
     */
    public ArrayList<JunkItem> items = new ArrayList<>();
}
