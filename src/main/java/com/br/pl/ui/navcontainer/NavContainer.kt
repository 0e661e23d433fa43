/*
 * Lays out NavBaseItem children in a grid of `columns` equal-width cells and rows of `itemHeight`
 * px, in ascending pIndex order, row by row. addView gives each item its pIndex and hooks its
 * click, drag and change callbacks to the container. When an item reports it was dropped on
 * another, the container shifts pIndex values, re-positions every item with a 200 ms animation,
 * then tells `onItemsChangeListener`. Plain layout passes place items without animation and skip
 * any already in their cell.
 */
package com.br.pl.ui.navcontainer

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.ceil

class NavContainer : ViewGroup {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /*item onChanged*/
    var onItemsChangeListener: ((NavBaseItem, NavBaseItem) -> Unit)? = null

    /*item onEnterDragMode*/
    var onItemEnterDragModeListener: ((NavBaseItem) -> Unit)? = null

    /*click item*/
    var onItemClickListener: ((NavBaseItem) -> Unit)? = null

    /*default 5 columns per line*/
    var columns = 5
    /**
     * Row height in px, used both for each child's exact measured height and for the row pitch in
     * layout.
     */
    var itemHeight = 300

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // An exact or at-most width is filled. Only an unspecified one keeps the current width,
        // which is 0 before the first layout.
        var curWidth = if (widthMode == MeasureSpec.UNSPECIFIED) width else widthSize
        // Unless the height is exact, it is rows times itemHeight: for example 7 children with 5
        // columns gives ceil(1.4) = 2 rows, so 600 px.
        var curHeight =
            if (heightMode != MeasureSpec.EXACTLY) (ceil(childCount.toDouble() / columns) * itemHeight).toInt() else heightSize

        setMeasuredDimension(curWidth, curHeight)

        // Integer division drops the remainder, so for example a 1082 px width gives 216 px cells
        // and 2 px left unused on the right.
        val cellWidth = measuredWidth / columns

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.measure(
                MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY)
            )
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Layout passes never animate and leave items already in their cell untouched.
        rePositionWithPIndex()
    }

    fun removeItem(item: NavBaseItem) {
        removeView(item)
        // Other items keep their pIndex values. The gap left behind is harmless because only their
        // sorted order decides the cells, and the remaining items slide to close it.
        rePositionWithPIndex(true)
    }

    /*
    * @anim :view change position with anim
    * @forceUpdate : layout these items whether their position has changed or not
    * */
    fun rePositionWithPIndex(anim: Boolean = false, forceUpdate: Boolean = false) {
        // Only NavBaseItem children are placed here, while other children are measured but never
        // positioned by this method.
        val sortList = arrayListOf<NavBaseItem>()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is NavBaseItem) {
                sortList.add(child)
            }
        }
        if (sortList.size > 1) {
            sortList.sortBy { it.pIndex }
        }

        var targetLeft: Int
        var targetTop: Int
        var targetRight: Int
        var targetBottom: Int
        var curRow = 0
        var curColumn = 0
        val pendingQueue = arrayListOf<PendingAnimView>()
        val cellWidth = measuredWidth / columns
        sortList.forEach {
            targetLeft = curColumn * cellWidth
            targetRight = targetLeft + cellWidth
            targetTop = curRow * itemHeight
            targetBottom = targetTop + itemHeight

            // An item already in its cell is skipped, but the column still advances, so later
            // items keep their slots.
            if (!forceUpdate && it.left == targetLeft && it.top == targetTop && it.right == targetRight && it.bottom == targetBottom) {
                checkJumpNextLine(++curColumn, curRow).let { (column, row) ->
                    curColumn = column
                    curRow = row
                }
                return@forEach
            }

            // Animated moves are collected first so one animator drives them all together from
            // their current bounds.
            if (anim) {
                pendingQueue.add(
                    PendingAnimView(
                        view = it,
                        left = it.left,
                        top = it.top,
                        right = it.right,
                        bottom = it.bottom,
                        targetLeft = targetLeft,
                        targetTop = targetTop,
                        targetRight = targetRight,
                        targetBottom = targetBottom
                    )
                )
            } else {
                it.layout(targetLeft, targetTop, targetRight, targetBottom)
            }
            checkJumpNextLine(++curColumn, curRow).let { (column, row) ->
                curColumn = column
                curRow = row
            }
        }

        if (pendingQueue.size > 0) {
            startAnims(pendingQueue)
        }
    }


    /**
     * Each frame moves every pending view linearly from its start bounds toward its target, and
     * toInt truncates the fractional px.
     */
    private fun startAnims(pendingAnimArr: ArrayList<PendingAnimView>) {
        ValueAnimator.ofFloat(
            0f,
            1f
        ).apply {
            duration = 200L
            addUpdateListener {
                val progress = (it.animatedValue as Float)
                pendingAnimArr.forEach {
                    val view = it.view
                    view.layout(
                        (it.left + (it.targetLeft - it.left) * progress).toInt(),
                        (it.top + (it.targetTop - it.top) * progress).toInt(),
                        (it.right + (it.targetRight - it.right) * progress).toInt(),
                        (it.bottom + (it.targetBottom - it.bottom) * progress).toInt()
                    )
                }
            }
            start()
        }
    }

    /**
     * Wraps to the next row once the column reaches `columns`, so with 5 columns, column 5 of row
     * 0 becomes (0, 1).
     */
    private fun checkJumpNextLine(curColumn: Int, curRow: Int): Pair<Int, Int> {
        return if (curColumn >= columns) {
            0 to curRow + 1
        } else {
            curColumn to curRow
        }
    }

    override fun addView(child: View?, index: Int) {
        if (child is NavBaseItem) {
            // Set before super.addView, so a view added to 3 existing children gets pIndex 3 and
            // sorts last whatever `index` is passed.
            child.pIndex = childCount
            child.setOnChangeItemListener(itemChangeListener)
            child.setOnEnterDragModeListener(onEnterDragModeListener)

            // Replaces any click listener already set on the item: the item's own onClick runs
            // first, then the container's listener.
            child.setOnClickListener {
                if (it is NavBaseItem) {
                    it.onClick()
                    onItemClickListener?.invoke(it)
                }
            }
        }
        super.addView(child, index)
    }

    /**
     * Moving origin toward a later target decrements every pIndex up to the target, then origin
     * takes the target's old index. With children in pIndex order 0–4, origin 1 and target 3 give
     * -1,3,1,2,4, which sorts as items 0,2,3,1,4. The loop compares against targetItem's current
     * pIndex, which changes once the target itself is decremented.
     */
    private val itemChangeListener: (NavBaseItem, NavBaseItem) -> Unit = { originItem, targetItem ->
        val originIndex = originItem.pIndex
        val targetIndex = targetItem.pIndex
        if (targetIndex > originIndex) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child is NavBaseItem) {
                    if (child.pIndex <= targetItem.pIndex) {
                        child.pIndex--
                    }
                }
            }
        } else {
            // Moving toward an earlier target increments every pIndex from the target up, origin
            // included. For example, origin 3 and target 1 give 0,2,3,4 before origin is set to 1.
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child is NavBaseItem) {
                    if (child.pIndex >= targetItem.pIndex) {
                        child.pIndex++
                    }
                }
            }
        }
        originItem.pIndex = targetIndex

        rePositionWithPIndex(anim = true)

        onItemsChangeListener?.invoke(originItem, targetItem)
    }


    /**
     * Only forwards the item, so a null `onItemEnterDragModeListener` makes entering drag mode a
     * no-op here.
     */
    private val onEnterDragModeListener: (NavBaseItem) -> Unit = { item ->
        onItemEnterDragModeListener?.invoke(item)
    }

}
