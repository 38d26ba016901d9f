/*
 * Shows one session's event history in a RecyclerView, one row per SessionEvent, each with a date,
 * a bracketed time and a localized message. The list is fetched from the SessionEventManager
 * singleton for the stored session id when the adapter is built and again on each reload, which
 * then redraws every row. Binding hides the date on any row whose day matches the row above, so
 * the date heads each run of same-day events. The message is chosen by event type, then by
 * operation code, then by state, and stays empty when nothing matches.
 */
package com.galsario.file.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.session.sessionevent.SessionEvent;
import com.galsario.remote.session.sessionevent.SessionEventManager;
import com.galsario.remote.session.sessionevent.SessionEventRecord;

import com.galsario.remote.pad.v2.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows index straight into the event list, so on-screen order is the order the manager returns.
 */
public class SessionEventAdapter extends RecyclerView.Adapter<SessionEventAdapter.SessionEventViewHolder> {
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Kept so reload can query the same session again.
     */
    private final String sessionId;
    /**
     * Replaced as a whole by reload and never edited in place; getItemCount treats null as zero
     * rows.
     */
    private List<SessionEvent> events;

    /**
     * Looks up the three text views once per inflated row, so binding only sets text and
     * visibility.
     */
    public static class SessionEventViewHolder extends RecyclerView.ViewHolder {
        public TextView dateView;
        public TextView timeView;
        public TextView messageView;

        public SessionEventViewHolder(@NonNull View itemView) {
            super(itemView);

            dateView = itemView.findViewById(R.id.date);
            timeView = itemView.findViewById(R.id.time);
            messageView = itemView.findViewById(R.id.message);
        }
    }

    /**
     * Loads events at once so the first layout pass has data; later changes show only after
     * reload.
     */
    public SessionEventAdapter(Context context, String sessionId) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.sessionId = sessionId;
        events = SessionEventManager.getInstance().getEvents(sessionId, 3);
    }

    /**
     * Builds a new SimpleDateFormat on every call with the default locale and time zone, so the
     * pattern decides both the shown text and the day key used for grouping.
     */
    private static String formatDate(long time, String pattern) {
        Date date = new Date(time);
        return new SimpleDateFormat(pattern).format(date);
    }

    @Override
    public @NonNull
    SessionEventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching to parent, because RecyclerView adds the row view itself.
        View view = inflater.inflate(R.layout.st_session_event_item, parent, false);
        return new SessionEventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SessionEventViewHolder holder, int position) {
        // Position is used directly as the list index, so the list must still match the count last
        // reported by getItemCount.
        SessionEvent record = events.get(position);

        final String dateString = formatDate(record.getTime(), "MM/dd yyyy");
        // Compares only with the row directly above. With events at 09:10 and 17:45 on one day and
        // 08:00 the next day, rows 0 and 2 show the date and row 1 hides it. Both branches set
        // visibility because a recycled holder keeps whatever state its previous row left.
        if (position > 0) {
            SessionEvent last = events.get(position - 1);
            final String lastString = formatDate(last.getTime(), "MM/dd yyyy");
            if (dateString.equals(lastString)) {
                holder.dateView.setVisibility(View.GONE);
            } else {
                holder.dateView.setText(dateString);
                holder.dateView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.dateView.setText(dateString);
            holder.dateView.setVisibility(View.VISIBLE);
        }
        // Shows only hour and minute, for example [17:45], leaving the day to the date view.
        holder.timeView.setText("[" + formatDate(record.getTime(), "HH:mm") + "]");

        // Types, operations and states not matched below leave messageView empty.
        holder.messageView.setText("");
        // Switches on record type; SESSION_CONNECT needs no cast and no operation code.
        switch (record.getType()) {
            case FILE_OPERATION: {
                // The FILE_OPERATION and FILE_FTC branches both cast without checking, so records
                // of these types must be SessionEventRecord instances or binding throws
                // ClassCastException.
                SessionEventRecord fileOperationRecord = (SessionEventRecord) record;
                final int operation = fileOperationRecord.getOperation();
                // Codes 3, 4 and 5 pick the create-directory, copy and move strings; any other
                // code keeps the empty message.
                switch (operation) {
                    case 3: {
                        switch (record.getState()) {
                            case START:
                                holder.messageView.setText(context.getString(R.string.event_message_operation_create_dir_start, fileOperationRecord.getPath()));
                                break;

                            case FAILED:
                                holder.messageView.setText(context.getString(R.string.event_message_operation_create_dir_failed, fileOperationRecord.getPath()));
                                break;

                            case SUCCESS:
                                holder.messageView.setText(context.getString(R.string.event_message_operation_create_dir_success, fileOperationRecord.getPath()));
                                break;

                            default:
                                break;
                        }

                        break;
                    }

                    case 4: {
                        switch (record.getState()) {
                            case START:
                                holder.messageView.setText(context.getString(R.string.event_message_operation_copy_start, fileOperationRecord.getPath()));
                                break;

                            case FAILED:
                                holder.messageView.setText(context.getString(R.string.event_message_operation_copy_failed, fileOperationRecord.getPath()));
                                break;

                            case SUCCESS:
                                holder.messageView.setText(context.getString(R.string.event_message_operation_copy_success, fileOperationRecord.getPath()));
                                break;

                            default:
                                break;
                        }

                        break;
                    }

                    case 5: {
                        switch (record.getState()) {
                            case START:
                                // Only the move start message takes a second argument, the new
                                // path; its failed and success messages name the source path
                                // alone.
                                holder.messageView.setText(context.getString(R.string.event_message_operation_move_start, fileOperationRecord.getPath(), fileOperationRecord.getNewPath()));
                                break;

                            case FAILED:
                                holder.messageView.setText(context.getString(R.string.event_message_operation_move_failed, fileOperationRecord.getPath()));
                                break;

                            case SUCCESS:
                                holder.messageView.setText(context.getString(R.string.event_message_operation_move_success, fileOperationRecord.getPath()));
                                break;

                            default:
                                break;
                        }

                        break;
                    }

                    default:
                        break;
                }

                break;
            }

            case FILE_FTC: {
                SessionEventRecord fileFTCRecord = (SessionEventRecord) record;
                // FTC records branch on getFtcOperation, not getOperation; codes 0 and 1 pick the
                // upload and download strings.
                final int operation = fileFTCRecord.getFtcOperation();
                switch (operation) {
                    case 0: {
                        // Reads state through the cast reference, which is the same object as
                        // record, so this matches the download branch.
                        switch (fileFTCRecord.getState()) {
                            case START:
                                // Start messages name source and target; the other states name
                                // only the source. SessionEventManager stores an FTC record's source
                                // as its remote path and its target as its local path.
                                holder.messageView.setText(context.getString(R.string.event_message_ftc_upload_start, fileFTCRecord.getRemotePath(), fileFTCRecord.getLocalPath()));
                                break;

                            case FAILED:
                                holder.messageView.setText(context.getString(R.string.event_message_ftc_upload_failed, fileFTCRecord.getRemotePath()));
                                break;

                            case SUCCESS:
                                holder.messageView.setText(context.getString(R.string.event_message_ftc_upload_success, fileFTCRecord.getRemotePath()));
                                break;

                            // The FTC branches handle CANCEL, while the file-operation branches do
                            // not, so a cancelled file operation shows an empty message.
                            case CANCEL:
                                holder.messageView.setText(context.getString(R.string.event_message_ftc_upload_cancel, fileFTCRecord.getRemotePath()));
                                break;

                            default:
                                break;
                        }

                        break;
                    }

                    case 1: {
                        switch (record.getState()) {
                            case START:
                                holder.messageView.setText(context.getString(R.string.event_message_ftc_download_start, fileFTCRecord.getRemotePath(), fileFTCRecord.getLocalPath()));
                                break;

                            case FAILED:
                                holder.messageView.setText(context.getString(R.string.event_message_ftc_download_failed, fileFTCRecord.getRemotePath()));
                                break;

                            case SUCCESS:
                                holder.messageView.setText(context.getString(R.string.event_message_ftc_download_success, fileFTCRecord.getRemotePath()));
                                break;

                            case CANCEL:
                                holder.messageView.setText(context.getString(R.string.event_message_ftc_download_cancel, fileFTCRecord.getRemotePath()));
                                break;

                            default:
                                break;
                        }

                        break;
                    }

                    default:
                        break;
                }

                break;
            }

            case SESSION_CONNECT: {
                // Connect messages take no format arguments, so the resource id goes straight to
                // setText. STOP is handled only in this branch.
                switch (record.getState()) {
                    case START:
                        holder.messageView.setText(R.string.event_message_connect_start);
                        break;

                    case SUCCESS:
                        holder.messageView.setText(R.string.event_message_connect_success);
                        break;

                    case CANCEL:
                        holder.messageView.setText(R.string.event_message_connect_cancel);
                        break;

                    case FAILED:
                        holder.messageView.setText(R.string.event_message_connect_failed);
                        break;

                    case STOP:
                        holder.messageView.setText(R.string.event_message_connect_stop);
                        break;

                    default:
                        break;
                }

                break;
            }

            default:
                break;
        }
    }

    /**
     * Refetches the session's events and redraws every row, because the list is swapped without
     * tracking which entries changed.
     */
    public void reload() {
        events = SessionEventManager.getInstance().getEvents(sessionId, 3);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Lets a null event list show as an empty view instead of throwing.
        if (events == null) {
            return 0;
        } else {
            return events.size();
        }
    }
}
