/*
 * Holds one serializable list of pictures; it starts empty, and setImages keeps the caller's list
 * itself.
 */
package com.syvafen.filecleaner.renrivex.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of pictures that are alike.
 */
public class ImageGroup implements Serializable {
    private List<ImageItem> images = new ArrayList<>();

    public List<ImageItem> getImages() {
        return images;
    }

    public void setImages(List<ImageItem> images) {
        this.images = images;
    }
}
