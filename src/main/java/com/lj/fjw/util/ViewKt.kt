package com.lj.fjw.util

import android.view.View
import com.lj.fjw.R

// Extension function to single click.
fun View.onClick(wait: Long = 1000, block: (View) -> Unit) {
    // onClick waits 1000 ms, while throttleClick alone defaults to 200.
    setOnClickListener(throttleClick(wait, block))
}

// Extension function to single click after debounce duration.
fun View.onDebounceClick(wait: Long = 200, block: (View) -> Unit) {
    // Fires once after the last click of a burst, not on the first click.
    setOnClickListener(debounceClick(wait, block))
}

// Single click.
fun throttleClick(
    wait: Long = 200,
    block: (View) -> Unit
) = View.OnClickListener {
    val currentTime = System.currentTimeMillis()
    // A view with no stored time reads as 0, so its first click always passes.
    val lastClickTime = it.getTag(R.id.click_timestamp) as? Long ?: 0L
    // The gap must be strictly greater: with wait 1000, a click exactly 1000 ms later is dropped.
    if (currentTime - lastClickTime > wait) {
        block(it)
        // The time is stored only after a click passes, so taps inside the window do not extend
        // it.
        it.setTag(R.id.click_timestamp, currentTime)
    }
}

// Click event if the data stream are intervals larger than `wait` after latest click.
fun debounceClick(
    wait: Long = 200,
    block: (View) -> Unit
) = View.OnClickListener {
    // One action is kept per view in a tag, so repeated clicks reuse it and pick up the newest
    // block.
    var debounceAction = it.getTag(R.id.click_debounce_action) as? DebounceAction
    if (debounceAction == null) {
        debounceAction = DebounceAction(it, block)
        it.setTag(R.id.click_debounce_action, debounceAction)
    } else {
        debounceAction.setBlock(block)
    }
    debounceAction.let { action ->
        it.removeCallbacks(action)
        // Each click cancels the pending run and reposts it; with wait 200, clicks at 0 and 150 ms
        // fire once near 350 ms.
        it.postDelayed(action, wait)
    }
}
