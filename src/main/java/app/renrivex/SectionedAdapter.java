/*
 * Flattens sections into one RecyclerView list. Four parallel tables, indexed by adapter position,
 * hold the section index, the child index, and header and footer flags. Subclasses supply the
 * counts and view holders. rebuild recounts and refills the tables; the data observer, attach, or
 * a still-null table triggers it. A position maps to a view type, and the create and bind calls
 * then dispatch to the header, footer or child hooks.
 */
package app.renrivex;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter made of sections, each with a header, its child items and an optional footer.
 */
public abstract class SectionedAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The section of each flat position; for a header or footer this is the section it belongs to.
     */
    private int[] sectionIndices = null;

    /**
     * The child index within its section. Headers and footers hold 0 here, so read it only for
     * child rows.
     */
    private int[] childIndices = null;

    /**
     * True only at a section's header position; footerFlags does the same for footers.
     */
    private boolean[] headerFlags = null;

    private boolean[] footerFlags = null;

    /**
     * The flat length, set by rebuild; it stays 0 until the first rebuild.
     */
    private int itemCount = 0;

    /**
     * A full onChanged and every insert, remove or move rebuild the tables.
     */
    public SectionedAdapter() {
        super();
        // Registering the observer here keeps the tables in step with every notify call made on
        // this adapter.
        this.registerAdapterDataObserver(new SectionDataObserver());
    }

    /**
     * onItemRangeChanged is not overridden, so a partial change notification leaves the tables as
     * they are.
     */
    class SectionDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            rebuild();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            rebuild();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            rebuild();
        }
    }

    /**
     * allocate inner arrays for element counting
     */
    private void allocateArrays(int itemCount) {
        // New arrays are made each time, so no rows from an older, longer layout remain past the
        // new count.
        sectionIndices = new int[itemCount];
        childIndices = new int[itemCount];
        headerFlags = new boolean[itemCount];
        footerFlags = new boolean[itemCount];
    }

    /**
     * Counts one header per section, plus its children, plus one footer when present. For example,
     * sections with 2 and 0 children, where only the first has a footer, give (1+2+1) + (1+0+0) =
     * 5.
     */
    private int countItems() {
        int sectionCount = getSectionCount();
        int result = 0;

        for (int i = 0; i < sectionCount; i++) {
            int childCount = getChildCount(i);
            boolean hasFooter = hasFooter(i);
            result += childCount;
            result += (hasFooter ? 1 : 0);
            // header
            result++;
        }
        return result;
    }

    /**
     * Writes header, children, then the optional footer for each section. In the example above,
     * positions 0 to 4 become header(0), child(0,0), child(0,1), footer(0), header(1).
     * getChildCount and hasFooter must answer as they did in countItems, or the writes will not
     * match the array size.
     */
    private void fillPositions() {
        int sectionCount = getSectionCount();
        int index = 0;

        for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
            setItemState(index, true, false, sectionIndex, 0);
            index++;

            for (int childIndex = 0; childIndex < getChildCount(sectionIndex); childIndex++) {
                setItemState(index, false, false, sectionIndex, childIndex);
                index++;
            }

            if (hasFooter(sectionIndex)) {
                setItemState(index, false, true, sectionIndex, 0);
                index++;
            }
        }
    }

    private void setItemState(int index, boolean isHeader, boolean isFooter, int sectionIndex, int childIndex) {
        headerFlags[index] = isHeader;
        footerFlags[index] = isFooter;
        sectionIndices[index] = sectionIndex;
        childIndices[index] = childIndex;
    }

    /**
     * The order matters: the count sets the size of the arrays that fillPositions writes into.
     */
    private void rebuild() {
        itemCount = countItems();
        allocateArrays(itemCount);
        fillPositions();
    }

    protected abstract int getSectionCount();

    protected abstract int getChildCount(int sectionIndex);

    /**
     * The defaults -1, -2 and -3 are the values isHeaderViewType and isFooterViewType test for. A
     * subclass that returns other header or footer types must override those tests as well, or
     * onCreateViewHolder builds children for them.
     */
    protected int getHeaderViewType(int sectionIndex) {
        return -1;
    }

    protected int getFooterViewType(int sectionIndex) {
        return -2;
    }

    /**
     * Child types must avoid -1 and -2, which would send the view to the header or footer creator.
     */
    protected int getChildViewType(int sectionIndex, int childIndex) {
        return -3;
    }

    protected boolean isHeaderViewType(int viewType) {
        return viewType == -1;
    }

    protected boolean isFooterViewType(int viewType) {
        return viewType == -2;
    }

    protected abstract boolean hasFooter(int sectionIndex);

    protected abstract H createHeaderViewHolder(ViewGroup viewGroup, int viewType);

    protected abstract F createFooterViewHolder(ViewGroup viewGroup, int viewType);

    protected abstract VH createChildViewHolder(ViewGroup viewGroup, int viewType);

    protected abstract void bindHeader(H headerViewHolder, int sectionIndex);

    protected abstract void bindFooter(F footerViewHolder, int sectionIndex);

    protected abstract void bindChild(VH childViewHolder, int sectionIndex, int childIndex);

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The lazy build covers a call that arrives before the adapter is attached or notified.
        if (sectionIndices == null) {
            rebuild();
        }

        int section = sectionIndices[position];
        int child = childIndices[position];
        int result = 0;

        if (isHeader(position)) {
            result = getHeaderViewType(section);
        } else if (isFooter(position)) {
            result = getFooterViewType(section);
        } else {
            result = getChildViewType(section, child);
        }
        return result;
    }

    /**
     * Public so that span lookups and decorations can ask what role a position plays; the position
     * must be below getItemCount.
     */
    public boolean isHeader(int position) {
        if (headerFlags == null) {
            rebuild();
        }
        return headerFlags[position];
    }

    public boolean isFooter(int position) {
        if (footerFlags == null) {
            rebuild();
        }
        return footerFlags[position];
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Rebuilding on attach picks up data that was set before the adapter was attached.
        rebuild();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the tables directly, with no null check, so it relies on getItemViewType or attach
        // having built them first.
        int section = sectionIndices[position];
        int child = childIndices[position];

        if (isHeader(position)) {
            // The unchecked casts hold because the holder came from the create method chosen for
            // this position's view type.
            bindHeader((H) holder, section);
        } else if (isFooter(position)) {
            bindFooter((F) holder, section);
        } else {
            bindChild((VH) holder, section, child);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder result = null;

        // Dispatch goes by view type alone, since no position is available here.
        if (isHeaderViewType(viewType)) {
            result = this.createHeaderViewHolder(viewGroup, viewType);
        } else if (isFooterViewType(viewType)) {
            result = this.createFooterViewHolder(viewGroup, viewType);
        } else {
            result = this.createChildViewHolder(viewGroup, viewType);
        }

        return result;
    }
}
