/*
 * Builds an email Intent from a recipient, subject, text and attachment files, then starts an
 * activity to send it, with fallbacks. Builder gathers fields and files grouped by FileProvider
 * authority; build() puts the text extras into a template Intent, turns each existing file into a
 * content URI and hands template, URIs, address and chooser title to a new sender. send() copies
 * the template for each attempt: ACTION_SEND_MULTIPLE when there are two or more URIs, then
 * ACTION_SEND with one URI, then ACTION_SENDTO with a mailto URI, throwing only when the last
 * attempt fails.
 */
package com.galsario.utils.mail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailIntentSender {
    private static final Logger logger = LoggerFactory.getLogger("ST-Utils");

    /**
     * Setters return this for chaining; nothing is checked until build().
     */
    static public class Builder {
        private final Context context;
        private String chooserTitle;
        private String address;
        private String subject;
        private String content;

        /**
         * Files keyed by the FileProvider authority that must serve them; HashMap iteration means
         * URIs from different authorities come out in no set order.
         */
        private final HashMap<String, List<File>> attachmentsByAuthority = new HashMap<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A file already in this authority's group, by File.equals, is skipped, but the same file
         * under another authority is added again. A null file is stored and later dropped by
         * build().
         */
        public Builder addAttachment(File attach, String authority) {
            List<File> authorityGroup = attachmentsByAuthority.get(authority);
            if (authorityGroup == null) {
                authorityGroup = new ArrayList<>();
                attachmentsByAuthority.put(authority, authorityGroup);
            }

            if (!authorityGroup.contains(attach)) {
                authorityGroup.add(attach);
            }
            return this;
        }

        public EmailIntentSender build() {
            Intent emailIntent = new Intent();

            // Sets the recipient
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});

            // Sets the subject (or title).
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            // Sets the text content
            emailIntent.putExtra(Intent.EXTRA_TEXT, content);

            // Keeps the started activity out of the back stack once the user leaves it.
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            // Collect the existing attachment files as content URIs.
            ArrayList<Uri> attachments = null;
            if (attachmentsByAuthority.size() > 0) {
                attachments = new ArrayList<>();

                for (Map.Entry<String, List<File>> authorityGroup : attachmentsByAuthority.entrySet()) {
                    List<File> attachmentGroup = authorityGroup.getValue();

                    for (File attachment : attachmentGroup) {
                        // Missing files, directories and null entries are dropped silently;
                        // getUriForFile throws when the authority or path is not configured for
                        // the FileProvider, and that exception leaves build().
                        if (attachment != null && attachment.exists() && attachment.isFile()) {
                            Uri uri = FileProvider.getUriForFile(context, authorityGroup.getKey(), attachment);
                            attachments.add(uri);
                        }
                    }
                }
            }
            // Having no usable attachment only logs; the sender is still built, with attachments
            // null when no files were added, or empty when none existed.
            if (attachments == null || attachments.size() == 0) {
                logger.warn("attachment not existed");
            }

            // The address travels separately because send() needs it for the mailto fallback;
            // subject and text live only in the template Intent.
            return new EmailIntentSender(context)
                    .setIntent(emailIntent)
                    .setChooserTitle(chooserTitle)
                    .setAddress(address)
                    .setAttachments(attachments);
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        /**
         * Replaces every earlier attachment, across all authorities, with this single file.
         */
        public Builder setAttachment(File attach, String authority) {
            attachmentsByAuthority.clear();
            List<File> attachmentGroup = new ArrayList<>();
            attachmentGroup.add(attach);
            attachmentsByAuthority.put(authority, attachmentGroup);
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder setChooserTitle(String title) {
            this.chooserTitle = title;
            return this;
        }
    }

    private final Context context;
    private String chooserTitle;
    private String address;
    /**
     * Template for every send attempt; send() only copies it, so repeated sends start from the
     * same extras.
     */
    private Intent intent;
    private ArrayList<Uri> attachments;

    public EmailIntentSender setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public EmailIntentSender setAttachments(ArrayList<Uri> attachments) {
        this.attachments = attachments;
        return this;
    }

    private EmailIntentSender(Context context) {
        this.context = context;
    }

    public EmailIntentSender setAddress(String address) {
        this.address = address;
        return this;
    }

    public EmailIntentSender setChooserTitle(String chooserTitle) {
        this.chooserTitle = chooserTitle;
        return this;
    }

    /**
     * Throws when no intent was set or when every fallback has failed.
     */
    public void send() throws RuntimeException {
        if (intent == null) {
            throw new RuntimeException("No intent");
        }

        Intent sendIntent = new Intent(intent);
        // Several attachments are tried together first, but only if some activity resolves
        // ACTION_SEND_MULTIPLE; a failure to start is logged and the single-attachment path
        // follows.
        if (attachments != null && attachments.size() > 1) {
            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.setType("application/octet-stream");
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            List<ResolveInfo> resInfoList =
                    context.getPackageManager().queryIntentActivities(sendIntent, 0);
            if (resInfoList.size() > 0) {
                try {
                    // The chooser wraps the intent only when a title is set.
                    if (!TextUtils.isEmpty(chooserTitle)) {
                        sendIntent = Intent.createChooser(sendIntent, chooserTitle);
                    }
                    context.startActivity(sendIntent);
                    return;
                } catch (Exception ex) {
                    logger.warn("Failed to send email by ACTION_SEND_MULTIPLE <{}>", ex.toString());
                }
            }
        }

        // The single send attaches only the last URI: with three attachments and no multi-send
        // handler, only the third is sent.
        try {
            sendIntent = new Intent(intent);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("application/octet-stream");
            if (attachments != null && attachments.size() > 0) {
                sendIntent.putExtra(Intent.EXTRA_STREAM, attachments.get(attachments.size() - 1));
            }
            List<ResolveInfo> resInfoList =
                    context.getPackageManager().queryIntentActivities(sendIntent, 0);
            // Here the chooser needs both a title and more than one handler, unlike the
            // multi-attachment path.
            if (resInfoList.size() > 1 && !TextUtils.isEmpty(chooserTitle)) {
                sendIntent = Intent.createChooser(sendIntent, chooserTitle);
            }
            context.startActivity(sendIntent);
        } catch (Exception ex) {
            logger.warn("Failed to send email by ACTION_SEND <{}>", ex.toString());
            // The last attempt sets no attachment and no MIME type and opens a mailto URI for the
            // stored address; its failure is wrapped and rethrown.
            try {
                sendIntent = new Intent(intent);
                sendIntent.setAction(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("mailto:" + address));
                context.startActivity(sendIntent);
            } catch (Exception ex1) {
                logger.warn("Failed to send email by ACTION_SENDTO <{}>", ex1.toString());
                throw new RuntimeException("Failed to send email", ex1);
            }
        }
    }
}
