/*
 * Makes section headers and footers span the full grid width while each child takes a single span.
 * It decides this by asking the sectioned adapter what each position holds.
 */
package app.renrivex;

import androidx.recyclerview.widget.GridLayoutManager;

public class PicSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    protected SectionedAdapter<?, ?, ?> sectionAdapter = null;

    protected GridLayoutManager layoutManager = null;

    public PicSpanSizeLookup(SectionedAdapter<?, ?, ?> adapter, GridLayoutManager layoutManager) {
        this.sectionAdapter = adapter;
        this.layoutManager = layoutManager;

    }

    @Override
    public int getSpanSize(int position) {
        // The layout manager's current span count is read on every call, so a later change in
        // column count takes effect here.
        return this.sectionAdapter.isHeader(position) || this.sectionAdapter.isFooter(position)
                ? this.layoutManager.getSpanCount()
                : 1;
    }
}
