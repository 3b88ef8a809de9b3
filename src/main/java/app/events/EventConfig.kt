/*
 * Collects optional view and event callbacks through a builder so other code can read them back
 * later. configure makes a fresh EventBuilder, runs the caller's block on it, and stores it in
 * builder. Readers should check isConfigured first. Each short alias such as show, dismiss,
 * touchEvent or createResult writes the same field as its matching setter, so whichever call comes
 * last wins. A getter returns null for any listener that was never set.
 */
package app.events

import android.view.MotionEvent
import android.view.View

class EventConfig {
    /**
     * Reading this before configure has run throws UninitializedPropertyAccessException, which is
     * why isConfigured exists.
     */
    lateinit var builder: EventBuilder

    fun isConfigured() = this::builder.isInitialized

    fun configure(builder: EventBuilder.() -> Unit) {
        // apply runs the block with the new builder as receiver and then returns that builder, so
        // calling configure again drops every listener set earlier.
        this.builder = EventBuilder().apply(builder)
    }

    /**
     * Being inner, each builder keeps a reference to the EventConfig that created it.
     */
    inner class EventBuilder {
        private var result: ((isSuccess: Boolean, message: String, resultImagePath: View) -> Unit)? =
            null
        private var viewListener: ((View) -> Unit)? = null
        private var shortClickListener: ((view: View) -> Unit)? = null
        private var dismissAction: (() -> Unit)? = null
        private var touchListener: ((view: View, event: MotionEvent) -> Unit)? = null
        // Only read; nothing in this class assigns it
        private var touchUpListener: ((view: View, event: MotionEvent) -> Unit)? = null
        private var showListener: ((view: View?) -> Unit)? = null
        private var hideListener: ((view: View?) -> Unit)? = null
        private var dragEndListener: ((view: View) -> Unit)? = null

        // The names that EasyFloat's callers use, for the same listeners.
        fun createResult(action: (isSuccess: Boolean, message: String, resultImagePath: View) -> Unit) = setResult(action)

        fun show(action: (View?) -> Unit) = setShowListener(action)

        fun hide(action: (View?) -> Unit) {
            this.hideListener = action
        }

        fun dismiss(action: () -> Unit) = setDismissAction(action)

        fun touchEvent(action: (View?, MotionEvent?) -> Unit) = setTouchListener(action)

        fun dragEnd(action: (View) -> Unit) {
            this.dragEndListener = action
        }

        /**
         * dragEnd is the only way to set this, and it stays null until dragEnd is called.
         */
        fun getDragEndListener() = dragEndListener

        fun setResult(action: (isSuccess: Boolean, message: String, resultImagePath: View) -> Unit) {
            this.result = action
        }

        fun setClickListener(action: (view: View?) -> Unit) {
            this.shortClickListener = action
        }

        fun setViewListener(action: (View?) -> Unit) {
            this.viewListener = action
        }

        fun setDismissAction(action: () -> Unit) {
            this.dismissAction = action
        }

        /**
         * A lambda that accepts nullable View and MotionEvent can be stored in a field typed with
         * non-null parameters, because function types accept wider parameter types;
         * setClickListener and setViewListener rely on the same rule.
         */
        fun setTouchListener(action: (View?, MotionEvent?) -> Unit) {
            this.touchListener = action
        }

        fun setShowListener(action: (View?) -> Unit) {
            this.showListener = action
        }


        fun getResult() = result
        fun getDismissAction() = dismissAction

        fun getTouchUpListener() = touchUpListener

        fun getShowListener() = showListener

        fun getShortClickListener() = shortClickListener

        fun getViewLister() = viewListener

        fun getTouchListener() = touchListener
    }


}
