/**
 * Stand-in for rxLifeScope (com.ljx.rxlife coroutine): launch on the main thread in the owner's
 * lifecycleScope / viewModelScope, with onStart, onError (failures of block) and onFinally.
 */
package androidx.lifecycle

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

val LifecycleOwner.rxLifeScope: RxLifeScope
    get() = RxLifeScope(lifecycleScope)

val ViewModel.rxLifeScope: RxLifeScope
    get() = RxLifeScope(viewModelScope)

class RxLifeScope(private val scope: CoroutineScope) {
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = launch(block, null)

    /** Errors go to onError (dropped when it is null); the scope's own cancellation is not an error. */
    fun launch(
        block: suspend CoroutineScope.() -> Unit,
        onError: ((Throwable) -> Unit)? = null,
        onStart: (() -> Unit)? = null,
        onFinally: (() -> Unit)? = null
    ): Job = scope.launch {
        try {
            onStart?.invoke()
            block()
        } catch (e: Throwable) {
            if (e is CancellationException && !isActive) throw e
            onError?.invoke(e)
        } finally {
            onFinally?.invoke()
        }
    }
}
