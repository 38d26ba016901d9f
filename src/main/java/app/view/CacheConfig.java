package app.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention lets the cache choice be read through reflection while the app runs.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CacheConfig {
    FileRequestQueue cache() default FileRequestQueue.HASH_MAP;
}
