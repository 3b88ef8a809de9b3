/*
 * A serializable record of one picture: public fields hold its row id, name, path, size and add
 * time, while private fields behind plain getters and setters hold computed values and two flags.
 */
package com.syvafen.filecleaner.renrivex.bean;

import java.io.Serializable;

/**
 * One picture of the similar-photo scan: its MediaStore row, and what the scan computes for it.
 */
public class ImageItem implements Serializable {
    public long id;
    public String name;
    public String path;
    public long size;
    /** Time added, in milliseconds. */
    public long addTime;

    /**
     * Null until setHash is called; the numeric fields default to zero and both flags to false.
     */
    private String hash;
    private int distavg;
    private double definition;
    private double x;
    /**
     * finishGrouping and updateSelection keep this flag in step with RenriVexManager's selected
     * list, but isSelected checks that list, not this flag.
     */
    private boolean select;
    private boolean best;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getDistavg() {
        return distavg;
    }

    public void setDistavg(int distavg) {
        this.distavg = distavg;
    }

    public double getDefinition() {
        return definition;
    }

    public void setDefinition(double definition) {
        this.definition = definition;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean getBest() {
        return best;
    }

    public void setBest(boolean best) {
        this.best = best;
    }
}
