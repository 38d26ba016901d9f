/*
 * Lists support session log entries in a HeaderFooterAdapter, where getDataCount gives the number
 * of log rows. Each bind styles a title, a source or message badge, an optional underlined link, a
 * local time and HTML content built from the log's attributes. updateLogs merges batches into the
 * list, setLogs swaps it whole and removeLog drops one entry, and each of them redraws everything.
 * Link taps report the adapter position to the OnLogClickListener.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;
import com.galsario.remote.HeaderFooterAdapter;
import com.galsario.remote.servicedesk.SupportSessionLog;
import com.galsario.remote.utils.DateTimeUtils;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceLogsAdapter extends HeaderFooterAdapter<ServiceLogsAdapter.LogViewHolder> {
  private static final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");

  public static String logTag = "Acme_SSLogsAdapter";

  private Context context;
  private List<SupportSessionLog> logs;
  private OnLogClickListener clickListener;

  public ServiceLogsAdapter(Context context, OnLogClickListener clickListener) {
    this.context = context;
    this.clickListener = clickListener;
  }


  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder ooh, int position) {
    LogViewHolder holder = (LogViewHolder) ooh;
    // LinkMovementMethod makes links inside the text clickable, which the anchor built for tagText
    // below relies on.
    holder.linkText.setMovementMethod(LinkMovementMethod.getInstance());
    holder.tagText.setMovementMethod(LinkMovementMethod.getInstance());
    SupportSessionLog log = getLog(position);
    // Title and detail are joined with no separator, and only the first title-length characters
    // get colour and bold. Example: title Error and detail ' at start' give 'Error at start' with
    // its first 5 characters styled.
    StringBuilder title = new StringBuilder();
    if(!StringUtils.isEmpty(log.title)) {
      title.append(log.title);
    }
    if(!StringUtils.isEmpty(log.detail)) {
      title.append(log.detail);
    }
    if(!StringUtils.isEmpty(title)) {
      holder.titleText.setVisibility(View.VISIBLE);
      // The SPANNABLE buffer type lets getText be cast to Spannable so spans can be added in
      // place.
      holder.titleText.setText(title, TextView.BufferType.SPANNABLE);
      Spannable spannable = (Spannable) holder.titleText.getText();
      if(!StringUtils.isEmpty(log.title)) {
        spannable.setSpan(new ForegroundColorSpan(context.getResources().
            getColor(AppResources.ColorIds.log_title_text)), 0, log.title.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, log.title.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

    } else {
      holder.titleText.setVisibility(View.GONE);
    }

    // Hidden first because holders are recycled; otherwise a previous log's badge would stay
    // visible.
    holder.statusText.setVisibility(View.GONE);
    if(!StringUtils.isEmpty(log.source)) {
      holder.statusText.setVisibility(View.VISIBLE);
      holder.statusText.setText(log.source);
      holder.statusText.setTextColor(context.getResources().
          getColor(AppResources.ColorIds.log_title_text));
      holder.statusText.setBackgroundResource(AppResources.DrawableIds.bg_log_source);
    }

    // When both source and message are present the message wins: its text, colour and background
    // overwrite the source badge.
    if(!StringUtils.isEmpty(log.message)) {
      holder.statusText.setVisibility(View.VISIBLE);
      holder.statusText.setText(log.message);
      holder.statusText.setTextColor(context.getResources().
          getColor(AppResources.ColorIds.log_accent_text));
      holder.statusText.setBackgroundResource(AppResources.DrawableIds.bg_log_message);
    }

    holder.linkText.setVisibility(View.GONE);
    if(!StringUtils.isEmpty(log.category)) {
      holder.linkText.setVisibility(View.VISIBLE);
      // The text already in linkText is reused, not the category; it is set again as spannable so
      // the underline and colour can cover its full length.
      holder.linkText.setText(holder.linkText.getText(), TextView.BufferType.SPANNABLE);
      Spannable spannable = (Spannable)holder.linkText.getText();
      spannable.setSpan(new UnderlineSpan(), 0, holder.linkText.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannable.setSpan(new ForegroundColorSpan(context.getResources().
          getColor(AppResources.ColorIds.log_accent_text)), 0, holder.linkText.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      holder.linkText.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
          // Reads the position at tap time, which is RecyclerView.NO_POSITION if the holder has
          // been unbound since.
          int position = ooh.getBindingAdapterPosition();
          clickListener.onItemClick(position);
        }
      });
    }

    holder.timeText.setText(DateTimeUtils.utcToLocalString(log.time));

    holder.tagText.setVisibility(View.GONE);
    if(!StringUtils.isEmpty(log.content)) {
      holder.tagText.setVisibility(View.VISIBLE);
      // Each attribute becomes an HTML-encoded key and quoted value on an anchor wrapping the
      // content, while the content goes in as it is, so any markup in it is rendered. Example:
      // attribute href with value x and content Open build an anchor with href x around Open.
      StringBuilder text = new StringBuilder();
      if(log.attributes != null) {
        text.append("<a ");
        for (String key : log.attributes.keySet()) {
          text.append(TextUtils.htmlEncode(key));
          text.append("=\"");
          text.append(TextUtils.htmlEncode(String.valueOf(log.attributes.get(key))));
          text.append("\" ");
        }

        text.append(">");
        text.append(log.content);
        text.append("</a>");
      } else {
        text.append(log.content);
      }
      holder.tagText.setText(Html.fromHtml(text.toString()));
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(AppResources.Layout2.item_service_log, parent, false);
    return new LogViewHolder(view);
  }

  /**
   * Returns 0 before any logs are set.
   */
  @Override
  public int getDataCount() {
    if(logs == null) {
      return 0;
    }
    return logs.size();
  }

  /**
   * Null input does nothing. listType 1 replaces the list; otherwise each new log removes the
   * first existing log with the same id, then listType 0 inserts the batch at the front and any
   * other value appends it. Example: logs A, B and new B2, C, where B2 has B's id: type 0 gives
   * B2, C, A and type 2 gives A, B2, C.
   */
  public void updateLogs(List<SupportSessionLog> newLogs, int listType) {
    if(newLogs == null) {
      return;
    }
    if(logs == null) {
      logs = new ArrayList<>();
    } else if(listType == 1) {
      logs.clear();
    } else if (logs.size() > 0) {
      for (SupportSessionLog newLog : newLogs) {
        for (SupportSessionLog oldLog : logs) {
          if (ObjectsExt.nullSafeEquals(newLog.supportSessionLogId, oldLog.supportSessionLogId)) {
            // The break ends the inner loop right after the removal, so the changed list is not
            // iterated further.
            logs.remove(oldLog);
            break;
          }
        }
      }
    }
    logs.addAll(listType == 0 ? 0 : logs.size(), newLogs);
    notifyDataSetChanged();
  }

  public SupportSessionLog getLog(int position) {
    return logs.get(position);
  }

  /**
   * Removes only the first log with an equal id, and redraws only when one is found.
   */
  public void removeLog(SupportSessionLog removeLog) {
    if(logs != null) {
      for (SupportSessionLog log : logs) {
        if (log.supportSessionLogId.equals(removeLog.supportSessionLogId)) {
          logs.remove(log);
          notifyDataSetChanged();
          break;
        }
      }
    }
  }

  public static class LogViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView statusText;
    public TextView timeText;
    public TextView linkText;
    public TextView tagText;
    public LogViewHolder(@NonNull View v) {
      super(v);
      titleText = v.findViewById(AppResources.Id.log_title);
      statusText = v.findViewById(AppResources.Id.log_status);
      timeText =  v.findViewById(AppResources.Id.log_time);
      linkText = v.findViewById(AppResources.Id.log_link);
      tagText = v.findViewById(AppResources.Id.log_content);
    }
  }

  /**
   * Keeps the caller's list itself, so later updateLogs and removeLog calls change that same list.
   */
  public void setLogs(List<SupportSessionLog> logs) {
    this.logs = logs;
    notifyDataSetChanged();
  }

  public interface OnLogClickListener {
    public void onItemClick(int position);
  }
}
