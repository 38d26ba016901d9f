/*
 * Implements file operations over Storage Access Framework document URIs. Each instance method
 * parses its path string as a content Uri and resolves it through DocumentFile or a
 * ContentResolver, and several fall back to the superclass implementation when the document cannot
 * be built or a step throws. Static helpers create, find, delete, name and open documents without
 * needing an instance. Directory DocumentFiles registered through cacheDocumentFile go into one
 * static map shared by all instances, which findDocumentUri and renameFile search last. Reads and
 * MD5 hashing stream from openInputStream, while chunk writes and size reservation seek a
 * FileChannel taken from a "rw" output stream.
 */
package com.galsario.remote.filemanager;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.galsario.remote.utils.StringUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The FileUtils given to the constructor goes to the superclass, whose methods are called through
 * super.* when a document-based attempt here does not produce an answer.
 */
public class FileUtilsDocumentImpl extends FileUtils.ForwardingFileUtils {
    /**
     * All logging in this class goes to the logger named "ST-File", not to one named after the
     * class.
     */
    private static final Logger LOG = LoggerFactory.getLogger("ST-File");

    // Directory documents keyed by uri string, used as a last resort lookup
    private static final HashMap<String, DocumentFile> documentFileCache = new HashMap<>();

    /**
     * Opens the streams for md5, readFileRange and writeFileChunk; the static helpers and
     * renameFile use the Context's resolver instead.
     */
    private final ContentResolver contentResolver;
    /**
     * Needed by DocumentFile.fromSingleUri and fromTreeUri in the instance methods that build a
     * DocumentFile.
     */
    private final Context context;

    public FileUtilsDocumentImpl(FileUtils fileUtils, ContentResolver contentResolver, Context context) {
        super(fileUtils);
        LOG.trace("");
        this.contentResolver = contentResolver;
        this.context = context;
    }

    /**
     * Example: "txt" becomes ".txt", while ".txt" is returned unchanged; a null value throws
     * NullPointerException.
     */
    public static String ensureDotPrefix(String value) {
        return value.startsWith(".") ? value : "." + value;
    }

    /**
     * The key must exactly match the string later looked up: findDocumentUri uses the directory
     * Uri's toString(), and renameFile uses its srcPath argument.
     */
    public static void cacheDocumentFile(@NonNull String path, @NonNull DocumentFile documentFile) {
        documentFileCache.put(path, documentFile);
    }

    /**
     * Creates a document with no reserved size, so no Context is needed.
     */
    @Nullable
    public static DocumentFile createFile(final DocumentFile parent, final String displayName) {
        return createFileWithSize(parent, displayName, null, 0);
    }

    @Nullable
    public static DocumentFile createFileWithSize(final DocumentFile parent, final String displayName, final Context context, long sizeInBytes) {
        LOG.trace("parent:{}, name:{}, size:{}", parent, displayName, sizeInBytes);
        final DocumentFile createdFile = parent.createFile("*/*", displayName);

        if (createdFile == null) {
            LOG.error("create {} failed!", displayName);
            return null;
        }

        // Returning here before any stream is opened is what lets createFile pass a null context.
        if (sizeInBytes == 0) {
            return createdFile;
        }

        // The cast is needed to reach a FileChannel for the positional write. A ClassCastException
        // from a provider stream of another type is caught below, and the new document is deleted.
        try (FileOutputStream out = (FileOutputStream) context.getContentResolver().openOutputStream(createdFile.getUri(), "rw")) {
            final boolean write;
            try (FileChannel outChannel = out.getChannel()) {
                // Reserve the size by writing one byte at the last position
                write = sizeInBytes > 0 && 1 == outChannel.write(ByteBuffer.allocate(1), sizeInBytes - 1);
                LOG.debug("FileUtilsDocumentImpl create file:{}, size:{} -> {}", createdFile.getName(), sizeInBytes, write ? "Success" : "Failed");
            }
        } catch (Exception e) {
            LOG.error("FileUtilsDocumentImpl create file:{} exception:\n", createdFile.getUri(), e);
            // Cleanup deletes the newly created document itself.
            createdFile.delete();
            return null;
        }
        return createdFile;
    }

    /**
     * Looks up displayName among parent's direct children and deletes the match findFile returns.
     * Returns false for null arguments, no match, a refused delete or any exception.
     */
    public static boolean deleteDocument(final DocumentFile parent, final String displayName) {
        LOG.trace("");
        if (parent == null || displayName == null) {
            return false;
        }
        try {
            DocumentFile tempDoc = parent.findFile(displayName);
            if (tempDoc != null) {
                boolean result = tempDoc.delete();
                LOG.debug("FileUtilsDocumentImpl delete file:{} -> {}", displayName, result ? "Success" : "Failed");
                return result;
            }
        } catch (Exception e) {
            LOG.error("FileUtilsDocumentImpl create file:{} exception:\n", displayName, e);
        }
        return false;
    }

    public static String getNameFromUri(@NonNull final DocumentFile file) {
        String result = "";
        try {
            String decodedUri = URLDecoder.decode(file.getUri().toString(), StandardCharsets.UTF_8.name());
            String[] splitUri = decodedUri.split("\\:");
            if (splitUri.length > 0) {
                result = splitUri[splitUri.length - 1];
            }
        } catch (UnsupportedEncodingException e) {
            LOG.warn("decode uri:{} failed!", file.getUri());
        }
        return result;
    }

    /**
     * Returns the Uri of the first hit from three lookups in order, or null if none hits. First it
     * searches the parent of currentDirectory viewed as a single document, then the tree's root
     * document, then a DocumentFile cached under currentDirectory's string. Any null argument
     * returns null at once.
     */
    public static Uri findDocumentUri(final Context context, Uri currentDirectory, String dispName) {
        if (context == null || currentDirectory == null || dispName == null) {
            return null;
        }
        LOG.trace("uri:{}, dispname:{}", currentDirectory, dispName);
        DocumentFile fromUri = DocumentFile.fromSingleUri(context, currentDirectory);
        DocumentFile targetFile = null;
        if (fromUri != null) {
            DocumentFile parentFile = fromUri.getParentFile();
            if (parentFile != null) {
                targetFile = parentFile.findFile(dispName);
            }
        }

        // Builds the root document of the tree from its tree id, so only the root's direct
        // children are searched. DocumentsContract.getTreeDocumentId throws
        // IllegalArgumentException for a non-tree Uri, and this method does not catch it.
        if (targetFile == null) {
            DocumentFile fromTreeUri = DocumentFile.fromTreeUri(context, DocumentsContract.buildDocumentUriUsingTree(currentDirectory,
                    DocumentsContract.getTreeDocumentId(currentDirectory)));
            if (fromTreeUri != null) {
                targetFile = fromTreeUri.findFile(dispName);
            }
        }

        // Last resort: the directory registered through cacheDocumentFile under this exact Uri
        // string.
        if (targetFile == null && documentFileCache.get(currentDirectory.toString()) != null) {
            targetFile = documentFileCache.get(currentDirectory.toString()).findFile(dispName);
        }

        if (targetFile != null) {
            return targetFile.getUri();
        }

        return null;
    }

    /**
     * Views the tree's root document, not the document uri points into, with the MIME type the
     * provider reports and read permission granted. Nothing starts when no activity resolves the
     * intent; uri must be a tree Uri.
     */
    public static void openDirectory(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        final Uri docUri = DocumentsContract.buildDocumentUriUsingTree(uri,
                DocumentsContract.getTreeDocumentId(uri));
        LOG.debug("uri:{}", uri);
        intent.setDataAndType(docUri, context.getContentResolver().getType(docUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Unlike openDirectory, the result of resolveActivity only changes the log line, and
     * startActivity runs in both branches. Under package-visibility rules resolveActivity can
     * return null while startActivity still finds a handler. ActivityNotFoundException is logged
     * and swallowed either way.
     */
    public static void openFile(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, context.getContentResolver().getType(uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            LOG.debug("uri:{} resolveActivity succ", uri);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LOG.warn("Exception:\n", e);
            }
        } else {
            LOG.warn("uri:{} resolveActivity failed, try to directly start activity", uri);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LOG.warn("Exception:\n", e);
            }
        }
    }

    /**
     * A false from delete() is returned as is. The superclass is called only when fromSingleUri
     * returns null or a step throws, for example Uri.parse on a null path.
     */
    @Override
    public boolean deleteFile(String path) throws SecurityException, IllegalArgumentException {
        try {
            DocumentFile documentFile = DocumentFile.fromSingleUri(context, Uri.parse(path));
            if (documentFile != null) {
                boolean result = documentFile.delete();
                LOG.debug("FileUtilsDocumentImpl delete file:{} -> {}", documentFile.getName(), result ? "Success" : "Failed");
                return result;
            }
        } catch (Exception e) {
            LOG.error("FileUtilsDocumentImpl delete file:{}, exception:\n", path, e);
        }
        return super.deleteFile(path);
    }

    /**
     * Returns the 16-byte MD5 digest of the size bytes at offset, not the bytes themselves, read
     * through readFileRange. Returns null when the document is missing, is a directory, or the
     * range cannot be read in full. The superclass is called only if MD5 is unavailable.
     */
    @Override
    public byte[] readFileChunk(String path, long offset, long size) {
        Uri uri = Uri.parse(path);
        final DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
        if (documentFile == null || !documentFile.exists() || documentFile.isDirectory()) {
            return null;
        }

        byte[] readFileRange = readFileRange(path, offset, size);
        if (readFileRange == null) {
            return null;
        }

        MessageDigest quick_md5 = null;
        try {
            quick_md5 = MessageDigest.getInstance("MD5");
            quick_md5.update(readFileRange);
            return quick_md5.digest();
        } catch (NoSuchAlgorithmException e) {
            LOG.error("FileUtilsDocumentImpl md5 file:{}, exception:\n", uri, e);
        }
        return super.readFileChunk(path, offset, size);
    }

    /**
     * Streams the whole document through a DigestInputStream in 8192-byte reads and returns its
     * 16-byte MD5. A missing document, a directory, or any error while opening or reading yields
     * null; the superclass is never called.
     */
    @Override
    public byte[] md5(String path) {
        final Uri uri = Uri.parse(path);
        final DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
        if (documentFile == null || !documentFile.exists() || documentFile.isDirectory()) {
            return null;
        }

        MessageDigest md5hash = null;
        try {
            md5hash = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LOG.error("FileUtilsDocumentImpl md5 file:{}, exception:\n", uri, e);
            return null;
        }

        // If openInputStream returns null, the first read throws inside the try, and the catch
        // below returns null.
        try (InputStream fis = contentResolver.openInputStream(uri)) {
            byte[] dataBytes = new byte[8192];
            try (DigestInputStream dis = new DigestInputStream(fis, md5hash)) {
                // Reading through the digest stream updates the digest
                while (dis.read(dataBytes) != -1) {
                }
            }
        } catch (Exception e) {
            LOG.error("FileUtilsDocumentImpl md5 file:{}, exception:\n", uri, e);
            return null;
        }
        return md5hash.digest();
    }

    /**
     * Returns DocumentFile.length(), which is 0 for a missing document or an unknown size. Returns
     * -1 when a step throws, and the superclass value only when fromSingleUri returns null.
     */
    @Override
    public long getFileSize(String path) {
        try {
            final DocumentFile documentFile = DocumentFile.fromSingleUri(context, Uri.parse(path));
            if (documentFile != null) {
                return documentFile.length();
            }
        } catch (Exception e) {
            LOG.error("FileUtilsDocumentImpl getFileSize:{} exception:\n", path, e);
            return -1;
        }
        return super.getFileSize(path);
    }

    @Override
    public byte[] readFileRange(String path, long offset, long size) {
        boolean readSuccess = false;
        byte[] outputByte = null;
        Uri uri = Uri.parse(path);
        try (InputStream ins = contentResolver.openInputStream(uri)) {
            // A short skip, or reaching the end before the whole range is read, counts as failure
            // and yields null. Reads are repeated until the range is filled.
            if (ins.skip(offset) == offset) {
                // size is cast to int, so the range must fit in one array; a size of 0 returns an
                // empty array once the skip succeeds.
                outputByte = new byte[(int) size];
                int total = 0;
                int n;
                while (total < size && (n = ins.read(outputByte, total, (int) size - total)) > 0) {
                    total += n;
                }
                // Example: offset 100 and size 50 on a 120-byte file skips 100 bytes, reads 20,
                // then reaches end of stream; 20 != 50, so the method returns null.
                if (total == size) {
                    readSuccess = true;
                }
            }
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            LOG.error("FileUtilsDocumentImpl readData:{}, exception:\n", uri, e);
        } catch (Exception e) {
            LOG.error("FileUtilsDocumentImpl readData from file:{}, exception:\n", uri, e);
        }
        return readSuccess ? outputByte : null;
    }

    /**
     * Mode "rw" keeps bytes outside the written range instead of truncating. The channel is
     * positioned at offset and data is written in one call, and writing past the current end
     * extends the file. Returns what that single write reports, or 0 when anything throws.
     */
    @Override
    public long writeFileChunk(String path, long offset, byte[] data) {
        long writeSize = 0;
        Uri uri = Uri.parse(path);
        try (FileOutputStream outputStream = (FileOutputStream) contentResolver.openOutputStream(uri, "rw")) {
            FileChannel channel = outputStream.getChannel();
            channel.position(offset);
            writeSize = channel.write(ByteBuffer.wrap(data));
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            LOG.error("FileUtilsDocumentImpl writeData to file:{}, exception:\n", uri, e);
        } catch (Exception e) {
            LOG.error("FileUtilsDocumentImpl writeData to file:{}, exception:\n", uri, e);
        }
        return writeSize;
    }

    /**
     * Truncates the provider's millisecond timestamp to whole seconds; for example, 1500 ms gives
     * 1. Returns 0 when fromSingleUri returns null, and the superclass value only when a step
     * throws.
     */
    @Override
    public long getLastModified(String path) {
        try {
            final DocumentFile documentFile = DocumentFile.fromSingleUri(context, Uri.parse(path));
            if (documentFile != null) {
                return TimeUnit.MILLISECONDS.toSeconds(documentFile.lastModified());
            }
        } catch (Exception e) {
            return super.getLastModified(path);
        }
        return 0;
    }

    @Override
    public boolean setLastModified(String path, long time) {
        return true;
    }

    /**
     * targetPath is used as the new display name, not as a path. Five strategies run in order
     * until one reports success: rename the same-named child of the parent, then the same-named
     * child of the tree root, then call DocumentsContract.renameDocument, then rename the child of
     * a DocumentFile cached under srcPath, and finally call renameTo on the source itself. An
     * empty srcPath or targetPath returns false. A thrown exception skips the remaining strategies
     * and returns the failure already recorded.
     */
    @Override
    public boolean renameFile(String srcPath, String targetPath) throws SecurityException, IllegalArgumentException {
        if (StringUtils.isEmpty(srcPath)) {
            return false;
        }

        if (StringUtils.isEmpty(targetPath)) {
            return false;
        }

        boolean result = false;
        try {
            Uri uri = Uri.parse(srcPath);
            final DocumentFile srcDocumentFile = DocumentFile.fromSingleUri(context, uri);
            if (srcDocumentFile != null) {
                String oldDispname = srcDocumentFile.getName();
                LOG.trace("oldDispname:{}, isExist:{}", oldDispname, srcDocumentFile.exists());
                DocumentFile parentFile = srcDocumentFile.getParentFile();
                LOG.trace("getParentFile, parent:{}", parentFile);
                DocumentFile targetFile;
                if (parentFile != null) {
                    targetFile = parentFile.findFile(oldDispname);
                    LOG.trace("find from parent, target:{}", targetFile);
                    if (targetFile != null) {
                        result = targetFile.renameTo(targetPath);
                        LOG.trace("find from parent, and rename {}", result ? "Success" : "Failed");
                    }
                }

                // Needs a tree Uri: getTreeDocumentId throws for any other Uri, which jumps to the
                // catch and skips strategies three to five.
                if (!result) {
                    Uri directory = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
                    final DocumentFile pickedDir = DocumentFile.fromTreeUri(context, directory);
                    if (pickedDir != null) {
                        targetFile = pickedDir.findFile(oldDispname);
                        if (targetFile != null) {
                            result = targetFile.renameTo(targetPath);
                            LOG.trace("find from treeUri, and rename {}", result ? "Success" : "Failed");
                        }
                    }
                }

                // Asks the provider directly; any non-null returned Uri counts as success, even
                // when the renamed document gets a different Uri.
                if (!result) {
                    Uri tempUri = DocumentsContract.renameDocument(context.getContentResolver(), uri, targetPath);
                    result = tempUri != null;
                    LOG.trace("DocumentsContract rename {}", result ? "Success" : "Failed");
                }


                // Hits only if a caller registered a directory under the same string as srcPath
                // through cacheDocumentFile.
                if (!result && documentFileCache.get(srcPath) != null) {
                    targetFile = documentFileCache.get(srcPath).findFile(oldDispname);
                    LOG.trace("find from currentDir, target:{}", targetFile);
                    if (targetFile != null) {
                        result = targetFile.renameTo(targetPath);
                        LOG.trace("find from currentDir, and rename {}", result ? "Success" : "Failed");
                    }
                }

                if (!result) {
                    result = srcDocumentFile.renameTo(targetPath);
                    LOG.trace("find from currentDir, and rename {}", result ? "Success" : "Failed");
                }
                LOG.debug("FileUtilsDocumentImpl rename file:[{}] to [{}] -> {}", oldDispname, targetPath, result ? "Success" : "Failed");
            }
        } catch (Exception e) {
            LOG.error("FileUtilsDocumentImpl rename file:{} exception:\n", srcPath, e);
        }
        return result;
    }

    /**
     * The superclass is consulted only when fromSingleUri returns null or throws; otherwise the
     * DocumentFile's answer is returned directly.
     */
    @Override
    public boolean isHidden(String path) {
        try {
            DocumentFile documentFile = DocumentFile.fromSingleUri(context, Uri.parse(path));
            if (documentFile != null) {
                return documentFile.exists();
            }
        } catch (Exception e) {
            LOG.error("FileUtilsDocumentImpl isExist:{} exception:\n", path, e);
        }
        return super.isHidden(path);
    }

    /**
     * The superclass is consulted only when fromSingleUri returns null or throws; otherwise the
     * DocumentFile's answer is returned directly.
     */
    @Override
    public boolean isReadable(String path) {
        try {
            final DocumentFile documentFile = DocumentFile.fromSingleUri(context, Uri.parse(path));
            if (documentFile != null) {
                return documentFile.isDirectory();
            }
        } catch (Exception e) {
            LOG.error("FileUtilsDocumentImpl isDirectory:{} exception:\n", path, e);
        }
        return super.isReadable(path);
    }
}
