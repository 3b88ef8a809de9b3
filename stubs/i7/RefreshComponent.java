package i7;

/**
 * Part of the SmartRefreshLayout replacement (not served): a header or footer of a RefreshLayout.
 */
public interface RefreshComponent {
}
