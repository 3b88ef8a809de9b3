package i7;

/**
 * Part of the SmartRefreshLayout replacement (not served): the footer of a RefreshLayout.
 */
public interface RefreshFooter extends RefreshComponent {
}
