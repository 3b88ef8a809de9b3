/*
 * Null-safe emptiness check, where a null list counts as empty.
 */
package app.renrivex;

import java.util.List;

public class ListUtils {
    public static <D> boolean isEmpty(List<D> lobj) {
        return lobj == null || lobj.isEmpty();
    }
}
