/*
 * Wraps Android clipboard, share and view-intent calls, so a null context or text makes a call do
 * nothing or return null. Text for the clipboard or for sharing is first cut by truncate to at
 * most MAX_CLIPBOARD_LENGTH characters, keeping its head. shareTextWithTitle launches through
 * startChooser, and openUrl falls back to it when no app handles the URL. startChooser starts the
 * chooser as a new task and logs failures instead of throwing them.
 */
package com.galsario.remote.utils;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.annotation.Nullable;

public class ShareUtils {
    private static final Logger logger = LoggerFactory.getLogger("ST-ShareUtils");
    /**
     * That is 102,400 characters, applied to clipboard copies and to shared text alike.
     */
    public static final int MAX_CLIPBOARD_LENGTH = 100 * 1024;

    public static void copyText(Context context, String text){
        copyTextWithLabel(context, null, text);
    }

    public static void copyTextWithLabel(Context context, @Nullable String label, String text){
        if(context==null || text == null)return ;
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard!=null) {
            // Keeps the head; anything past the limit is dropped with no marker, since attachTag
            // is false.
            final ClipData clip = ClipData.newPlainText(label, truncate(text, MAX_CLIPBOARD_LENGTH, true, false, false));
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Get the text of the first clipboard item, coerced to text if requested.
     */
    @Nullable
    public static CharSequence getClipboardText(Context context, boolean isCoerce) {
        if (context == null) {
            return null;
        }
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return null;
        }
        final ClipData clip = clipboard.getPrimaryClip();
        if (clip == null) {
            return null;
        }
        final ClipData.Item firstItem = clip.getItemAt(0);
        if (firstItem == null) {
            return null;
        }
        // Coercion lets items holding a URI or an intent yield text; without it, getText can be
        // null for such items.
        return isCoerce ? firstItem.coerceToText(context) : firstItem.getText();
    }

    @Nullable
    public static String getClipboardString(Context context, boolean isCoerce) {
        final CharSequence text = getClipboardText(context, isCoerce);
        if (text == null) return null;
        final String stringText = text.toString();
        // Empty text is reported as null, so callers need only one check.
        return stringText.isEmpty() ? null : stringText;
    }

    /**
     * Cut text to maxLength characters, keeping its head or its tail (optionally starting at a new line).
     * With attachTag, room is kept for a "(truncated) " prefix.
     */
    private static String truncate(String text, int maxLength, boolean head, boolean lineHead, boolean attachTag) {
        if (text == null) return null;
        // 12 is the length of the "(truncated) " prefix, so with attachTag the cut text plus the
        // prefix still fits maxLength.
        final int tagSize = attachTag ? 12 : 0;
        maxLength -= tagSize;
        // Text shorter than the limit is returned unchanged, as is any text when attachTag leaves
        // a negative limit.
        if (maxLength < 0 || text.length() < maxLength) return text;

        String result;
        if (head) {
            result = text.substring(0, maxLength);
        }
        else {
            // Tail mode keeps the last maxLength characters; lineHead then moves the start past
            // the next newline. For example, "ab\ncd\nef" with maxLength 6 starts at index 2, the
            // newline there moves it to 3, and "cd\nef" is kept.
            int index = text.length() - maxLength;
            if (lineHead) {
                int lineIndex = text.indexOf('\n', index);
                // A newline in the last position is ignored, so it can never empty the result.
                if (lineIndex != -1 && lineIndex != text.length() - 1) {
                    index = lineIndex + 1;
                }
            }
            result = text.substring(index);
        }
        if (attachTag) {
            result = "(truncated) " + result;
        }
        return result;
    }

    public static void startChooser(Context context, Intent intent, String title){
        if(context==null)return ;
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        chooser.putExtra(Intent.EXTRA_TITLE, title);
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        }catch (Exception e){
            logger.error("Failed to open system chooser", e);
        }
    }

    public static void openUrl(Context context, String url) {
        if (context == null || url == null || url.isEmpty()) return;
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // If no app can view the URI, the same intent goes through the system chooser with no
        // title; other failures are only logged.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            //show dialog to help user choose an app to open it
            startChooser(context, intent, null);
        } catch (Exception e){
            logger.error("Failed to open url: {}", url, e);
        }
    }

    public static void shareText(Context context, String subject, String text) {
        shareTextWithTitle(context, subject, text, null);
    }
    public static void shareTextWithTitle(Context context, String subject, String text, @Nullable String title){
        if(context==null || text== null)return;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT,subject);
        share.putExtra(Intent.EXTRA_TEXT, truncate(text, MAX_CLIPBOARD_LENGTH, true, false, false));
        // An empty string is passed instead of title whenever StringUtils.isEmpty accepts it.
        startChooser(context, share, StringUtils.isEmpty(title)?"":title);
    }

}
