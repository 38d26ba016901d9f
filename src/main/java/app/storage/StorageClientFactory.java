/*
 * Returns the MediaStore-backed client on Android 10 (API 29) and newer, and the plain file client
 * on older versions. The version check runs on each create call.
 */
package app.storage;

import android.content.ContentResolver;
import android.os.Build;

public class StorageClientFactory implements MediaStorageClient.Factory {
    private final ContentResolver resolver;

    public StorageClientFactory(ContentResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public MediaStorageClient create() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                ? new MediaStoreClient(resolver)
                : new LegacyStorageClient();
    }
}
