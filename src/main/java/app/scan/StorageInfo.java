/*
 * Byte totals of storage capacity and free space, filled in by StorageInfoUtils.
 */
package app.scan;

public class StorageInfo {
    public long totalSize;
    public long freeSize;
}
