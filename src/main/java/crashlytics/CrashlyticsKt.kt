package crashlytics

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.Deprecated
import kotlin.ReplaceWith
import u2.b_2

/**
 * Returns the shared FirebaseCrashlytics instance on every read; the receiver itself is never
 * used.
 */
val b_2.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()

@Deprecated(
    message = "Migrate to use the KTX API from the main module: " +
            "https://firebase.google.com/docs/android/kotlin-migration.",
    replaceWith = ReplaceWith(""))
public fun FirebaseCrashlytics.configure(init: CrashKeyBuilder.() -> Unit) {
    CrashKeyBuilder(this).init()
}
