/*
 * Callbacks for one deletion run: start, each item deleted, and finish.
 */
package app.renrivex;

public interface DeleteListener {
     void onStart();

     void onItemDeleted(int progress, int current);

     void onFinish();
}
