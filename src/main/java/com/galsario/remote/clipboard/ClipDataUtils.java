/*
 * Converts clipboard content between the app's ClipContent and arrays of SessionClipData records,
 * and manages the single file kept in a clipboard folder. toClipData splits each item into text,
 * HTML and image records and appends a MIME description record at the end. toClipContent folds
 * such an array back into one item, where the last value of each kind wins and image or file
 * records become a share URI for the first file in the clipboard directory. createClipFile
 * replaces that file and returns a raw descriptor, using negative SessionClipData constants for
 * failure. parseCfHtml cuts the HTML fragment out of CF_HTML text by its byte offsets.
 */
package com.galsario.remote.clipboard;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;

import com.galsario.utils.clipboard.ClipContent;
import com.galsario.utils.clipboard.ClipboardProvider;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClipDataUtils {
    private static final Logger logger = LoggerFactory.getLogger("ST-Clip");
    public static final String CLIP_FILE_DIR = "clip_file";

    /**
     * 删除旧的剪切文件夹中的旧文件，并在剪切文件夹中创建新文件
     * @param folder 剪切文件夹
     * @param suffix 文件后缀
     * @return 新创建剪切文件描述符
     */
    public static int createClipFile(File folder,String suffix) {
        // The caller owns the returned descriptor and must close it. The result is
        // CLIP_DESCRIPTOR_NO_FD when folder is null or not a directory, and CLIP_DESCRIPTOR_CANCEL
        // when creating or opening the file throws.
        int outputFd;
        if(folder != null && folder.isDirectory()) {
            File[] files = folder.listFiles();
            // Only the first listed entry is deleted, and listFiles gives no order, so a folder
            // holding several files keeps all of them but one.
            if (files != null && files.length >= 1) {
                boolean deleted = files[0].delete();
                logger.debug("delete old clipboard file result:{}", deleted);
            }

            // The name is the current time in milliseconds plus suffix, such as 123.png when the
            // clock reads 123 and suffix is ".png". If that name already exists, createNewFile
            // returns false instead of failing, and the file is opened anyway.
            File outputFile = new File(folder, System.currentTimeMillis()+suffix);
            try {
                boolean newFileCreated = outputFile.createNewFile();
                logger.debug("create new clipboard file result:{}", newFileCreated);
                ParcelFileDescriptor newPfd = ParcelFileDescriptor.open(outputFile, ParcelFileDescriptor.MODE_READ_WRITE);
                // detachFd takes the raw descriptor out of the wrapper, so closing or collecting
                // newPfd no longer closes it.
                outputFd = newPfd.detachFd();
            } catch (IOException e) {
                outputFd = SessionClipData.CLIP_DESCRIPTOR_CANCEL;
                logger.error("create new clipboard file failed!", e);
            }
        }else {
            outputFd = SessionClipData.CLIP_DESCRIPTOR_NO_FD;
        }

        return outputFd;
    }

    /**
     * 解析CF_HTML剪切数据
     */
    public static String parseCfHtml(String src){
        // html starts as the whole input. Missing keys, negative offsets, and any parse or range
        // error therefore all return src unchanged.
        String html = src;
        int posStart;
        int posEnd;
        String startKey = "StartHTML:";
        String endKey = "EndHTML:";
        int keyStartLen = startKey.length();
        int keyEndLen = endKey.length();

        posStart = src.indexOf(startKey);
        posEnd = src.indexOf(endKey);
        if(posStart < 0 || posEnd < 0)
            return html;

        int start = -1;
        int end = -1;

        try{
            int startKeyEndPos = posStart + keyStartLen;
            // The offset is the first whitespace-separated token after the key, so
            // "StartHTML:0000000105" gives 105. A non-numeric token throws NumberFormatException,
            // which the catch below handles.
            String[] startArr = src.substring(startKeyEndPos).trim().split("\\s+");
            start = Integer.parseInt(startArr[0]);

            int endKeyEndPos = posEnd + keyEndLen;
            String[] endArr = src.substring(endKeyEndPos).trim().split("\\s+");
            end = Integer.parseInt(endArr[0]);

            if (start < 0 || end < 0) {
                return html;
            }
            logger.trace("start:{}, end:{}",start, end);
            // CF_HTML offsets count bytes, so the slice comes from the UTF-8 bytes and not from
            // String indexes. With start 105 and end 200, bytes 105 to 199 (95 bytes) are decoded.
            // An end past the array, or an end below start, throws and src is kept.
            byte[] byteContent = src.getBytes("UTF-8");
            logger.trace("string len:{}-{}", src.length(), byteContent.length);
            html = new String(byteContent, start, end - start, Charset.forName("UTF-8"));
        } catch (Exception e){
            logger.warn("parse CF_html error!", e);
        }
        return html;
    }

    /**
     * Returns null when folder is null, not a directory, unreadable or empty. Otherwise it returns
     * whatever entry listFiles lists first, which may be a subdirectory.
     */
    public static File findFirstFile(File folder){
        File file = null;
        if(folder != null && folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null && files.length >= 1) {
                file = files[0];
            }
        }
        return file;
    }

    /**
     * Returns null for a null or empty array, or when no text, HTML or URI is found. A MIME
     * description alone does not produce content.
     */
    public static ClipContent toClipContent(@Nullable SessionClipData[] dataArr, @Nullable Context context, boolean parseCfHtml) {
        if(dataArr==null || dataArr.length==0)
            return null;
        String txt = null;
        String html = null;
        Uri uri = null;
        MimeDescription desc = null;

        // Each matching record overwrites the earlier value of its kind, so with two text records
        // the later one wins. All values go into a single ClipItem.
        for (SessionClipData data : dataArr) {
            switch (data.getFormat()) {
                case ClipConstants.FORMAT_TEXT:
                    txt = data.getText();
                    break;
                case ClipConstants.FORMAT_HTML:
                    html = data.getHtml();
                    if(parseCfHtml){
                        html = parseCfHtml(html);
                    }
                    break;
                case ClipConstants.FORMAT_MIME_DESCRIPTION:
                    desc = data.getMimeDescription();
                    break;
                case ClipConstants.FORMAT_IMAGE:
                    // A positive fd only signals that content arrived. The URI points at the first
                    // file in ClipboardProvider's directory, not at the descriptor, and no URI is
                    // made without a context.
                    if (data.getFd() > 0 && context != null) {
                        File sourceFile = findFirstFile(ClipboardProvider.getClipboardDir());
                        if(sourceFile != null){
                            uri = ClipboardProvider.getShareUri(context, sourceFile);
                        }
                    }
                    break;
                // Handled the same way as FORMAT_IMAGE, with the same lookup of the first
                // clipboard file.
                case ClipConstants.FORMAT_FILE:
                    if (data.getFd() > 0 && context != null) {
                        File sourceFile = findFirstFile(ClipboardProvider.getClipboardDir());
                        if(sourceFile != null){
                            uri = ClipboardProvider.getShareUri(context, sourceFile);
                        }
                    }
                    break;
                default:
            }
        }

        if(txt==null && html==null && uri==null){
            logger.warn("Invalid ClipContent.Item");
            return null;
        }
        // The label falls back to an empty string when there is no description or the description
        // has no label.
        String label = "";
        if(desc!=null && desc.getLabel()!= null){
            label = desc.getLabel();
        }
        ClipContent.ClipContentBuilder builder = new ClipContent.ClipContentBuilder(label);
        builder.addItem(ClipContent.ClipItem.ofAll(txt, html, uri, null));
        if(desc!=null && desc.getMimeTypes()!= null){
            for(String mimeItem : desc.getMimeTypes()){
                builder.addMimeType(mimeItem);
            }
        }
        return builder.build();
    }

    /**
     * Sums getSize into a long, so many int sizes cannot overflow the total. A null or empty array
     * gives 0, and a null element throws.
     */
    public static long totalSize(SessionClipData[] samples) {
        long totalSize = 0;
        if (samples != null && samples.length != 0) {
            for (SessionClipData data : samples) {
                totalSize += data.getSize();
            }
        }
        return totalSize;
    }

    /**
     * Returns null for null content or content with no items. Otherwise it returns an array that
     * can be empty, for example when no item has text, HTML or an image URI and there is no label
     * or MIME type.
     */
    public static SessionClipData[] toClipData (@Nullable ClipContent sample,Context context) {
        if (sample == null || sample.items.isEmpty())
            return null;

        List<SessionClipData> dataList = new ArrayList<>();
        for (int i = 0; i < sample.items.size(); i++) {
            ClipContent.ClipItem item = sample.items.get(i);
            if (item.text != null) {
                dataList.add(SessionClipData.newTextClip(item.text));
            }
            if (item.html != null) {
                dataList.add(SessionClipData.newHtmlClip(item.html));
            }
            // Only URIs whose resolver type starts with "image" are sent, and any other URI is
            // skipped. A failure to resolve or open one is logged, and the loop continues with the
            // next item.
            if (item.uri != null &&  context != null) {
                String mime;
                try {
                    mime = context.getContentResolver().getType(item.uri);
                    logger.debug("uri type:{}", mime);
                    if(mime != null && mime.startsWith("image")){
                        // newImageClip reads this descriptor, re-encodes the image as PNG, and
                        // closes it.
                        ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(item.uri, "r");
                        dataList.add(SessionClipData.newImageClip(mime, fd));
                    }
                } catch (Exception e) {
                    logger.error("read uri error!", e);
                }
            }
        }
        // 处理mime
        SessionClipData mimeDescription =
                SessionClipData.newMimeDescription(sample.label, sample.mimeTypes);
        // The description record always comes after all item records. It is left out when the
        // content has neither a label nor MIME types, or when serialization gives empty text.
        if (mimeDescription != null) {
            dataList.add(mimeDescription);
        }

        return dataList.toArray(new SessionClipData[0]);
    }
}
