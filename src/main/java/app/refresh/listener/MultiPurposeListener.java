/*
 * Joins the load-more, refresh and state-change listeners into one interface. It adds callbacks
 * for header and footer finish, release, animation start and movement, each given the header or
 * footer with its heights or drag values.
 */
package app.refresh.listener;

import i7.RefreshFooter;
import i7.RefreshHeader;

public interface MultiPurposeListener extends LoadMoreListener, RefreshListener, StateChangedListener {

    void onHeaderFinish(RefreshHeader header, boolean success);

    void onFooterFinish(RefreshFooter footer, boolean success);

    void onHeaderReleased(RefreshHeader header, int headHeight, int maxDragHeight);

    void onFooterReleased(RefreshFooter footer, int footHeight, int maxDragHeight);

    void onHeaderStartAnimator(RefreshHeader header, int headHeight, int extendHeight);

    void onFooterStartAnimator(RefreshFooter footer, int footHeight, int extendHeight);

    void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headHeight, int maxDragHeight);

    void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footHeight, int maxDragHeight);

}
