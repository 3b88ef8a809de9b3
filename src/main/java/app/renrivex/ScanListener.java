/*
 * Callbacks for a scan: it starts, then delivers the resulting image groups.
 */
package app.renrivex;

import com.syvafen.filecleaner.renrivex.bean.ImageGroup;

import java.util.List;

public interface ScanListener {
     void onStart();

     void onScanFinished(List<ImageGroup> result);
}
