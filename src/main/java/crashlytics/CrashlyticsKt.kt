/*
 * Exposes Crashlytics through Firebase.crashlytics, which returns the default FirebaseCrashlytics
 * instance on each read. It also offers a deprecated configure that runs a block against a fresh
 * CrashKeyBuilder.
 */
package crashlytics

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import kotlin.Deprecated
import kotlin.ReplaceWith

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()

@Deprecated(
    message = "Migrate to use the KTX API from the main module: " +
            "https://firebase.google.com/docs/android/kotlin-migration.",
    replaceWith = ReplaceWith(""))
public fun FirebaseCrashlytics.configure(init: CrashKeyBuilder.() -> Unit) {
    CrashKeyBuilder(this).init()
}
