package com.syvafen.filecleaner.renrivex;

import android.os.Bundle;

import com.syvafen.filecleaner.renrivex.bean.ExpandGroupItemEntity;
import com.syvafen.filecleaner.renrivex.bean.ImageGroup;
import com.syvafen.filecleaner.renrivex.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What the similar-photo scan found, and the pictures chosen for deletion, shared by the scan,
 * its screens and the delete task.
 */
public class RenriVexManager {
    private static RenriVexManager instance;

    private final ArrayList<ImageItem> bestImages = new ArrayList<>();
    private final ArrayList<ImageItem> cleanImages = new ArrayList<>();
    private final ArrayList<ImageItem> currentGroup = new ArrayList<>();
    private final ArrayList<ImageItem> deleteImages = new ArrayList<>();
    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private List<ImageGroup> similarGroups = new ArrayList<>();
    private long similarSize;
    private ArrayList<ImageItem> blurryImages = new ArrayList<>();
    private List<ExpandGroupItemEntity> blurryGroups = new ArrayList<>();
    private long blurrySize;

    public static synchronized RenriVexManager getInstance() {
        if (instance == null) {
            instance = new RenriVexManager();
        }
        return instance;
    }

    /** The sharpest picture of each group, kept by default. */
    public ArrayList<ImageItem> getBestImages() {
        return bestImages;
    }

    /** The other pictures of the groups, the ones to clean. */
    public ArrayList<ImageItem> getCleanImages() {
        return cleanImages;
    }

    /** The pictures of the group found last. */
    public ArrayList<ImageItem> getCurrentGroup() {
        return currentGroup;
    }

    public ArrayList<ImageItem> getDeleteImages() {
        return deleteImages;
    }

    /** The pictures that the delete task removes. */
    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    /** Grouping is done: the pictures to clean start out selected, the best ones do not. */
    public void finishGrouping() {
        deleteImages.clear();
        selectedImages.clear();
        for (ImageItem item : cleanImages) {
            item.setSelect(true);
            selectedImages.add(item);
        }
    }

    public void setSimilarGroups(List<ImageGroup> groups) {
        similarGroups = groups;
    }

    public void setSimilarSize(long size) {
        similarSize = size;
    }

    public void setBlurryImages(ArrayList<ImageItem> images) {
        blurryImages = images;
    }

    public void setBlurryGroups(List<ExpandGroupItemEntity> groups) {
        blurryGroups = groups;
    }

    public void setBlurrySize(long size) {
        blurrySize = size;
    }

    /** Keeps the found and chosen pictures in a Bundle, for a screen that is recreated. */
    public void saveState(Bundle outState) {
        outState.putSerializable("renrivex_best", bestImages);
        outState.putSerializable("renrivex_clean", cleanImages);
        outState.putSerializable("renrivex_selected", selectedImages);
    }

    @SuppressWarnings("unchecked")
    public void restoreState(Bundle savedState) {
        restore(bestImages, (ArrayList<ImageItem>) savedState.getSerializable("renrivex_best"));
        restore(cleanImages, (ArrayList<ImageItem>) savedState.getSerializable("renrivex_clean"));
        restore(selectedImages, (ArrayList<ImageItem>) savedState.getSerializable("renrivex_selected"));
    }

    private static void restore(ArrayList<ImageItem> into, ArrayList<ImageItem> saved) {
        if (saved != null) {
            into.clear();
            into.addAll(saved);
        }
    }
}
