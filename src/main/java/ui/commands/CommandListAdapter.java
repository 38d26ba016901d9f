package ui.commands;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of a command session: output as it came, status lines in bold and errors in red. The
 * listener hears the new line count after each line is added.
 */
public class CommandListAdapter extends RecyclerView.Adapter<CommandListAdapter.LineHolder> {

    public interface Listener {
        void onLineAdded(int count);
    }

    private static final int KIND_LINE = 0;
    private static final int KIND_HIGHLIGHT = 1;
    private static final int KIND_ERROR = 2;

    private final LayoutInflater inflater;
    private final List<String> lines = new ArrayList<>();
    private final List<Integer> kinds = new ArrayList<>();
    private Listener listener;

    public CommandListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void clear() {
        lines.clear();
        kinds.clear();
        notifyDataSetChanged();
    }

    public void appendLine(String line) {
        append(line, KIND_LINE);
    }

    public void appendHighlight(String line) {
        append(line, KIND_HIGHLIGHT);
    }

    public void appendError(String line) {
        append(line, KIND_ERROR);
    }

    private void append(String line, int kind) {
        lines.add(line);
        kinds.add(kind);
        notifyItemInserted(lines.size() - 1);
        if (listener != null) {
            listener.onLineAdded(lines.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return kinds.get(position);
    }

    @NonNull
    @Override
    public LineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final TextView view = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        if (viewType == KIND_HIGHLIGHT) {
            view.setTypeface(view.getTypeface(), Typeface.BOLD);
        } else if (viewType == KIND_ERROR) {
            view.setTextColor(Color.RED);
        }
        return new LineHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LineHolder holder, int position) {
        ((TextView) holder.itemView).setText(lines.get(position));
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    static class LineHolder extends RecyclerView.ViewHolder {
        LineHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
