/*
 * A plain serializable holder of a folder's name, path and pictures, whose list starts empty.
 */
package com.syvafen.filecleaner.renrivex.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The pictures of one folder.
 */
public class ImageFolder implements Serializable {
    public String name;
    public String path;
    public ArrayList<ImageItem> images = new ArrayList<>();
}
