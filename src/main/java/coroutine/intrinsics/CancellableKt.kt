@file:OptIn(InternalCoroutinesApi::class)

package coroutine.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * Resumes [completion] with [e] as a failure and rethrows [e].
 */
private fun resumeFailureAndRethrow(completion: Continuation<*>, e: Throwable) {
    // The failure is delivered to the continuation before rethrowing, so it completes and the
    // exception still reaches whoever called this.
    completion.resumeWith(Result.failure(e))
    throw e
}

/**
 * Runs [block]; if it throws, this [Continuation] is resumed with the exception, which is then rethrown.
 */
private inline fun Continuation<*>.resumeWithException(block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        // This catches every Throwable, including errors, so the continuation always gets resumed
        // when the block fails.
        resumeFailureAndRethrow(this, e)
    }
}

/**
 * Resumes [completion] with [Unit] through its interceptor in a cancellable way.
 * A failure while doing so is reported to [caller].
 */
internal fun resumeUnitCancellable(completion: Continuation<Unit>, caller: Continuation<*>) {
    caller.resumeWithException {
        // A failure here is reported to caller, not to completion.
        completion.intercepted().resumeCancellableWith(Result.success(Unit))
    }
}

/**
 * Starts this coroutine through its interceptor in a cancellable way.
 * A failure while doing so resumes [completion] with the exception.
 */
@InternalCoroutinesApi
internal fun <T> (suspend () -> T).startCoroutineCancellable(completion: Continuation<T>) =
    completion.resumeWithException {
        // The coroutine is created without an interceptor and then intercepted, so its first step
        // runs on the completion's dispatcher. Resuming with Unit starts the body.
        createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
    }


/**
 * Same as [startCoroutineCancellable], for a block that takes [receiver];
 * [onCancellation] is handed to the cancellable resume.
 */
internal fun <R, T> (suspend (R) -> T).startCoroutineCancellableWithReceiver(
    receiver: R, completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) =
    completion.resumeWithException {
        // When onCancellation is null, nothing extra runs on cancellation.
        createCoroutineUnintercepted(receiver, completion).intercepted()
            .resumeCancellableWith(Result.success(Unit), onCancellation)
    }
