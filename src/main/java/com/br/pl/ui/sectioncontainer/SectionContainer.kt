/*
 * Lays out SectionBaseItem children in a fixed-column grid of equal cells, ordered by each item's
 * pIndex rather than by child order. Measuring sizes the container from the row count and forces
 * each child to one cell. onLayout and removeItem both hand off to rePositionWithPIndex, which
 * places views at once or queues moves for a short sliding animation.
 */
package com.br.pl.ui.sectioncontainer

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import kotlin.math.ceil

class SectionContainer : ViewGroup {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Cells per row; must be above zero, since measuring and positioning divide by it.
     */
    var columns = 5
    var itemHeight = 300


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        Log.e("SectionContainer", "on measure ${childCount} / ${columns} ," + ceil(childCount.toDouble() / columns))

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Height wraps to whole rows unless exact: 7 children at 5 columns give ceil(1.4)=2 rows,
        // so 600 px when itemHeight is 300.
        setMeasuredDimension(
            if (widthMode == MeasureSpec.UNSPECIFIED) width else widthSize,
            if (heightMode == MeasureSpec.EXACTLY) heightSize else (ceil(childCount.toDouble() / columns) * itemHeight).toInt()
        )

        // Integer division leaves remainder pixels unused at the right edge, e.g. 1003 / 5 = 200.
        val cellWidth = measuredWidth / columns
        for (index in 0 until this.childCount) {
            getChildAt(index).measure(
                MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY)
            )
        }

    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attrs);
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        rePositionWithPIndex()
    }

    fun removeItem(item: SectionBaseItem) {
        removeView(item)
        rePositionWithPIndex(true)
    }

    /**
     * anim queues moves for startAnims instead of laying out at once; forceUpdate also lays out
     * views already in their cell. Only SectionBaseItem children are positioned here.
     */
    fun rePositionWithPIndex(anim: Boolean = false, forceUpdate: Boolean = false) {
        val views = ArrayList<SectionBaseItem>()
        for (index in 0 until childCount) {
            val view = getChildAt(index)
            if (view is SectionBaseItem) {
                views.add(view)
            }
        }

        if (views.size > 1) {
            // Sorting by pIndex sets the visual order, and gaps left by removed items leave no
            // empty cells.
            views.sortBy { it.pIndex }
        }


        val columnWidth = measuredWidth / columns

        var x = 0
        var y = 0


        val pendingAnims = ArrayList<SectionPendingAnimView>()

        for (index in 0 until views.size) {
            val view = views[index]

            // x is the column and y the row top in pixels: with 5 columns the item at sorted
            // position 5 wraps to x=0, y=itemHeight.
            val left = x * columnWidth
            val top = y
            val right = left + columnWidth
            val bottom = top + itemHeight


            // Views already at their slot are skipped unless an update is forced
            do {
                // break only exits the do-while(false), so the column counter below still advances
                // for a skipped view.
                if (!forceUpdate) {
                    if (view.left == left && view.top == top && view.right == right && view.bottom == bottom) {
                        break
                    }
                }

                if (anim) {
                    // Start edges are captured now because the view is moved later, frame by
                    // frame.
                    pendingAnims.add(
                        SectionPendingAnimView(
                            view,
                            view.left,
                            view.top,
                            view.right,
                            view.bottom,
                            left,
                            top,
                            right,
                            bottom
                        )
                    )
                } else {
                    view.layout(
                        left,
                        top,
                        right,
                        bottom
                    )
                }
            } while (false)



            x++
            if (x >= columns) {
                x = 0
                y += itemHeight
            }
        }

        if (pendingAnims.size > 0) {
            startAnims(pendingAnims)
        }
    }

    /**
     * Each frame moves every edge from start toward target by the animated fraction: left 400 to 0
     * at 0.5 gives 200, truncated by toInt.
     */
    private fun startAnims(pendingAnimArr: ArrayList<SectionPendingAnimView>) {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 200
        animator.addUpdateListener {
            val animValue = it.animatedValue as Float
            for (pendingAnim in pendingAnimArr) {
                val view = pendingAnim.view
                val l = pendingAnim.left + animValue * (pendingAnim.targetLeft - pendingAnim.left)
                val r = pendingAnim.right + animValue * (pendingAnim.targetRight - pendingAnim.right)
                val t = pendingAnim.top + animValue * (pendingAnim.targetTop - pendingAnim.top)
                val b = pendingAnim.bottom + animValue * (pendingAnim.targetBottom - pendingAnim.bottom)
                view.layout(
                    l.toInt(),
                    t.toInt(),
                    r.toInt(),
                    b.toInt()
                )
            }
        }
        animator.start()
    }

    /**
     * pIndex becomes the child count before insertion, so items sort in the order added whatever
     * index is passed.
     */
    override fun addView(child: View?, index: Int) {
        if (child is SectionBaseItem) {
            child.pIndex = childCount
        }
        super.addView(child, index)
    }
}
