/*
 * A draggable FrameLayout cell that lets items be reordered through the platform drag-and-drop
 * events. A long press starts a drag that carries the item itself as local state, hides the item
 * with alpha 0, and records it in the companion's currentDragingItem, which is shared by all
 * items. When the drag enters another item, that item's drag listener compares the two pIndex
 * values and invokes its own onChangeItemListener with the source and itself. When the drag ends,
 * only the hidden source item restores its alpha and clears the shared state. The three
 * constructors install identical listeners, and update replaces the item's JSON data.
 */
package com.br.pl.ui.navcontainer

import android.content.ClipData
import android.content.Context
import android.util.AttributeSet
import android.view.DragEvent
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.FrameLayout
import org.json.JSONObject

open class NavBaseItem : FrameLayout {
    var type = ""
    /**
     * The position key compared in onEnterItem. Two items with equal values never produce a swap
     * request.
     */
    var pIndex = 0
    /**
     * Controls both whether a long press starts a drag and whether this item can be a swap target.
     */
    var enableDrag = true
    private var onEnterDragModeListener: ((me: NavBaseItem) -> Unit)? = null
    /**
     * Receives (dragged source, item being entered). It is invoked on the entered item's listener,
     * not on the source's.
     */
    private var onChangeItemListener: ((me: NavBaseItem, enter: NavBaseItem) -> Unit)? = null
    /**
     * Set to an empty JSONObject by each constructor and replaced by update.
     */
    lateinit var mData: JSONObject
    /**
     * Set to true on long press and back to false when the source item receives ACTION_DRAG_ENDED.
     */
    var isDraging = false

    constructor(context: Context) : super(context) {
        setOnDragListener(object : OnDragListener {
            // v is the view this listener is attached to, so item and thisItem are the same
            // object.
            override fun onDrag(v: View?, event: DragEvent?): Boolean {
                val action = event!!.action!!
                if (v is NavBaseItem) {
                    val item = v
                    when (action) {
                        DragEvent.ACTION_DRAG_STARTED -> {
                            // Returning true for STARTED is what keeps this view receiving the
                            // later drag events, including ENTERED and ENDED.
                            return true
                        }
                        DragEvent.ACTION_DROP -> {
                            // The drop is accepted without further work, because any reordering
                            // was already requested on ENTERED.
                            return true
                        }
                        DragEvent.ACTION_DRAG_LOCATION -> {
                            return true
                        }
                        DragEvent.ACTION_DRAG_ENTERED -> {
                            onEnterItem(item)
                            return true
                        }
                        DragEvent.ACTION_DRAG_EXITED -> {
                            onExitItem(item)
                            return true
                        }
                        DragEvent.ACTION_DRAG_ENDED -> {
                            // ENDED reaches every item that accepted STARTED, but only the dragged
                            // item has alpha 0. For example, with four items only the source
                            // resets itself and the shared state.
                            if (thisItem.alpha == 0f) {
                                thisItem.alpha = 1f
                                currentDragingItem = null
                                thisItem.isDraging = false
                            }
                            return true
                        }
                        else -> {}
                    }
                }
                return false
            }

            val thisItem = this@NavBaseItem
        })

        setOnLongClickListener(object : OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                // When drag is disabled, returning false leaves the long press unconsumed.
                if (enableDrag) {
                    onEnterDragModeListener?.invoke(this@NavBaseItem)
                    thisItem.isDraging = true
                    // FLAG_IGNORE_GLOBAL_SETTING makes the vibration happen even when the user has
                    // turned off haptic feedback.
                    thisItem.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                    // The clip is empty, so the dragged item travels only as the localState
                    // argument of startDrag.
                    val dragData = ClipData.newPlainText("", "")
                    val shadowBuilder = View.DragShadowBuilder(thisItem)
                    thisItem.startDrag(dragData, shadowBuilder, thisItem, 0)
                    // Recorded before any ENTERED event can arrive, because onEnterItem ignores a
                    // drag without it.
                    currentDragingItem = thisItem
                    // Hides the original while the shadow follows the finger. ENDED uses alpha 0
                    // as the mark of the source item.
                    thisItem.alpha = 0f
                    return true
                }
                return false
            }

            val thisItem = this@NavBaseItem
        })
        mData = JSONObject()
    }

    /**
     * Sets up the same drag and long-press handling as the context-only constructor, so behaviour
     * does not depend on which constructor inflation uses.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setOnDragListener(object : OnDragListener {
            override fun onDrag(v: View?, event: DragEvent?): Boolean {
                val action = event!!.action!!
                if (v is NavBaseItem) {
                    val item = v
                    when (action) {
                        DragEvent.ACTION_DRAG_STARTED -> {
                            return true
                        }
                        DragEvent.ACTION_DROP -> {
                            return true
                        }
                        DragEvent.ACTION_DRAG_LOCATION -> {
                            return true
                        }
                        DragEvent.ACTION_DRAG_ENTERED -> {
                            onEnterItem(item)
                            return true
                        }
                        DragEvent.ACTION_DRAG_EXITED -> {
                            onExitItem(item)
                            return true
                        }
                        DragEvent.ACTION_DRAG_ENDED -> {
                            if (thisItem.alpha == 0f) {
                                thisItem.alpha = 1f
                                currentDragingItem = null
                                thisItem.isDraging = false
                            }
                            return true
                        }
                        else -> {}
                    }
                }
                return false
            }

            val thisItem = this@NavBaseItem
        })

        setOnLongClickListener(object : OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                if (enableDrag) {
                    onEnterDragModeListener?.invoke(this@NavBaseItem)
                    thisItem.isDraging = true
                    thisItem.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                    val dragData = ClipData.newPlainText("", "")
                    val shadowBuilder = View.DragShadowBuilder(thisItem)
                    thisItem.startDrag(dragData, shadowBuilder, thisItem, 0)
                    currentDragingItem = thisItem
                    thisItem.alpha = 0f
                    return true
                }
                return false
            }

            val thisItem = this@NavBaseItem
        })
        mData = JSONObject()
    }

    /**
     * Same setup again, for inflation with a default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setOnDragListener(object : OnDragListener {
            override fun onDrag(v: View?, event: DragEvent?): Boolean {
                val action = event!!.action!!
                if (v is NavBaseItem) {
                    val item = v
                    when (action) {
                        DragEvent.ACTION_DRAG_STARTED -> {
                            return true
                        }
                        DragEvent.ACTION_DROP -> {
                            return true
                        }
                        DragEvent.ACTION_DRAG_LOCATION -> {
                            return true
                        }
                        DragEvent.ACTION_DRAG_ENTERED -> {
                            onEnterItem(item)
                            return true
                        }
                        DragEvent.ACTION_DRAG_EXITED -> {
                            onExitItem(item)
                            return true
                        }
                        DragEvent.ACTION_DRAG_ENDED -> {
                            if (thisItem.alpha == 0f) {
                                thisItem.alpha = 1f
                                currentDragingItem = null
                                thisItem.isDraging = false
                            }
                            return true
                        }
                        else -> {}
                    }
                }
                return false
            }

            val thisItem = this@NavBaseItem
        })

        setOnLongClickListener(object : OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                if (enableDrag) {
                    onEnterDragModeListener?.invoke(this@NavBaseItem)
                    thisItem.isDraging = true
                    thisItem.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                    val dragData = ClipData.newPlainText("", "")
                    val shadowBuilder = View.DragShadowBuilder(thisItem)
                    thisItem.startDrag(dragData, shadowBuilder, thisItem, 0)
                    currentDragingItem = thisItem
                    thisItem.alpha = 0f
                    return true
                }
                return false
            }

            val thisItem = this@NavBaseItem
        })
        mData = JSONObject()
    }

    companion object {
        /**
         * Null when no drag is in progress. Because it lives in the companion, a single drag at a
         * time is tracked across all items.
         */
        var currentDragingItem: NavBaseItem? = null
    }

    fun getOnChangeItemListener(): ((me: NavBaseItem, enter: NavBaseItem) -> Unit)? {
        return onChangeItemListener
    }

    fun setOnChangeItemListener(onChangeItemListener: ((me: NavBaseItem, enter: NavBaseItem) -> Unit)?) {
        this.onChangeItemListener = onChangeItemListener
    }

    fun getOnEnterDragModeListener(): ((me: NavBaseItem) -> Unit)? {
        return onEnterDragModeListener
    }

    fun setOnEnterDragModeListener(onEnterDragModeListener: ((me: NavBaseItem) -> Unit)?) {
        this.onEnterDragModeListener = onEnterDragModeListener
    }

    /**
     * Returns this so callers can chain it. Subclasses override it to render the data.
     */
    open fun update(data: JSONObject): NavBaseItem {
        mData = data
        return this
    }

    /**
     * An empty hook for subclasses to handle a tap.
     */
    open fun onClick() {

    }

    fun onExitItem(item: NavBaseItem) {

    }

    fun onEnterItem(item: NavBaseItem) {
        // Acts only on a drag started by a long press. A swap is requested only when the
        // target has a different pIndex and allows drag. For example, dragging pIndex 2 over
        // pIndex 5 calls the listener with (source, target), while re-entering pIndex 2 does
        // nothing.
        val source = currentDragingItem ?: return
        if (source.pIndex != item.pIndex && item.enableDrag) {
            // Each item that should accept swaps needs its own listener, because the call goes to
            // the entered item.
            onChangeItemListener?.invoke(source, item)
        }
    }


}
