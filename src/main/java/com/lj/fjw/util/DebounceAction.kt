package com.lj.fjw.util

import android.view.View

/**
 * The pending click of a debounced view: runs the newest block with its view.
 */
class DebounceAction(private val view: View, private var block: (View) -> Unit) : Runnable {

    fun setBlock(block: (View) -> Unit) {
        // Replacing the block lets a run that is already pending use the newest one.
        this.block = block
    }

    override fun run() {
        block(view)
    }
}
