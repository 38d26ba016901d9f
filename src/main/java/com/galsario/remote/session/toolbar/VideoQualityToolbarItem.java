/*
 * Shows a toolbar panel that lists every StreamQuality value in a RecyclerView and turns row taps
 * into Handler messages. While the panel is shown, QualityHolder observes the shared VideoResource
 * value. It turns each update into a QualityCondition (pending request, current quality, trial
 * status) and passes it to QualityAdapter, which rebinds all rows only when the condition changes.
 * The row list is fixed when the adapter is built, so only checked, enabled and badge states vary.
 * The holder is built in createView and registered in onShown, so that order is required.
 */
package com.galsario.remote.session.toolbar;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding2.CheckedTextViewBinding;
import app.ui.binding2.LinearRecyclerBinding;
import app.capability.StreamQuality;
import com.galsario.remote.utils.ObjectsExt;
import drawables.DrawableHelper;
import com.galsario.remote.pad.v2.R;

public final class VideoQualityToolbarItem extends ToolbarPanel2 {

    /**
     * The holder receives changes only while the panel is shown; the same instance is added and
     * removed.
     */
    private final ToolbarRequests.ObservableValue<ToolbarRequests.VideoResource> statusRegistry;
    private final View.OnClickListener clickListener;
    /**
     * Null until createView runs.
     */
    private QualityHolder qualityHolder;

    @Override
    public Object getData() {
        return null;
    }

    public VideoQualityToolbarItem(ViewGroup parent,
                                   View container,
                                   Handler handler,
                                   ToolbarItem.ButtonCallback callback,
                                   ToolbarState2 state,
                                   ToolbarRequests.ObservableValue<ToolbarRequests.VideoResource> statusRegistry,
                                   View.OnClickListener clickListener) {
        super(parent, container, handler, callback, state);
        this.clickListener = clickListener;
        this.statusRegistry = statusRegistry;
    }

    @Override
    protected View createView() {
        log.trace("");

        final LinearRecyclerBinding binding = LinearRecyclerBinding.inflate(LayoutInflater.from(getContext()));
        binding.titleText.setOnClickListener(clickListener);
        // Builds the adapter over all StreamQuality values and attaches it to the recycler.
        qualityHolder = new QualityHolder(binding.recyclerView);
        return binding.getRoot();
    }

    @Override
    protected void onShown() {
        super.onShown();
        statusRegistry.addObserver(qualityHolder);
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        statusRegistry.removeObserver(qualityHolder);
    }

    /**
     * Keeps the last trial status for routing taps and rebuilds the row condition on each update.
     */
    private class QualityHolder extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.VideoResource> {
        private final QualityAdapter adapter;
        /**
         * 0 until the first update, so earlier taps always post message 215.
         */
        private int status = 0;

        QualityHolder(RecyclerView recycler) {
            super(null);
            adapter = new QualityAdapter(StreamQuality.values());
            // Set before setAdapter so each view holder receives it when created. The position
            // comes from the row's last bind and maps back to a quality through the adapter's
            // fixed array.
            adapter.setClickListener((position) -> {
                log.trace("position:{}", position);

                final StreamQuality streamQuality = adapter.getItem(position);

                final Handler handler = outer().handler;

                // Taps are dropped when no handler exists.
                if (handler != null) {

                    // In trial status 1 or 4 the high qualities ask for the trial transform instead
                    if (status == 1 || status == 4) {
                        if (streamQuality == StreamQuality.HighSpeed || streamQuality == StreamQuality.HighQuality) {
                            // obj is true only for status 1. Example: with status 4, a tap on
                            // HighQuality posts 242 with false, while a tap on any other quality
                            // posts 215 with that quality's id as obj.
                            handler.obtainMessage(242, status == 1).sendToTarget();
                        } else {
                            handler.obtainMessage(215, streamQuality.id).sendToTarget();
                        }
                    } else {
                        handler.obtainMessage(215, streamQuality.id).sendToTarget();
                    }

                }
            });

            recycler.setAdapter(adapter);
            recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext()));
        }

        /**
         * Row taps go through the adapter's listener, so the holder's own click does nothing.
         */
        @Override
        public void onClick(View v) {
        }

        @Override
        public void onValueChanged(@NonNull ToolbarRequests.VideoResource status) {
            log.trace("status:{}", status);

            // An update without a status is ignored.
            if (status == null) return;

            // Saved first so the click listener routes by this update's trial status.
            this.status = status.videoTrialStatus;
            StreamQuality requestQuality = null;
            // With no pending request, requestQuality stays null. A request id that fromId does
            // not resolve becomes Original, and so does an unresolved current quality below.
            if (status.request != null) {
                requestQuality = StreamQuality.fromId(status.request, StreamQuality.Original);
            }

            final StreamQuality defaultQuality = StreamQuality.fromId(status.quality, StreamQuality.Original);

            // The adapter skips a condition equal to the current one, so repeated identical
            // updates cause no rebind.
            final QualityCondition condition = new QualityCondition(status.requesting, requestQuality, defaultQuality, this.status);
            adapter.setCondition(condition);
        }

        private VideoQualityToolbarItem outer() {
            return VideoQualityToolbarItem.this;
        }
    }

    private interface QualityClickListener {
        void onItemClicked(int position);
    }

    /**
     * One row; because rows are recycled, bind resets the icon, title and listener every time, and
     * the enabled and checked state whenever a condition exists.
     */
    private static class QualityViewHolder extends RecyclerView.ViewHolder {

        public final CheckedTextView checkedTextView;
        private final QualityClickListener clickCallback;

        public QualityViewHolder(CheckedTextViewBinding binding, QualityClickListener listener) {
            super(binding.getRoot());

            checkedTextView = binding.checkedText;
            clickCallback = listener;
        }

        public void bind(@NonNull final StreamQuality item, final int position, QualityCondition condition) {
            // Only the start drawable is replaced with the quality's icon; the other three are
            // kept.
            Drawable[] drawables = checkedTextView.getCompoundDrawables();
            final Drawable icon = DrawableHelper.getDrawable(checkedTextView.getContext(), item.iconResId);

            checkedTextView.setCompoundDrawablesWithIntrinsicBounds(icon, drawables[1], drawables[2], drawables[3]);
            checkedTextView.setText(item.titleResId);

            // With no condition yet, only the icon, text and listener change; enabled and checked
            // states stay as the view had them.
            if (condition != null) {
                boolean checkQuality;
                // While a request is pending, all rows are disabled and the requested quality is
                // checked; otherwise rows are enabled and the current quality is checked.
                if (condition.requesting) {
                    checkedTextView.setEnabled(false);
                    checkQuality = ObjectsExt.nullSafeEquals(item, condition.selectedQuality);
                } else {
                    checkedTextView.setEnabled(true);
                    checkQuality = ObjectsExt.nullSafeEquals(item, condition.defaultQuality);
                }
                checkedTextView.setChecked(checkQuality);

                // During a trial, qualities 1 and 2 show the upgrade badge instead of a check mark
                if (condition.trialStatus == 1 || condition.trialStatus == 4) {
                    // Applied after the normal state, so these rows stay enabled even during a
                    // pending request and their taps reach message 242. The resource-id overload
                    // also clears the top and bottom drawables.
                    if (item.id == 1 || item.id == 2) {
                        checkedTextView.setCheckMarkDrawable(null);
                        checkedTextView.setCompoundDrawablesWithIntrinsicBounds(item.iconResId, 0, R.drawable.ic_trial_upgrade, 0);
                        checkedTextView.setEnabled(true);
                    }
                }

            }

            // Replaced on each bind with the current position; taps are ignored if the holder was
            // created without a callback.
            checkedTextView.setOnClickListener(v -> {
                if (clickCallback != null) {
                    clickCallback.onItemClicked(position);
                }
            });
        }

    }

    /**
     * The quality array is final and never replaced, so only condition changes trigger rebinds.
     */
    private static class QualityAdapter extends RecyclerView.Adapter<QualityViewHolder> {

        private final StreamQuality[] qualities;
        private QualityClickListener clickCallback;
        @Nullable
        private QualityCondition condition;

        private void setCondition(@Nullable QualityCondition condition) {
            // Compared through nullSafeEquals and QualityCondition.equals; any change rebinds
            // every row, because all rows share one condition.
            if (!ObjectsExt.nullSafeEquals(this.condition, condition)) {
                this.condition = condition;
                notifyDataSetChanged();
            }
        }

        private void setClickListener(QualityClickListener listener) {
            clickCallback = listener;
        }

        public StreamQuality getItem(int position) {
            return qualities[position];
        }

        private QualityAdapter(@NonNull StreamQuality[] items) {
            this.qualities = items;
        }

        @Override
        public void onBindViewHolder(@NonNull QualityViewHolder holder, int position) {
            holder.bind(getItem(position), position, condition);
        }

        @NonNull
        @Override
        public QualityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Not attached to parent here. The holder captures the click callback current at
            // creation, so setClickListener must run before any rows are created.
            final CheckedTextViewBinding binding = CheckedTextViewBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new QualityViewHolder(binding, clickCallback);
        }

        @Override
        public int getItemCount() {
            return qualities.length;
        }
    }

    /**
     * Value object whose equals and hashCode cover all four fields, so the adapter can skip
     * identical updates.
     */
    public static class QualityCondition {
        public final boolean requesting;
        /**
         * Null when no request is pending.
         */
        @Nullable
        public final StreamQuality selectedQuality;
        public final StreamQuality defaultQuality;
        public final int trialStatus;

        public QualityCondition(boolean requesting, @Nullable StreamQuality selectedQuality, StreamQuality defaultQuality, int status) {
            this.requesting = requesting;
            this.selectedQuality = selectedQuality;
            this.defaultQuality = defaultQuality;
            this.trialStatus = status;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            QualityCondition qualityCondition = (QualityCondition) o;
            // Qualities are compared with ==, that is, by identity.
            return requesting == qualityCondition.requesting &&
                    selectedQuality == qualityCondition.selectedQuality &&
                    defaultQuality == qualityCondition.defaultQuality &&
                    trialStatus == qualityCondition.trialStatus;
        }

        @Override
        public int hashCode() {
            return ObjectsExt.deepHashCodeOf(requesting, selectedQuality, defaultQuality, trialStatus);
        }
    }

}
