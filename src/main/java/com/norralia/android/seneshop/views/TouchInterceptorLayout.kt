/*
 * A constraint layout whose callback, once set, decides on each ACTION_DOWN whether touches are
 * taken from the child views. Other actions, or an unset callback, fall back to default
 * interception.
 */
package com.norralia.android.seneshop.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

class TouchInterceptorLayout(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet) {

    lateinit var callback: InterceptorCallback

    interface InterceptorCallback {
        fun onTouchEvent(ev: MotionEvent): Boolean
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (::callback.isInitialized && ev!!.action == MotionEvent.ACTION_DOWN) {
            callback.onTouchEvent(ev)
        } else super.onInterceptTouchEvent(ev)
    }
}
