/*
 * A sectioned RecyclerView adapter over a list of ImageGroup. Each group has a header row showing
 * its picture count, followed by one row per picture with a thumbnail, a best-picture mark and a
 * check box. The selection lives in the RenriVexManager instance, not here. Each check change is
 * passed on to it. Each bind reads the selection back from it, so recycled rows show the right
 * state. onImageDeleted prunes the groups after a deletion and redraws the whole list.
 */
package com.syvafen.filecleaner.renrivex;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvafen.filecleaner.R;
import com.syvafen.filecleaner.renrivex.bean.ImageGroup;
import com.syvafen.filecleaner.renrivex.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

import app.renrivex.SectionedAdapter;

/**
 * The similar-photo list: a title per group, then its pictures with the best one marked and a
 * check box that chooses a picture for deletion.
 */
public class RenriVexAdapter extends SectionedAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder, RecyclerView.ViewHolder> {
    /**
     * Used to inflate rows and load thumbnails; setActivity replaces it.
     */
    private Activity activity;
    private final OnImageClickListener listener;
    /**
     * Starts empty, so the list shows nothing until setGroups.
     */
    private List<ImageGroup> groups = new ArrayList<>();

    public interface OnImageClickListener {
        void onImageClick(int groupPos, int itemPos);
    }

    private static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    public RenriVexAdapter(Activity activity, OnImageClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setGroups(List<ImageGroup> groups) {
        // The list is kept, not copied; onImageDeleted later changes it in place.
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * The chosen picture at index was deleted: it leaves its group, and a group left with no
     * pictures leaves the list.
     */
    public void onImageDeleted(int index) {
        // index points into the manager's selected-picture list, not into a group.
        ImageItem image = RenriVexManager.getInstance().getSelectedImages().get(index);
        // Walking backwards lets a group be removed without shifting the indexes still to visit.
        for (int i = groups.size() - 1; i >= 0; i--) {
            // Removal uses equals and applies to every group holding the picture.
            groups.get(i).getImages().remove(image);
            if (groups.get(i).getImages().isEmpty()) {
                groups.remove(i);
            }
        }
        // A full rebind, since both sections and rows may have moved.
        notifyDataSetChanged();
    }

    @Override
    protected int getSectionCount() {
        return groups.size();
    }

    @Override
    protected int getChildCount(int sectionIndex) {
        return groups.get(sectionIndex).getImages().size();
    }

    @Override
    protected boolean hasFooter(int sectionIndex) {
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup viewGroup, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.similar_pic_title_item, viewGroup, false));
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup viewGroup, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder createChildViewHolder(ViewGroup viewGroup, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.similar_pic_content_item, viewGroup, false));
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder holder, int sectionIndex) {
        // The tag tells header rows (-1) apart from picture rows, which carry their index within
        // the group.
        holder.itemView.setTag(-1);
        ((TextView) holder.itemView.findViewById(R.id.section_label)).setText(getChildCount(sectionIndex) + "张相似照片");
    }

    @Override
    protected void bindFooter(RecyclerView.ViewHolder holder, int sectionIndex) {
    }

    @Override
    protected void bindChild(RecyclerView.ViewHolder holder, final int sectionIndex, final int childIndex) {
        final ImageItem item = groups.get(sectionIndex).getImages().get(childIndex);
        final RenriVexManager manager = RenriVexManager.getInstance();
        holder.itemView.setTag(childIndex);
        ImageView thumb = holder.itemView.findViewById(R.id.iv_thumb);
        // With no loader set, no thumbnail is loaded for the row.
        if (manager.getImageLoader() != null) {
            manager.getImageLoader().displayImage(activity, item.path, thumb, 0, 0);
        }
        holder.itemView.findViewById(R.id.besttag).setVisibility(item.getBest() ? View.VISIBLE : View.GONE);
        final CheckBox check = holder.itemView.findViewById(R.id.cb_check);
        // Clearing the old listener first stops setChecked from firing a recycled row's listener.
        // Otherwise that listener would change the selection of the picture the row showed before.
        check.setOnCheckedChangeListener(null);
        check.setChecked(manager.isSelected(item));
        // childIndex is the position inside the group, captured when the row was bound.
        check.setOnCheckedChangeListener((button, checked) -> manager.updateSelection(childIndex, item, checked));
        // Reports both the group and the position inside it, as bound.
        thumb.setOnClickListener(v -> listener.onImageClick(sectionIndex, childIndex));
    }
}
