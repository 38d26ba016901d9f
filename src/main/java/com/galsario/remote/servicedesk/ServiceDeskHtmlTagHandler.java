/*
 * Styles HTML text for the service desk log list by turning custom tags into Android spans while
 * Html.fromHtml parses it. Html.fromHtml calls handleTag only for tags it does not handle itself.
 * Each opening tag records the current output length, and each closing tag applies spans from that
 * recorded start to the current end. Some tags also put a newline before their range, and only the
 * first custom tag to close checks whether the output contains ServiceLogsAdapter.logTag and
 * strips it. A c1 tag swaps its content for a link whose CommentClickableSpan reports the position
 * to the comment listener.
 */
package com.galsario.remote.servicedesk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.galsario.remote.AppResources;
import com.galsario.remote.adapters.RecyclerViewAdapters.ServiceLogsAdapter;
import com.galsario.remote.utils.ViewUtil;

import androidx.annotation.NonNull;

import org.xml.sax.XMLReader;

import resources.AppResourceIds;

/**
 * Html.TagHandler for the custom tags s1, s2, s3, Galsario, d1 and c1. It keeps state between
 * calls, so one instance serves one parse, and position and listeners must be set before
 * Html.fromHtml runs.
 */
public class ServiceDeskHtmlTagHandler implements Html.TagHandler {
    /**
     * The first custom tag to close sets this to true whether or not it stripped anything, so no
     * later tag checks for ServiceLogsAdapter.logTag. setReplaced can preset or reset it.
     */
    private boolean replaced;
    /**
     * Output length at the most recent opening tag. One field serves all tags, so an inner opening
     * tag overwrites the start of an enclosing one.
     */
    private int spanStart = 0;
    private int spanEnd = 0;
    /**
     * Copied into each CommentClickableSpan when a c1 tag closes, so it has to be set before
     * parsing.
     */
    private int position;
    private Context context;
    /**
     * Captured by each CommentClickableSpan at creation and called directly by its onClick, so it
     * must be set before parsing whenever the text may contain c1.
     */
    private CommentClickListener commentClickListener;
    /**
     * Receives each closing tag's name and raw range before any span is set or any text is
     * changed.
     */
    private TagSpanListener tagTestListener;

    public ServiceDeskHtmlTagHandler(Context context) {
        this.context = context;
    }

    public interface CommentClickListener {
        void onCommentClick(int position);
    }

    public interface TagSpanListener {
        void onTagSpan(String tagName, int start, int end);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening) {
            // opening tag
            recordSpanStart(output);

        } else {
            // closing tag
            applyTagSpans(tag, output);
        }
    }

    public void setCommentClickListener(CommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    public void setReplaced(boolean replaced) {
        this.replaced = replaced;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTagTestListener(TagSpanListener tagForTest) {
        this.tagTestListener = tagForTest;
    }

    /**
     * Tag names match case-insensitively, and a tag that matches none of the names gets no spans.
     * Example: an opening s1 recorded at length 3, followed by the content xy, closes at length 5,
     * so its spans cover 3 to 5.
     */
    public void applyTagSpans(String tag, Editable output) {
        spanEnd = output.length();
        if (tagTestListener != null) {
            tagTestListener.onTagSpan(tag, spanStart, spanEnd);
        }
        if (tag.equalsIgnoreCase("s1")) {
            // Custom span 1
            output.setSpan(new ForegroundColorSpan(context.getResources().getColor(AppResources.ColorIds.tag_text)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Here the size flag marks 14 as dip, while the other tags convert dp to pixels
            // themselves with dpToPxRounded.
            output.setSpan(new AbsoluteSizeSpan(14, true), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            output.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Strip the leading log tag only once
            if (!replaced && output.toString().contains(ServiceLogsAdapter.logTag)) {
                output.replace(0, ServiceLogsAdapter.logTag.length(), "");
            }
            replaced = true;
        }
        if (tag.equalsIgnoreCase("s2")) {
            // Custom span 2
            // Set Custom background color
            output.setSpan(new ForegroundColorSpan(context.getResources().getColor(AppResources.ColorIds.tag_text)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            output.setSpan(new AbsoluteSizeSpan(ViewUtil.dpToPxRounded(context, 14)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            output.setSpan(new RoundedBackgroundSpan(context.getResources().getColor(AppResources.ColorIds.tag_s2_background), ViewUtil.dpToPxRounded(context, 5)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Inserted after the spans so that, with SPAN_EXCLUSIVE_EXCLUSIVE, the newline lands
            // just before the styled range instead of inside it.
            output.insert(spanStart, "\n");
            if (!replaced && output.toString().contains(ServiceLogsAdapter.logTag)) {
                output.replace(0, ServiceLogsAdapter.logTag.length(), "");
            }
            replaced = true;
        }

        // Same steps as s2 except for the s3 background color.
        if (tag.equalsIgnoreCase("s3")) {
            // Custom span 3
            // Set Custom background color
            output.setSpan(new ForegroundColorSpan(context.getResources().getColor(AppResources.ColorIds.tag_text)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            output.setSpan(new AbsoluteSizeSpan(ViewUtil.dpToPxRounded(context, 14)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            output.setSpan(new RoundedBackgroundSpan(context.getResources().getColor(AppResources.ColorIds.tag_s3_background), ViewUtil.dpToPxRounded(context, 5)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            output.insert(spanStart, "\n");
            if (!replaced && output.toString().contains(ServiceLogsAdapter.logTag)) {
                output.replace(0, ServiceLogsAdapter.logTag.length(), "");
            }
            replaced = true;
        }
        // Colored 12dp text on its own line, with no background and no bold.
        if (tag.equalsIgnoreCase("Galsario")) {
            // Custom span Galsario
            output.setSpan(new ForegroundColorSpan(context.getResources().getColor(AppResources.ColorIds.brand_tag_text)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            output.setSpan(new AbsoluteSizeSpan(ViewUtil.dpToPxRounded(context, 12)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            output.insert(spanStart, "\n");
            if (!replaced && output.toString().contains(ServiceLogsAdapter.logTag)) {
                output.replace(0, ServiceLogsAdapter.logTag.length(), "");
            }
            replaced = true;
        }
        // Styled in place with no newline before it, as with s1.
        if (tag.equalsIgnoreCase("d1")) {
            output.setSpan(new ForegroundColorSpan(context.getResources().getColor(AppResourceIds.Colors.detail_text)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            output.setSpan(new AbsoluteSizeSpan(ViewUtil.dpToPxRounded(context, 14)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!replaced && output.toString().contains(ServiceLogsAdapter.logTag)) {
                output.replace(0, ServiceLogsAdapter.logTag.length(), "");
            }
            replaced = true;
        }

        // Example: a spanStart of 10 and a 7-character link string give a clickable span over 10
        // to 17, and the newline inserted next pushes it to 11 to 18.
        if (tag.equalsIgnoreCase("c1")) {
            // Replace the tag content with a clickable comment link
            String data = context.getString(AppResources.StringIds.comment_link);
            // Deleting the content first leaves the link string as the only text in the range,
            // whatever the tag enclosed.
            output.replace(spanStart, spanEnd, "");
            output.insert(spanStart, data);
            output.setSpan(new CommentClickableSpan(position, commentClickListener), spanStart, spanStart + data.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            output.insert(spanStart, "\n");
            if (!replaced && output.toString().contains(ServiceLogsAdapter.logTag)) {
                output.replace(0, ServiceLogsAdapter.logTag.length(), "");
            }
            replaced = true;
        }
    }

    /**
     * Runs for every opening tag, including tags that match no custom name.
     */
    public void recordSpanStart(Editable output) {
        spanStart = output.length();
    }

    // Custom RoundedBackgroundSpan
    public static class RoundedBackgroundSpan extends ReplacementSpan {
        private int backgroundColor;
        private int cornerRadius;
        private int width;

        public RoundedBackgroundSpan(int backgroundColor, int cornerRadius) {
            this.backgroundColor = backgroundColor;
            this.cornerRadius = cornerRadius;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Text width plus cornerRadius of padding on each side; 40 px of text with a radius of
            // 5 gives a span 50 px wide.
            width = (int) (paint.measureText(text, start, end) + 2 * cornerRadius);
            return width;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            int originalColor = paint.getColor();
            paint.setColor(backgroundColor);
            paint.setAntiAlias(true);
            // Runs from ascent above the baseline to descent below it, so the box follows the font
            // rather than the line's top and bottom.
            RectF rect = new RectF(x, y + paint.ascent(), x + width, y + paint.descent());
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            // Covers everything except a cornerRadius strip along the right and bottom, which
            // squares off the top-left corner while the other three corners stay rounded.
            canvas.drawRect(rect.left, rect.top, rect.right - cornerRadius, rect.bottom - cornerRadius, paint);
            // Restores the paint color so the text is drawn in its own color rather than the
            // background's; the text is shifted right by the padding.
            paint.setColor(originalColor);
            canvas.drawText(text, start, end, x + cornerRadius, y, paint);
        }
    }

    /**
     * Keeps the position and listener it was given at creation, so later changes to the handler do
     * not affect spans already made.
     */
    public static class CommentClickableSpan extends ClickableSpan {
        private CommentClickListener clickListener;
        private int position;

        public CommentClickableSpan(int position, CommentClickListener clickListener) {
            this.position = position;
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(@NonNull View widget) {
            clickListener.onCommentClick(position);
        }
    }
}
