/*
 * Wraps a FirebaseCrashlytics instance so custom crash keys can be set through overloaded key
 * calls. Each overload forwards straight to setCustomKey with the matching value type. The class
 * and every method are deprecated in favor of KeyValueBuilder from the main module. The
 * class-level DEPRECATION suppression silences the warnings this deprecation would raise inside
 * the class.
 */
package crashlytics

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.Deprecated
import kotlin.ReplaceWith

@Suppress("DEPRECATION")
@Deprecated("Use `com.google.firebase.crashlytics.KeyValueBuilder` from the main module.")
public class CrashKeyBuilder(private val crashlytics: FirebaseCrashlytics) {

    @Deprecated(
        message = "Use `com.google.firebase.crashlytics.KeyValueBuilder.key(key, value)` " +
                "from the main module.",
        replaceWith = ReplaceWith(""))
    /**
     * Each key is written as soon as key is called, with no batching, so a later call with the
     * same key replaces the earlier value.
     */
    public fun key(key: String, value: Double) {
        crashlytics.setCustomKey(key, value)
    }

    @Deprecated(
        message = "Use `com.google.firebase.crashlytics.KeyValueBuilder.key(key, value)` " +
                "from the main module.",
        replaceWith = ReplaceWith(""))
    public fun key(key: String, value: Float) {
        crashlytics.setCustomKey(key, value)
    }

    @Deprecated(
        message = "Use `com.google.firebase.crashlytics.KeyValueBuilder.key(key, value)` " +
                "from the main module.",
        replaceWith = ReplaceWith(""))
    /**
     * Int and Long are separate overloads, so a literal 5 resolves to the Int version and 5L to
     * the Long one.
     */
    public fun key(key: String, value: Int) {
        crashlytics.setCustomKey(key, value)
    }

    @Deprecated(
        message = "Use `com.google.firebase.crashlytics.KeyValueBuilder.key(key, value)` " +
                "from the main module.",
        replaceWith = ReplaceWith(""))
    public fun key(key: String, value: Long) {
        crashlytics.setCustomKey(key, value)
    }

    @Deprecated(
        message = "Use `com.google.firebase.crashlytics.KeyValueBuilder.key(key, value)` " +
                "from the main module.",
        replaceWith = ReplaceWith(""))
    public fun key(key: String, value: String) {
        crashlytics.setCustomKey(key, value)
    }

    @Deprecated(
        message = "Use `com.google.firebase.crashlytics.KeyValueBuilder.key(key, value)` " +
                "from the main module.",
        replaceWith = ReplaceWith(""))
    public fun key(key: String, value: Boolean) {
        crashlytics.setCustomKey(key, value)
    }
}
