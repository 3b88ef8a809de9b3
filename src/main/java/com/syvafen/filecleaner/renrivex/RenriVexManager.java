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
    /**
     * Created on the first call, then shared by the whole process, so every screen and task sees
     * the same lists.
     */
    private static RenriVexManager instance;

    /**
     * These lists are final and are only cleared and refilled, so a list that a screen got from a
     * getter stays current.
     */
    private final ArrayList<ImageItem> bestImages = new ArrayList<>();
    private final ArrayList<ImageItem> cleanImages = new ArrayList<>();
    private final ArrayList<ImageItem> images = new ArrayList<>();
    private final List<SelectionListener> selectionListeners = new ArrayList<>();
    private ImageLoader imageLoader;
    private boolean bestIncluded;
    private boolean selectAll;
    private final ArrayList<ImageItem> currentGroup = new ArrayList<>();
    private final ArrayList<ImageItem> deleteImages = new ArrayList<>();
    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /**
     * The list passed to setSimilarGroups is kept as given, not copied.
     */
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

    /** Told when the chosen pictures change. */
    public interface SelectionListener {
        void onSelectionChanged();
    }

    /** The other pictures of the groups, the ones to clean. */
    public ArrayList<ImageItem> getOtherImages() {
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
        // deleteImages is emptied too. The selection is rebuilt from cleanImages only, so no
        // picture of bestImages is selected here.
        deleteImages.clear();
        selectedImages.clear();
        for (ImageItem item : cleanImages) {
            item.setSelect(true);
            selectedImages.add(item);
        }
    }

    /** The groups of alike pictures that the scan found. */
    public List<ImageGroup> getImageGroups() {
        return similarGroups;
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

    /** The pictures that the preview pages through. */
    public ArrayList<ImageItem> getImages() {
        return images;
    }

    /** The preview starts on the lists as they are; nothing needs loading. */
    public void init() {
    }

    public boolean isSelected(ImageItem item) {
        // ImageItem keeps Object's equals, so this finds the same instance, not another item with
        // the same path.
        return selectedImages.contains(item);
    }

    /** Chooses or drops one picture and tells the listeners. */
    public void updateSelection(int position, ImageItem item, boolean isAdd) {
        // The flag is set even when the list already agrees. The contains check keeps a picture
        // from being listed twice when it is chosen again.
        item.setSelect(isAdd);
        if (isAdd && !selectedImages.contains(item)) {
            selectedImages.add(item);
        } else if (!isAdd) {
            selectedImages.remove(item);
        }
        // Listeners are told on every call, even when nothing changed.
        notifySelectionChanged();
    }

    public void clearSelectedImages() {
        selectedImages.clear();
    }

    public void addSelectionListener(SelectionListener listener) {
        selectionListeners.add(listener);
    }

    public void removeSelectionListener(SelectionListener listener) {
        selectionListeners.remove(listener);
    }

    public void notifySelectionChanged() {
        // This loops over a copy, so a listener can remove itself during the callback without a
        // ConcurrentModificationException.
        for (SelectionListener listener : new ArrayList<>(selectionListeners)) {
            listener.onSelectionChanged();
        }
    }

    /** Whether select-all takes the best picture of each group too. */
    public boolean isBestIncluded() {
        return bestIncluded;
    }

    public void setBestIncluded(boolean bestIncluded) {
        this.bestIncluded = bestIncluded;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    /** Keeps the found and chosen pictures in a Bundle, for a screen that is recreated. */
    public void saveState(Bundle outState) {
        // Only these three lists are saved. The groups, the blurry lists, the sizes and both flags
        // are left as they are in memory.
        outState.putSerializable("renrivex_best", bestImages);
        outState.putSerializable("renrivex_clean", cleanImages);
        outState.putSerializable("renrivex_selected", selectedImages);
    }

    @SuppressWarnings("unchecked")
    public void restoreState(Bundle savedState) {
        // getSerializable returns a Serializable. These keys hold the ArrayLists that saveState
        // put in.
        restore(bestImages, (ArrayList<ImageItem>) savedState.getSerializable("renrivex_best"));
        restore(cleanImages, (ArrayList<ImageItem>) savedState.getSerializable("renrivex_clean"));
        restore(selectedImages, (ArrayList<ImageItem>) savedState.getSerializable("renrivex_selected"));
    }

    private static void restore(ArrayList<ImageItem> into, ArrayList<ImageItem> saved) {
        // A missing key leaves that list untouched instead of emptying it. Refilling in place
        // keeps the same list object for anyone holding it.
        if (saved != null) {
            into.clear();
            into.addAll(saved);
        }
    }
}
