/*
 * Stores gamepad profiles as XML files with preview bitmaps beside them. Built-in profiles are
 * read from app assets and user profiles from the file system. Most blocking methods have an Async
 * form that runs them on one static single-thread executor, which every instance shares, so queued
 * work runs one task at a time in submission order. Each Async form reports through the Callback
 * on that executor thread: onFailure with code 0 when the result is null, otherwise onSuccess.
 * Loading and saving also attach the parsed or written ProfileInfo and any decoded preview to the
 * passed Profile, so that object works as a shared cache.
 */
package com.galsario.remote.xpad.bar;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import com.galsario.remote.xpad.GamepadUtils;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.xmlparse.ProfileXmlCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileProfileRepository implements ProfileRepository {

    /**
     * Static, so every repository instance and every caller of getExecutorService queue onto the
     * same worker thread, and tasks never run at the same time as each other.
     */
    private static final ExecutorService executor =
            Executors.newSingleThreadExecutor();

    private final AssetManager assets;

    private final Logger logger =
            LoggerFactory.getLogger("ST-XPad");

    private final Context context;

    /**
     * One codec serves both directions: write in saveProfile and parse in loadProfile.
     */
    private final ProfileCodec serializer =
            new ProfileXmlCodec();

    /**
     * The Context is kept for its display metrics, which loadThumbnail reads, and its AssetManager
     * is kept for built-in profiles.
     */
    public FileProfileRepository(Context context) {
        this.assets = context.getAssets();
        this.context = context;
    }

    @Override
    public void saveProfileAsync(
            ProfileInfo info,
            Profile mItem,
            Callback callback) {

        // The callback runs on the executor thread, not on the caller's thread, so callers that
        // touch views must post back to their own thread, as the adapter does.
        executor.execute(() -> {
            Profile profile = saveProfile(info, mItem);
            if (callback != null) {
                if (profile == null) {
                    callback.onFailure(0, null);
                } else {
                    callback.onSuccess(profile);
                }
            }
        });

    }


    @Override
    public Profile saveProfile(ProfileInfo info, Profile mItem) {

        logger.trace("save profile:{} into item:{}", info, mItem);

        if (info == null || mItem == null) {
            return null;
        }

        // The info is attached before writing, so the item holds the new info even when the write
        // fails and null is returned.
        mItem.setProfileInfo(info);

        final File file = new File(mItem.mPath);
        // Opening the stream truncates any existing file at mPath, so a failed write would leave a
        // partial file behind, which is why the file is deleted below.
        try (FileOutputStream fos =
                     new FileOutputStream(file)) {
            // The codec signals failure by returning false rather than by throwing.
            if (!serializer.write(info, fos)) {
                if (!file.delete()) {
                    logger.warn("Delete file:{} failed", file);
                }
                return null;
            }
        } catch (FileNotFoundException e) {
            logger.error("save open exception:\n", e);
            return null;
        } catch (IOException e) {
            logger.error("save exception:\n", e);
            return null;
        }

        return mItem;
    }

    @Override
    public void loadProfileAsync(
            Profile item,
            Callback callback) {

        executor.execute(() -> {
            ProfileInfo info = loadProfile(item);
            if (callback != null) {
                if (info == null) {
                    callback.onFailure(0, null);
                } else {
                    callback.onSuccess(info);
                }
            }
        });
    }


    @Override
    public ProfileInfo loadProfile(Profile mItem) {

        logger.trace("item:{}", mItem);

        if (mItem == null) {
            return null;
        }

        InputStream is;
        // Built-in items resolve mPath against the assets root, while user items open it as a
        // file-system path.
        if (mItem.builtin) {
            try {
                is = assets.open(mItem.mPath);
            } catch (IOException e) {
                logger.error("load builtin profile exception:\n", e);
                return null;
            }
        } else {
            try {
                is = new FileInputStream(mItem.mPath);
            } catch (IOException e) {
                logger.error("load exception:\n", e);
                return null;
            }

        }

        // The parsed result replaces whatever info the item had, even when it is null.
        ProfileInfo info = serializer.parse(is);
        mItem.setProfileInfo(info);

        // A failed close is only logged, and the parsed info is still returned.
        try {
            is.close();
        } catch (IOException e) {
            logger.error("load close exception:\n", e);
        }

        return info;
    }

    @Override
    public Bitmap loadThumbnail(Profile item) {
        logger.trace("item:{}", item);

        InputStream in = null;
        Bitmap result = null;

        // Any failure, including a null item or a missing preview file, ends up in the catch below
        // and yields null.
        try {

            if (item.builtin) {
                in = assets.open(item.mPreviewPath);
            } else {
                in = new FileInputStream(item.mPreviewPath);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = DisplayMetrics.DENSITY_DEFAULT; //asset 的儲存解析度 ;
            options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
            options.inScaled = true;

            result = BitmapFactory.decodeStream(in, null, null);
            // The decoded bitmap is cached on the item, and getView checks that cache before
            // asking for another load.
            item.setPreview(result);

        } catch (Exception e) {
            logger.error("loadThumbnailSync error:\n", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    logger.error("loadThumbnailSync close exception:\n", e);
                }
            }
        }
        return result;
    }

    @Override
    public ExecutorService getExecutorService() {
        // Exposed so the list adapter can submit its own load task onto the same serial thread.
        return executor;
    }

    @Override
    public void loadThumbnailAsync(
            Profile item,
            Callback callback) {
        executor.execute(() -> {
            Bitmap bitmap = loadThumbnail(item);
            if (callback != null) {
                if (bitmap == null) {
                    callback.onFailure(0, null);
                } else {
                    callback.onSuccess(bitmap);
                }
            }
        });
    }


    @Override
    public List<Profile> listBuiltin(String assetPath, String cachePath) {
        logger.trace("assetPath:{}, thumbPath:{}", assetPath, cachePath);

        String[] files = null;
        try {
            // On IOException, files stays null and the method returns null instead of a list.
            files = assets.list(assetPath);
        } catch (IOException e) {
            logger.error("listBuiltinSync exception:\n", e);
        }

        List<Profile> result;
        // The result is null only when listing threw; an empty asset folder gives an empty list.
        if (files != null) {
            result = new ArrayList<>();
            for (String name : files) {

                // Entries whose names contain any of the three listed words, compared in lower
                // case, are left out of the list.
                if (name.toLowerCase(Locale.US).contains("Diablo".toLowerCase(Locale.US)) ||
                        name.toLowerCase(Locale.US).contains("WOW".toLowerCase(Locale.US)) ||
                        name.toLowerCase(Locale.US).contains("PES".toLowerCase(Locale.US)))
                    continue;

                // The true flag marks the item as built-in, so later loads go through assets and
                // deleteItem refuses it.
                result.add(new Profile(name, true, assetPath, cachePath));
            }
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public void listBuiltinAsync(
            String assetPath,
            String cachePath,
            Callback callback) {

        executor.execute(() -> {
            List<Profile> profiles = listBuiltin(assetPath, cachePath);

            if (callback != null) {
                if (profiles == null) {
                    callback.onFailure(0, null);
                } else {
                    callback.onSuccess(profiles);
                }
            }
        });

    }

    @Override
    public void createProfileAsync(
            ProfileInfo info,
            String profileFileName,
            String profileDir,
            String previewDir,
            Callback callback) {
        executor.execute(() -> {

            Profile item = createProfile(info, profileFileName, profileDir, previewDir);

            if (callback != null) {
                if (item == null) {
                    // Here item is always null, so this failure looks the same as the other
                    // methods' failures.
                    callback.onFailure(0, item);
                } else {
                    callback.onSuccess(item);
                }
            }
        });

    }


    @Override
    public Profile createProfile(
            ProfileInfo info,
            String profileFileName,
            String profileDir,
            String previewDir) {

        logger.trace("save profile:{} into path:{}, filename:{}",
                info, profileDir, profileFileName);

        if (info == null) {
            return null;
        }

        // With no name given, a name is made from the current millisecond time. If that file
        // already exists, the loop sleeps 1 ms so the clock moves on: for example, 1000.xml is
        // taken, so 1001.xml is tried next.
        if (profileFileName == null) {
            File file = null;
            do {
                if (file != null) {
                    SystemClock.sleep(1);
                }
                profileFileName = newFileName();
                file = new File(profileDir, profileFileName);

            } while (file.exists());
        }

        // False marks a user profile, stored under profileDir with its preview under previewDir.
        Profile mItem = new Profile(profileFileName, false, profileDir,
                previewDir);
        // Returns null whenever saveProfile fails, so nothing signals that the new file is
        // missing.
        return saveProfile(info, mItem);
    }

    private static String newFileName() {
        return System.currentTimeMillis() + ".xml";
    }

    @Override
    public void saveThumbnailAsync(
            Bitmap preview,
            @Nullable Profile item,
            Callback callback) {

        executor.execute(() -> {
            boolean result = saveThumbnail(preview, item);

            if (callback != null) {
                if (result) {
                    // Success carries no value, because the boolean result is all there is to
                    // report.
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(0, null);
                }
            }
        });
    }

    /**
     * 儲存 preview (預覽圖/縮圖) 時同時釋放所佔用的記憶體
     */
    @Override
    public boolean saveThumbnail(Bitmap preview, @Nullable Profile item) {
        logger.trace("item:{}", item);

        if (preview == null || item == null) {
            return false;
        }
        // The bitmap is recycled right after it is written, so callers must not draw or reuse it
        // afterwards. The item's cached preview is cleared, so the next display decodes the image
        // from disk again.
        GamepadUtils.saveBitmap(preview, item.mPreviewPath);
        preview.recycle();

        item.setPreview(null);
        // True whenever both arguments are non-null; the write itself reports nothing here.
        return true;
    }

    @Override
    public void listProfilesAsync(
            String profilePath,
            String previewPath,
            Callback callback) {

        executor.execute(() -> {
            List<Profile> profiles = listProfiles(profilePath, previewPath);
            if (callback != null) {
                if (profiles == null) {
                    callback.onFailure(0, null);
                } else {
                    callback.onSuccess(profiles);
                }
            }
        });
    }

    @Override
    public List<Profile> listProfiles(String profilePath, String previewPath) {
        logger.trace("profilePath:{}", profilePath);

        if (profilePath == null) {
            return null;
        }
        File dir = new File(profilePath);
        // listFiles gives null when the path is not a readable directory, and the method then
        // returns null.
        File[] files = dir.listFiles();

        List<Profile> res = null;
        if (files != null) {
            res = new ArrayList<>();
            for (File file : files) {
                // Only plain files are kept; subdirectories are skipped, and file names are not
                // checked for any extension.
                if (!file.isDirectory()) {
                    Profile item = new Profile(file.getName(), false, profilePath,
                            previewPath);
                    res.add(item);
                }
            }

            // 由大到小排序
            Collections.sort(res,
                    Collections.reverseOrder(new ProfileComparator()));
        }
        return res;
    }

    @Override
    public void deleteItemAsync(Profile profile, Callback callback) {
        executor.execute(() -> {
            // If deleteItem throws for a built-in profile, the task ends and the callback is never
            // called. Otherwise onSuccess always fires, even when a file delete failed.
            deleteItem(profile);
            if (callback != null) {
                callback.onSuccess(null);
            }
        });
    }

    @Override
    public void deleteItem(Profile item) {
        logger.trace("item:{}", item);

        // Built-in profiles live in read-only assets, so deleting one is refused with an exception
        // instead of being ignored.
        if (item.builtin) {
            throw new IllegalArgumentException("cannot delete builtin profile");
        }

        File file = new File(item.mPath);
        if (!file.delete()) {
            logger.warn("Delete profile file:{} failed", file);
        }
        // The preview is deleted on its own, so a missing profile file does not stop its preview
        // from being removed.
        file = new File(item.mPreviewPath);
        if (!file.delete()) {
            logger.warn("Delete thumb file:{} failed", file);
        }
    }

}
