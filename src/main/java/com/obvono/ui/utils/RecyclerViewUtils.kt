/*
 * Extension shortcuts that install the exception-catching vertical or grid layout managers from
 * RecyclerViewLayouts on the receiver.
 */
package com.obvono.ui.utils

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.setVerticalLayout() {
    RecyclerViewLayouts.setVerticalLayout(this)
}

fun RecyclerView.setGridLayout(spanCount: Int) {
    RecyclerViewLayouts.setGridLayout(this, spanCount)
}
