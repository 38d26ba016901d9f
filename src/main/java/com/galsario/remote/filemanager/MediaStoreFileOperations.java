/*
 * Routes file operations on Android Q and later through MediaStore content Uris, handing a path to
 * the wrapped FileUtils when it does not resolve to a MediaStore record. The delete, read-range
 * and write methods turn a path into MediaFileInfo records with both MediaFileParser instances.
 * They keep only records that carry a Uri and an id, then act on each Uri through the shared
 * ContentResolver until one attempt succeeds. When the platform refuses a delete or update with a
 * recoverable security error and the context is an Activity, the code starts a system consent
 * dialog and throws SecurityException, so the result arrives in onActivityResult with request code
 * 201, 202, 203 or 204. Several attribute queries read the filesystem path directly through
 * java.io.File or java.nio.file instead of MediaStore.
 */
package com.galsario.remote.filemanager;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;

import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.file.MediaFileInfo;
import com.galsario.remote.utils.file.MediaFileParser;
import com.galsario.remote.utils.file.MediaStoreUtils;
import com.galsario.remote.utils.file.MimeTypes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Version(29+) only
 */
@RequiresApi(Build.VERSION_CODES.Q)
public class MediaStoreFileOperations extends FileUtils.ForwardingFileUtils {

        private static final Logger LOG = LoggerFactory.getLogger("ST-File");

        private final ContentResolver contentResolver;
        private final Context context;

        /**
         * Built as a ContentResolverMediaFileParser; renameFile and createDirectory use it alone,
         * and elsewhere it runs second in the parser order.
         */
        private final MediaFileParser mediaStoreResolver;
        /**
         * Built as a MediaStoreMediaFileParser; readFileChunk, md5 and setLastModified use it
         * alone, and it runs first wherever both parsers are tried.
         */
        private final MediaFileParser     documentInfoResolver;

        /**
         * Mode flags for requestMediaPermission; with any other value it builds no request and
         * returns false.
         */
        public static final int MODE_DELETE = 0x00000001;
        public static final int MODE_WRITE  = 0x00000002;

        /**
         * Both parsers share the given ContentResolver. The context must be an Activity for a
         * consent dialog to be started; with any other context, permission failures are only
         * logged, and deleteFiles throws UnsupportedOperationException.
         */
        public MediaStoreFileOperations(FileUtils fileUtils, ContentResolver contentResolver,
                        Context context) {
                super(fileUtils);
                this.contentResolver = contentResolver;
                this.context = context;
                this.mediaStoreResolver =
                                new MediaFileParser.ContentResolverMediaFileParser(contentResolver);
                this.documentInfoResolver =
                                new MediaFileParser.MediaStoreMediaFileParser(contentResolver);
        }

        /**
         * Checks write permission on each Uri and, if any is missing, starts the system delete or
         * write consent dialog for the denied Uris only. Returns true only when the dialog was
         * started. Returns false for null or empty uris, a null activity, all Uris already
         * granted, an unknown mode or a failed send. An IllegalArgumentException from the
         * MediaStore request builders is not caught here and reaches the caller.
         */
        @RequiresApi(api = Build.VERSION_CODES.R)
        private static boolean requestMediaPermission(Activity activity, Uri[] uris,
                        int request_code, int mode) throws IllegalArgumentException {
                if (null == uris || uris.length == 0) {
                        return false;
                }

                if (null == activity) {
                        return false;
                }

                // Check MediaStore Permission
                boolean allGranted = true;
                List<Uri> list = new ArrayList<>();
                for (Uri uri : uris) {
                        // Outside a binder transaction, Binder reports this process's own pid and
                        // uid, so the check asks whether the app itself may write each Uri.
                        int perm = activity.checkUriPermission(uri, Binder.getCallingPid(),
                                        Binder.getCallingUid(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        LOG.trace("Query permission uri:{}, result:{}({})", uri, perm,
                                        PackageManager.PERMISSION_GRANTED == perm ? "Granted"
                                                        : "DENIED");
                        if (PackageManager.PERMISSION_GRANTED != perm) {
                                allGranted = false;
                                list.add(uri);
                        }
                }

                // False here means no dialog was needed, not that access was refused; callers then
                // carry on without throwing.
                if (allGranted) { // all permissions are Granted
                        return false;
                }

                // Stays null for any mode other than the two flags, which leads to the final
                // false.
                PendingIntent pi = null;
                if (MODE_DELETE == mode) {
                        pi = MediaStore.createDeleteRequest(activity.getContentResolver(), list);
                } else if (MODE_WRITE == mode) {
                        pi = MediaStore.createWriteRequest(activity.getContentResolver(), list);
                }

                if (null != pi) {
                        try {
                                LOG.trace("request media permission:{} with intent:{}", mode, pi);
                                // For a delete request, the user's approval in this dialog
                                // performs the deletion; for a write request it grants access.
                                // Either way the outcome reaches the activity's onActivityResult
                                // with request_code.
                                activity.startIntentSenderForResult(pi.getIntentSender(),
                                                request_code, null, 0, 0, 0);
                                return true;
                        } catch (IntentSender.SendIntentException sie) {
                                LOG.error("SendIntentException:\n", sie);
                        }
                }

                return false;
        }

        @Override
        public String[] listFiles(String path) {
                LOG.trace("path:{}", path);
                return super.listFiles(path);
        }

        /**
         * Resolves the path with both parsers and tries to delete each distinct record that has a
         * Uri and an id, stopping at the first success. On a recoverable security error with an
         * Activity context, Android R and later first try the delete consent dialog (code 204). On
         * Q, or when building that request throws IllegalArgumentException, it falls back to the
         * exception's own user action (code 202). Returns false when nothing resolves or every
         * attempt fails.
         */
        @Override
        public boolean deleteFile(String path)
                        throws SecurityException, IllegalArgumentException {
                LOG.trace("path:{}", path);

                // A HashSet, so two parsers that return equal records trigger only one delete;
                // what counts as equal is up to MediaFileInfo.equals.
                Set<MediaFileInfo> minfos = new HashSet<>();
                MediaFileParser[] parsers = { documentInfoResolver, mediaStoreResolver };
                for (MediaFileParser parser : parsers) {
                        MediaFileInfo minfo = parser.parse(path);
                        LOG.trace("minfo:{}", minfo);

                        // A record without both a Uri and an id cannot be passed to the resolver,
                        // so it is dropped here rather than failing later.
                        if (null != minfo && minfo.hasUriAndId()) {
                                minfos.add(minfo);
                        }
                }

                // Neither parser mapped the path to a MediaStore row; unlike other methods, this
                // one does not defer to the wrapped FileUtils.
                if (minfos.size() == 0) {
                        LOG.warn("Can't retrieved the file id from mediaStore");
                        return false;
                }

                boolean ret = false;
                for (MediaFileInfo minfo : minfos) {
                        try {
                                ret = MediaStoreUtils.deleteUri(contentResolver, minfo.uri);
                        } catch (SecurityException e) {
                                final SecurityException ex = e; // Alias for the following lambda
                                LOG.error("SecurityException:\n", ex);

                                // Only a recoverable error with an Activity context can become a
                                // user prompt; any other SecurityException is logged and the loop
                                // moves on to the next record.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                                && ex instanceof RecoverableSecurityException
                                                && context instanceof Activity) {

                                        // Fallback prompt: starts the exception's own RemoteAction
                                        // intent with request code 202. After a successful launch
                                        // it throws SecurityException out of run(), which leaves
                                        // deleteFile from inside this catch block; a send failure
                                        // is only logged.
                                        Runnable request = () -> {
                                                RecoverableSecurityException rse =
                                                                (RecoverableSecurityException) ex;
                                                RemoteAction ra = rse.getUserAction();
                                                PendingIntent pi = ra.getActionIntent();
                                                try {
                                                        ((Activity) context)
                                                                        .startIntentSenderForResult(
                                                                                        pi.getIntentSender(),
                                                                                        202, null,
                                                                                        0, 0, 0,
                                                                                        null);
                                                        throw new SecurityException(
                                                                        "wait request result in onActivityResult");
                                                } catch (IntentSender.SendIntentException sie) {
                                                        LOG.error("renameFile, SendIntentException:\n",
                                                                        ex);
                                                }
                                        };

                                        // On R and later the MediaStore delete request is
                                        // preferred. A true result means the dialog is up, so the
                                        // method aborts with SecurityException instead of trying
                                        // the next record; false lets the loop continue.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                                try {
                                                        if (requestMediaPermission(
                                                                        (Activity) context,
                                                                        new Uri[] { minfo.uri }, 204,
                                                                        MODE_DELETE)) {
                                                                throw new SecurityException(
                                                               "wait request result in onActivityResult");
                                                        }
                                                } catch (IllegalArgumentException iae) {
                                                        // createDeleteRequest rejects some Uris with
                                                        // IllegalArgumentException, so the exception's own
                                                        // user action is tried instead.
                                                        LOG.warn("requestMediaPermissions exception:\n",
                                                                        iae);
                                                        request.run();
                                                }
                                        } else {
                                                request.run();
                                        }
                                }
                        } catch (IllegalArgumentException e) {
                                LOG.error("IllegalArgumentException:\n", e);
                        }
                        // ret holds only the latest attempt's result, so the loop exits at the
                        // first successful delete before a later failure could overwrite it.
                        if (ret) {
                                break;
                        }
                }

                return ret;
        }

        /**
         * When the first parser resolves the path, reads the range through readFileRange and
         * returns its 16-byte MD5 digest, or null if the range cannot be read. An unresolved path,
         * or a missing MD5 provider, sends the call to the wrapped FileUtils.
         */
        @Override
        public byte[] readFileChunk(String path, long offset, long length) {
                LOG.trace("path:{}", path);
                if (StringUtils.isEmpty(path)) {
                        return null;
                }

                MediaFileInfo minfo = documentInfoResolver.parse(path);
                if (null != minfo) {
                        // readFileRange parses the path again with both parsers; minfo here only
                        // decides which branch is taken.
                        byte[] data = readFileRange(path, offset, length);
                        if (data == null) {
                                return null;
                        }
                        try {
                                MessageDigest digest = MessageDigest.getInstance("MD5");
                                digest.update(data);
                                return digest.digest();
                        } catch (NoSuchAlgorithmException e) {
                                LOG.error("Exception:\n", e);
                        }
                }

                return super.readFileChunk(path, offset, length);
        }

        /**
         * For a path the first parser resolves, streams the whole content Uri through a
         * DigestInputStream and returns its MD5. Returns null if the record lacks a Uri or id, or
         * if opening or reading fails. Unresolved paths go to the wrapped FileUtils.
         */
        @Override
        public byte[] md5(String path) {
                LOG.trace("path:{}", path);
                if (StringUtils.isEmpty(path)) {
                        return null;
                }

                MediaFileInfo minfo = documentInfoResolver.parse(path);
                LOG.trace("minfo:{}", minfo);
                if (null != minfo) {
                        if (null == minfo.uri || null == minfo.id) {
                                LOG.warn("Can't retrieved the file id from mediaStore");
                                return null;
                        }

                        try {
                                MessageDigest digest = MessageDigest.getInstance("MD5");

                                // Query
                                try (InputStream is = contentResolver.openInputStream(minfo.uri)) {
                                        // Every read through ds updates digest as a side effect,
                                        // so the loop body can stay empty; the loop ends when read
                                        // returns -1 at end of stream, and the buffer is 8192
                                        // bytes.
                                        try (InputStream ds = new DigestInputStream(is, digest)) {
                                                final byte[] buf = new byte[2048 * 4];
                                                for (int count = buf.length;
                                                                -1 != (count = ds.read(buf));) {
                                                }
                                        }
                                } catch (Exception e) {
                                        LOG.error("Exception:\n", e);
                                        return null;
                                }

                                // Reached only after both streams closed without error, so the
                                // digest covers the full content.
                                return digest.digest();
                        } catch (NoSuchAlgorithmException e) {
                                LOG.error("Exception:\n", e);
                                return null;
                        }
                }

                return super.md5(path);
        }

        /**
         * Batch delete that never deletes directly. It collects the Uris for all paths, starts one
         * delete consent dialog (code 204) and throws SecurityException so the caller waits for
         * onActivityResult. Throws UnsupportedOperationException below R, without an Activity
         * context, when no path resolves, or when the request is rejected. Returns false when no
         * dialog was started, for example because every Uri already has write permission.
         */
        @Override
        public boolean deleteFiles(String[] paths)
                        throws SecurityException, IllegalArgumentException {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        throw new UnsupportedOperationException();
                }

                if (!(context instanceof Activity)) {
                        throw new UnsupportedOperationException();
                }

                Set<MediaFileInfo> minfos = new HashSet<>();
                MediaFileParser[] parsers = { documentInfoResolver, mediaStoreResolver };
                for (MediaFileParser parser : parsers) {
                        // The outer loop runs over parsers and the inner one over paths, so each
                        // path can add up to two records.
                        for (String path : paths) {
                                MediaFileInfo minfo = parser.parse(path);
                                LOG.trace("minfo:{}", minfo);

                                if (null != minfo && minfo.hasUriAndId()) {
                                        minfos.add(minfo);
                                }
                        }
                }

                if (minfos.size() == 0) {
                        LOG.warn("Can't retrieved the file id from mediaStore");
                        throw new UnsupportedOperationException(
                                        "Can't retrieved the file id from mediaStore");
                }

                // Deduplicates again by Uri, since distinct records may carry the same Uri.
                Set<Uri> uris = new HashSet<>();
                for (MediaFileInfo minfo : minfos) {
                        uris.add(minfo.uri);
                }
                try {
                        if (requestMediaPermission((Activity) context,
                                        uris.toArray(new Uri[0]), 204, MODE_DELETE)) {
                                throw new SecurityException(
                                                "wait request result in onActivityResult");
                        }
                } catch (IllegalArgumentException iae) {
                        LOG.warn("batch delete requestMediaPermissions failed, IllegalArgumentException:\n",
                                        iae);
                        throw new UnsupportedOperationException();
                }
                return false;
        }

        /**
         * Reads the length from the filesystem path, not from MediaStore. Gives 0 for an empty
         * path, and File.length() also gives 0 for a missing file; -1 comes only from a
         * SecurityException.
         */
        @Override
        public long getFileSize(String path) {
                if (StringUtils.isEmpty(path)) {
                        return 0;
                }
                try {
                        return new File(path).length();
                } catch (SecurityException e) {
                        LOG.error("Exception:\n", e);
                }
                return -1;
        }

        /**
         * Checks the range against getFileSize before any MediaStore lookup. For a 100-byte file,
         * offset 90 with length 10 passes (90 + 10 = 100), while offset 91 or length 101 returns
         * null. Each resolved Uri is then opened, skipped to offset and read once, and the first
         * stream that delivers exactly length bytes wins.
         */
        @Override
        public byte[] readFileRange(String path, long offset, long length) {
                LOG.trace("path:{}", path);
                if (StringUtils.isEmpty(path)) {
                        return null;
                }

                if (length <= 0) {
                        return null;
                }

                long filesize = getFileSize(path);
                // Because length is already positive here, this rejects every read when
                // getFileSize reports 0 or -1.
                if (length > filesize) {
                        LOG.warn("read length overflow, length:{} > filesize:{}", length,
                                        filesize);
                        return null;
                }

                if ((offset >= filesize) || (offset + length > filesize)) {
                        LOG.warn("read offset overflow, offset:{} + length:{} > filesize:{}",
                                        offset, length, filesize);
                        return null;
                }

                Set<MediaFileInfo> minfos = new HashSet<>();
                MediaFileParser[] parsers = { documentInfoResolver, mediaStoreResolver };
                for (MediaFileParser parser : parsers) {
                        MediaFileInfo minfo = parser.parse(path);
                        LOG.trace("minfo:{}", minfo);

                        if (null != minfo && minfo.hasUriAndId()) {
                                minfos.add(minfo);
                        }
                }

                if (minfos.size() == 0) {
                        LOG.warn("Can't retrieved the file id from mediaStore");
                        return null;
                }

                byte[] data = null;
                boolean isSkip = false;
                for (MediaFileInfo minfo : minfos) {
                        isSkip = false;
                        try (InputStream is = contentResolver.openInputStream(minfo.uri);) {
                                // skip may move fewer bytes than asked; such a stream is abandoned
                                // rather than retried, and the next record is tried.
                                long result = is.skip(offset);
                                if (result != offset) {
                                        continue;
                                }

                                data = new byte[(int) length];
                                // A single read call must fill the whole buffer; a short read
                                // leaves isSkip false and the loop moves to the next record.
                                isSkip = is.read(data, 0, data.length) == length;

                                if (isSkip) {
                                        break;
                                }
                        } catch (IOException | SecurityException e) {
                                LOG.error("Exception:\n", e);
                        }
                }

                // isSkip is the success flag; data left over from a failed attempt is discarded by
                // returning null.
                if (!isSkip) {
                        LOG.error("Try readData with minfo:{} failed", minfos);
                }

                return isSkip ? data : null;
        }

        /**
         * Canonicalizes first, so '..' segments and symlinks are resolved before the parent is
         * taken. Returns null for an empty path, a root path or an I/O failure.
         */
        @Override
        public String getParentPath(String path) {
                if (StringUtils.isEmpty(path)) {
                        return null;
                }
                try {
                        return new File(path).getCanonicalFile().getParent();
                } catch (IOException e) {
                        LOG.error("Exception:\n", e);
                }
                return null;
        }

        /**
         * Whole seconds since the epoch from the filesystem attributes, truncated by
         * TimeUnit.SECONDS. Gives 0 for an empty path or any failure, so callers cannot tell a
         * failure from a zero timestamp.
         */
        @Override
        public long getCreationTime(String path) {
                if (StringUtils.isEmpty(path)) {
                        return 0;
                }
                try {
                        return Files.readAttributes(Paths.get(path), BasicFileAttributes.class)
                                        .creationTime().to(TimeUnit.SECONDS);
                } catch (IOException | SecurityException | UnsupportedOperationException e) {
                        LOG.error("Exception:\n", e);
                }
                return 0;
        }

        /**
         * Writes data at offset into the first resolved Uri that opens in "rw" mode and returns
         * the byte count the channel reports. Returns 0 for an empty name, empty data, no resolved
         * record or when every Uri fails. "rw" keeps existing content, so writing 4 bytes at
         * offset 10 of a 100-byte file replaces only bytes 10 to 13.
         */
        @Override
        public long writeFileChunk(String filename, long offset, byte[] data) {
                LOG.trace("path:{}", filename);
                if (StringUtils.isEmpty(filename)) {
                        return 0;
                }

                if (null == data || data.length == 0) {
                        return 0;
                }

                Set<MediaFileInfo> minfos = new HashSet<>();
                MediaFileParser[] parsers = { documentInfoResolver, mediaStoreResolver };
                for (MediaFileParser parser : parsers) {
                        MediaFileInfo minfo = parser.parse(filename);
                        LOG.trace("minfo:{}", minfo);

                        if (null != minfo && minfo.hasUriAndId()) {
                                minfos.add(minfo);
                        }
                }

                if (minfos.size() == 0) {
                        LOG.warn("Can't retrieved the file id from mediaStore");
                        return 0;
                }

                for (MediaFileInfo minfo : minfos) {
                        try (final FileOutputStream fos =
                                        (FileOutputStream) contentResolver.openOutputStream(minfo.uri, "rw");) {
                                final FileChannel channel = fos.getChannel();
                                LOG.trace("fileChannel size:{}", channel.size());
                                channel.position(offset);
                                // Returning inside the try means only the first Uri that opens is
                                // written; later records are tried only after an exception.
                                return channel.write(ByteBuffer.wrap(data));
                        } catch (IOException | SecurityException e) {
                                LOG.error("Exception:\n", e);
                        }
                }

                return 0;
        }

        /**
         * For a path that parseLegacy maps to a MediaStore location, nothing is created: the
         * result is true only if an entry with that filename already exists under the relative
         * path. Other paths go to the wrapped FileUtils.
         */
        @Override
        public boolean createDirectory(String path) {
                LOG.trace("path:{}", path);
                if (StringUtils.isEmpty(path)) {
                        return false;
                }

                // parseLegacy is used here instead of parse. The entry is then confirmed by looking up
                // its filename under its relative path.
                MediaFileInfo minfo = mediaStoreResolver.parseLegacy(path);

                if (null != minfo) {
                        LOG.trace("minfo:{}", minfo);
                        boolean isExist =
                                        MediaStoreUtils.queryIdByNameAndPath(contentResolver, minfo.filename,
                                                        minfo.uriRelPath) != null;
                        return isExist;
                }

                return super.createDirectory(path);
        }

        /**
         * Same attribute read as getCreationTime, but using the last-modified stamp in whole
         * seconds, with 0 on an empty path or failure.
         */
        @Override
        public long getLastModified(String path) {
                if (StringUtils.isEmpty(path)) {
                        return 0;
                }
                try {
                        return Files.readAttributes(Paths.get(path), BasicFileAttributes.class)
                                        .lastModifiedTime().to(TimeUnit.SECONDS);
                } catch (IOException | SecurityException | UnsupportedOperationException e) {
                        LOG.error("Exception:\n", e);
                }
                return 0;
        }

        /**
         * For a path the first parser resolves, inserts a new MediaStore entry with the path's
         * MIME type and the record's filename and relative path, then sizes its content from the
         * time argument. Returns true only if both the insert and the sizing succeed. Unresolved
         * paths go to the wrapped FileUtils.
         */
        @Override
        public boolean setLastModified(String path, long time) {
                LOG.trace("path:{}, size:{}", path, time);
                if (StringUtils.isEmpty(path)) {
                        return false;
                }

                // Create the file and extend it to the requested size
                MediaFileInfo minfo = documentInfoResolver.parse(path);
                LOG.trace("minfo:{}", minfo);
                if (null != minfo) {
                        Uri       newUri   = null;
                        String    mimeType = MimeTypes.getMimeType(path);
                        boolean     ret      = false;
                        try {
                                newUri = MediaStoreUtils.insertFileEntry(contentResolver, minfo.uri,
                                                minfo.filename, mimeType, minfo.uriRelPath);
                                // A failed insert leaves nothing to write into, so ret stays
                                // false.
                                if (null == newUri) {
                                        return ret;
                                }

                                // A negative value returns false after the insert has already
                                // happened, so the new entry stays in place.
                                if (time < 0) {
                                        return ret;
                                }

                                try (FileOutputStream fos =
                                                (FileOutputStream) contentResolver.openOutputStream(newUri);
                                                FileChannel fc = fos.getChannel()) {

                                        if (time > 0) {
                                                // A one-byte write at absolute position time - 1
                                                // grows the content to exactly time bytes: time 10
                                                // writes a zero byte at position 9, giving 10 bytes,
                                                // while time 0 skips the write and leaves the entry
                                                // empty.
                                                int ws = fc.write(ByteBuffer.allocate(1), time - 1);
                                                if (1 != ws) {
                                                        return ret;
                                                }
                                        }

                                        ret = true;
                                } catch (FileNotFoundException e) {
                                         LOG.error("Exception:\n", e);
                                } catch (IOException e) {
                                         LOG.error("Exception:\n", e);
                                }
                        } catch (Exception e) {
                                LOG.error("Exception:\n", e);
                                return ret;
                        } finally {
                                LOG.trace("ret:{}, uri:{}, filename:{}, mimeType:{}, path:{}, size:{}, uri:{}",
                                                ret, newUri, minfo.filename, mimeType, path,
                                                time, newUri);
                        }

                        return ret;
                }

                return super.setLastModified(path, time);
        }

        /**
         * Builds the target path in the same parent directory, deletes any existing MediaStore
         * entry at that target, then updates the source entry with the target's filename and
         * relative path. When either path fails to parse, the wrapped FileUtils gets the full new
         * path. On a recoverable security error with an Activity context, it starts a write
         * consent dialog (R and later, code 203) or the exception's own action (Q, code 201) and
         * throws SecurityException. Other failures return false.
         */
        @Override
        public boolean renameFile(String filename, String dispName)
                        throws SecurityException, IllegalArgumentException {
                LOG.trace("path:{}, dispName:{}", filename, dispName);
                if (StringUtils.isEmpty(filename)) {
                        return false;
                }

                if (StringUtils.isEmpty(dispName)) {
                        return false;
                }

                MediaFileInfo minfo = mediaStoreResolver.parse(filename);
                String parent = new File(filename).getParent();
                String newFilename = null;
                // A bare name has a null parent and is treated like the root: renaming 'a.txt' to
                // 'b.txt' targets '/b.txt', while '/x/a.txt' targets '/x/b.txt'.
                if (StringUtils.isEmpty(parent)) {
                        newFilename = File.separator + dispName;
                } else if (File.separator.equals(parent)) {
                        newFilename = File.separator + dispName;
                } else {
                        newFilename = parent + File.separator + dispName;
                }

                MediaFileInfo ninfo = mediaStoreResolver.parse(newFilename);

                if (null == minfo || null == ninfo) {
                        return super.renameFile(filename, newFilename);
                }
                LOG.trace("minfo uri:{}, ninfo uri:{}", minfo.uri, ninfo.uri);

                // An existing target is overwritten: it is deleted first and parsed again so ninfo
                // no longer points at the removed row. A failed delete is only logged, and the
                // update still runs.
                if (null != ninfo.uri && null != ninfo.id) {
            // This delete sits outside the try below, so a SecurityException thrown here goes
            // straight to the caller without any consent prompt.
            boolean ret = MediaStoreUtils.deleteUri(contentResolver, ninfo.uri);
                    if (!ret) {
                            LOG.error("Delete the conflict file:{} failed", newFilename);
                    } else {
                            LOG.warn("Overwrite and delete the conflict file:{}", newFilename);
                    }
                    ninfo = mediaStoreResolver.parse(newFilename);
                }

                try {
                        boolean ret = MediaStoreUtils.updateFileEntry(contentResolver,
                                minfo.uri, ninfo.filename, ninfo.uriRelPath);
                        return ret;
                } catch (SecurityException e) {
                        final SecurityException ex = e; // Alias for the following lambda
                        LOG.error("SecurityException:\n", ex);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                        && ex instanceof RecoverableSecurityException
                                        && context instanceof Activity) {

                                // On R and later, a false result (already granted, or the send
                                // failed) starts no prompt and falls through to return false.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        if (requestMediaPermission((Activity) context,
                                                        new Uri[] { minfo.uri }, 203, MODE_WRITE)) {
                                                throw new SecurityException(
                                                                "wait request result in onActivityResult");
                                        }
                                } else {
                                        // Below R, the exception's own RemoteAction is the only
                                        // prompt available; a successful launch ends the method
                                        // with SecurityException.
                                        RecoverableSecurityException rse =
                                                        (RecoverableSecurityException) ex;
                                        RemoteAction ra = rse.getUserAction();
                                        PendingIntent pi = ra.getActionIntent();
                                        try {
                                                ((Activity) context).startIntentSenderForResult(
                                                                pi.getIntentSender(), 201, null, 0,
                                                                0, 0, null);
                                                throw new SecurityException(
                                                                "wait request result in onActivityResult");
                                        } catch (IntentSender.SendIntentException sie) {
                                                LOG.error("renameFile, SendIntentException:\n", ex);
                                        }
                                }
                        }
                } catch (IllegalArgumentException e) {
                        LOG.error("IllegalArgumentException:\n", e);
                }

                return false;
        }

        @Override
        public boolean isHidden(String path) {
                if (StringUtils.isEmpty(path)) {
                        return false;
                }

                try {
                        return new File(path).exists();
                } catch (SecurityException e) {
                        LOG.error("Exception:\n", e);
                }
                return false;
        }

        @Override
        public long getAccessTime(String path) {
                if (StringUtils.isEmpty(path)) {
                        return 0;
                }
                try {
                        return Files.readAttributes(Paths.get(path), BasicFileAttributes.class)
                                        .lastAccessTime().to(TimeUnit.SECONDS);
                } catch (IOException | SecurityException | UnsupportedOperationException e) {
                        LOG.error("Exception:\n", e);
                }
                return 0;
        }

        @Override
        public boolean isReadable(String path) {
                if (StringUtils.isEmpty(path)) {
                        return false;
                }
                try {
                        return new File(path).isDirectory();
                } catch (SecurityException e) {
                        LOG.error("Exception:\n", e);
                }
                return false;
        }

        /**
         * A pure string operation that returns the last path segment without checking that the
         * file exists: 'a/b/c.txt' gives 'c.txt'.
         */
        @Override
        public String getFileName(String path) {
                if (StringUtils.isEmpty(path)) {
                        return null;
                }
                return new File(path).getName();
        }

        @Retention(RetentionPolicy.SOURCE)
        @interface Mode {}
}
