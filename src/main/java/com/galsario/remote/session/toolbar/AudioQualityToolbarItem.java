/*
 * Shows a toolbar panel that lists audio quality levels in a RecyclerView above a mute checkbox,
 * and turns taps into Handler messages. While the panel is shown, two holders observe the shared
 * AudioResource value. AudioQualityHolder recomputes the level list, the current limit and an
 * AudioCondition, then hands them to AudioQualityAdapter, which rebinds every row only when the
 * items or the condition really change. AudioEnableHolder mirrors mute and format validity on the
 * checkbox, while a separate observer on audioSource applies badge states. The holders are built
 * in createView, so onShown relies on that having run first.
 */
package com.galsario.remote.session.toolbar;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding2.CheckedTextViewBinding;
import app.ui.binding2.ScrollListBinding;
import app.capability.AudioQuality;
import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.session.PolicyConstants;
import com.galsario.remote.utils.ObjectsExt;
import drawables.DrawableHelper;
import com.galsario.remote.pad.v2.R;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AudioQualityToolbarItem extends ToolbarPanel2 {

    /**
     * Both holders are created in createView and kept for the panel's lifetime, so onHidden
     * removes exactly the instances that onShown added.
     */
    private AudioQualityHolder audioHolder;
    private AudioEnableHolder enableHolder;
    /**
     * Shared AudioResource value; the holders receive its changes only between onShown and
     * onHidden.
     */
    private final ToolbarRequests.ObservableValue<ToolbarRequests.AudioResource> statusRegistry;
    /**
     * Badge state looked up by an int type; the observer applies entry 9 to the list and entry 8
     * to the checkbox.
     */
    private final ToolbarStates.SixteenKeyIntState audioSource;
    /**
     * Null until createView runs; the observer returns early while it is null.
     */
    private ScrollListBinding binding;
    private final View.OnClickListener clickListener;
    /**
     * Receives the changed type as an Integer, reads its badge state from audioSource and applies
     * it to the matching view; any other type changes no badge but still resyncs the divider.
     */
    private final Observer observer = new Observer() {
        @SuppressLint("SwitchIntDef")
        @Override
        public void update(Observable observable, Object o) {
            // A null argument has no type to unbox, so it is ignored, as are updates that arrive
            // before the view exists.
            if (binding == null || o == null) return;
            final int type = (int) o;
            final int source = audioSource.get(type);
            switch (type) {
                case 9:
                    BadgeUtils.applyState(binding.list, source);
                    break;
                case 8:
                    BadgeUtils.applyState(binding.checkbox, source);
                    break;
                default:
                    break;
            }

            // The divider follows the list: hidden only when the list is GONE and visible for both
            // VISIBLE and INVISIBLE, re-evaluated after every notification.
            if (binding.list.getVisibility() == View.GONE) {
                binding.divider.setVisibility(View.GONE);
            } else {
                binding.divider.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * This panel exposes no data value.
     */
    @Override
    public Object getData() {
        return null;
    }

    public AudioQualityToolbarItem(ViewGroup parent,
                                   View container,
                                   Handler handler,
                                   ToolbarItem.ButtonCallback callback,
                                   ToolbarState2 state,
                                   ToolbarStates.SixteenKeyIntState audiosource,
                                   ToolbarRequests.ObservableValue<ToolbarRequests.AudioResource> statusRegistry,
                                   View.OnClickListener listener) {
        // Only stores collaborators; no view exists until createView.
        super(parent, container, handler, callback, state);
        audioSource = audiosource;
        this.statusRegistry = statusRegistry;
        clickListener = listener;
    }

    @Override
    protected View createView() {
        log.trace("");

        // Kept in a field because the observer later updates the list, checkbox and divider
        // through it.
        binding = ScrollListBinding.inflate(LayoutInflater.from(getContext()));
        binding.title.setOnClickListener(clickListener);
        // Starts with the levels for capability 1 and a limit of 1 until an AudioResource update
        // changes them.
        audioHolder = new AudioQualityHolder(binding.list, 1);
        enableHolder = new AudioEnableHolder(binding.checkbox);
        return binding.getRoot();
    }

    @Override
    protected void onShown() {
        super.onShown();
        // The badge observer and both AudioResource holders are attached here and detached
        // together in onHidden.
        audioSource.asObservable().addObserver(observer);
        statusRegistry.addObserver(audioHolder);
        statusRegistry.addObserver(enableHolder);

    }

    @Override
    protected void onHidden() {
        super.onHidden();
        audioSource.asObservable().deleteObserver(observer);
        statusRegistry.removeObserver(audioHolder);
        statusRegistry.removeObserver(enableHolder);
    }

    /**
     * Owns the adapter and tracks the highest allowed level and the last trial status, rebuilding
     * the row condition on each AudioResource change. Its click listener reads lastStatus and
     * currentMaxAudio, so each tap is routed by the most recent update.
     */
    public class AudioQualityHolder extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.AudioResource> {

        /**
         * Highest level treated as allowed; a tap above it may be routed to message 241 instead of
         * a normal request.
         */
        private int currentMaxAudio;
        private final AudioQualityAdapter adapter;
        /**
         * 0 before any update, so taps made before the first status take the non-trial path.
         */
        private int lastStatus = 0;

        AudioQualityHolder(RecyclerView recycler, int maxLevel) {
            // No single item view; the rows belong to the RecyclerView.
            super(null);

            currentMaxAudio = maxLevel;
            adapter = new AudioQualityAdapter(AudioQuality.levelsForCapability(maxLevel));
            // Set before setAdapter because the adapter passes the listener to each view holder
            // only when it creates it.
            adapter.setClickListener(new AudioQualityClickListener() {
                @Override
                public void onItemClicked(int position, AudioQuality audioQuality) {
                    // Without a handler the tap is dropped.
                    if (outer().handler != null) {
                        // Levels above the limit ask for the trial transform while in trial status 1 or 4
                        if (audioQuality.level > getMaxAudioLimit()) {
                            // Outside trial status 1 or 4, a level above the limit is still
                            // requested normally, with message 236 carrying the level as arg1 and
                            // the format as obj.
                            if (lastStatus != 1 && lastStatus != 4) {
                                outer().handler.obtainMessage(236, audioQuality.level, 0, audioQuality.format).sendToTarget();
                            } else {
                                // True only for status 1. Example: with limit 2 and status 4, a
                                // tap on level 3 posts 241 with false.
                                final boolean from_background = lastStatus == 1;
                                outer().handler.obtainMessage(241, from_background).sendToTarget();
                            }
                        } else {
                            outer().handler.obtainMessage(236, audioQuality.level, 0, audioQuality.format).sendToTarget();
                        }
                    }
                }
            });

            recycler.setAdapter(adapter);
            recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext()));
        }

        final AudioQualityToolbarItem outer() {
            return AudioQualityToolbarItem.this;
        }

        private int getMaxAudioLimit() {
            return currentMaxAudio;
        }

        @Override
        public void onValueChanged(@NonNull ToolbarRequests.AudioResource status) {
            log.trace("onChanged:{}", status);
            // The policy is dereferenced without a check, so every update must carry one; its
            // feature maximum may be null.
            final PolicyConstants.AudioPolicy policy = status.policy;
            final Integer maxPolicy = policy.getFeatMax();

            // Stored before the branches so that both the click listener and the condition below
            // see this update's status.
            lastStatus = status.trialStatus;
            if (lastStatus == 1 || lastStatus == 4) {
                // During a trial the list comes from the plan kind, not the policy: capability 2
                // for plan kind srs_premium, otherwise 4. The limit still follows the feature
                // maximum when one is present, so levels above it are the ones routed to message
                // 241.
                final String trialLabelId = FeatureViewModel.getInstance().getFeatureSet().getPlanKind();
                if (trialLabelId.equals("srs_premium")) {
                    adapter.setItems(AudioQuality.levelsForCapability(2));
                } else {
                    adapter.setItems(AudioQuality.levelsForCapability(4));
                }
                if (maxPolicy != null) {
                    currentMaxAudio = maxPolicy;
                }
            } else {
                // Outside a trial, the list is rebuilt only when the feature maximum is present
                // and differs. Example: limit 1 with featMax 3 gives limit 3 and
                // levelsForCapability(3); a null featMax leaves both unchanged.
                if (maxPolicy != null && currentMaxAudio != maxPolicy) {
                    currentMaxAudio = maxPolicy;
                    adapter.setItems(AudioQuality.levelsForCapability(maxPolicy));
                }
            }

            // Built fresh on each update; the adapter skips a condition equal to the current one,
            // so an unchanged update causes no rebind.
            final AudioCondition condition = new AudioCondition(status.requesting,
                    policy.hasAudio2,
                    policy.getPolicyMax(),
                    maxPolicy,
                    policy.isConcurrentLimited(),
                    policy.isMuted(),
                    status.format,
                    status.request,
                    lastStatus);

            adapter.setCondition(condition);
        }

    }

    /**
     * Drives the mute checkbox from AudioResource updates and posts mute toggles.
     */
    private class AudioEnableHolder extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.AudioResource> {


        public AudioEnableHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onValueChanged(@NonNull ToolbarRequests.AudioResource status) {
            // Checked means muted.
            final boolean muted = status.policy.isMuted();
            ((CheckedTextView) view).setChecked(muted);

            // The checkbox is usable only once a non-null, valid audio format exists.
            if (status.format == null || !status.format.isValid()) {
                view.setEnabled(false);
            } else {
                view.setEnabled(true);
            }
        }

        @Override
        public void onClick(View v) {
            log.trace("");
            // Flips the check locally, then posts 619 with the new muted value as obj. It also
            // posts an empty 907 when the box was muted before the tap, or 906 otherwise. A later
            // AudioResource update overwrites the check with the policy's mute state.
            final CheckedTextView checkedTextView = (CheckedTextView) v;
            final boolean isMuted = checkedTextView.isChecked();
            final boolean muted = !isMuted;
            checkedTextView.setChecked(muted);
            AudioQualityToolbarItem.this.handler.obtainMessage(619, muted).sendToTarget();
            AudioQualityToolbarItem.this.handler.sendEmptyMessage(isMuted ? 907 : 906);
        }

    }

    /**
     * One row; because rows are recycled across levels, bind resets the icon, text, activation,
     * enabled state and click listener every time.
     */
    private static class AudioQualityViewHolder extends RecyclerView.ViewHolder {
        private final Logger logger = LoggerFactory.getLogger("ST-View");
        public final CheckedTextView checkedTextView;
        private final AudioQualityClickListener clickCallback;

        public AudioQualityViewHolder(CheckedTextViewBinding binding, AudioQualityClickListener listener) {
            super(binding.getRoot());

            checkedTextView = binding.checkedText;
            clickCallback = listener;
        }

        public void bind(@NonNull final AudioQuality item, final int position, @Nullable AudioCondition condition) {
            // Keeps the existing top, end and bottom drawables and replaces only the start icon.
            Drawable[] drawables = checkedTextView.getCompoundDrawables();
            final Drawable icon = DrawableHelper.getDrawable(checkedTextView.getContext(), R.drawable.ic_audio_quality);

            checkedTextView.setCompoundDrawablesWithIntrinsicBounds(icon, drawables[1], drawables[2], drawables[3]);
            checkedTextView.setText(item.labelResId);

            // Activation marks a level as not currently usable. The first matching rule wins, in
            // this order: policy max, feature max, no audio2, concurrent limit. Example: level 3
            // with policyMax 2 and featMax 1 logs only the policy reason.
            if (condition != null) {
                if (condition.policyMax != null && item.level > condition.policyMax) {
                    checkedTextView.setActivated(true);
                    logger.trace("Deactivate audio quality option:{}, due to maxAudio policy control", item.level);
                } else if (condition.featMax != null && item.level > condition.featMax) {
                    checkedTextView.setActivated(true);
                    logger.trace("Deactivate audio quality option:{}, due to maxAudio feature subscription control", item.level);
                } else if (!condition.hasAudio2) {
                    checkedTextView.setActivated(true);
                    logger.trace("Deactivate audio quality option:{}, due to session doesn't support audio2 yet", item.level);
                } else if (condition.concurrentLimited) {
                    checkedTextView.setActivated(true);
                    logger.trace("Deactivate audio quality option:{}, due to audio quality is limited when in concurrent session", item.level);
                } else {
                    checkedTextView.setActivated(false);
                }

                // Enabled is decided apart from activation, with mute first, then a pending
                // request, then a missing or invalid format, so a row can be activated yet
                // enabled.
                if (condition.muted) {
                    checkedTextView.setEnabled(false);
                    logger.trace("Disable audio quality option:{}, due to audio mute", item.level);
                } else {
                    if (condition.requesting) {
                        checkedTextView.setEnabled(false);
                        logger.trace("Disable audio quality option:{}, due to request audio quality in progress", item.level);
                    } else {
                        if (condition.format == null || !condition.format.isValid()) {
                            checkedTextView.setEnabled(false);
                            logger.trace("Disable audio quality option:{}, due to no valid init audio format", item.level);
                        } else {
                            checkedTextView.setEnabled(true);
                        }
                    }
                }


                boolean checkAudioQuality;
                // While a request is pending, the row matching the requested format is checked;
                // otherwise the row matching the current format is checked. MEDIUM is passed to
                // fromFormat as the fallback.
                if (condition.requesting) {
                    checkAudioQuality = ObjectsExt.nullSafeEquals(item,
                            AudioQuality.fromFormat(condition.request, AudioQuality.MEDIUM));
                } else {
                    checkAudioQuality = ObjectsExt.nullSafeEquals(item,
                            AudioQuality.fromFormat(condition.format, AudioQuality.MEDIUM));
                }
                checkedTextView.setChecked(checkAudioQuality);

                // During a trial, levels above the feature limit show the upgrade badge instead of a check mark
                if ((condition.trialStatus == 4 || condition.trialStatus == 1)
                        && condition.featMax != null && item.level > condition.featMax) {
                    // Runs last, so it overrides the activated and enabled results above and keeps
                    // the row tappable so that taps reach message 241. The resource-id overload
                    // replaces the start icon, puts the badge at the end and clears the top and
                    // bottom drawables.
                    checkedTextView.setCheckMarkDrawable(null);
                    checkedTextView.setEnabled(true);
                    checkedTextView.setActivated(false);
                    checkedTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_quality, 0, R.drawable.ic_trial_upgrade, 0);
                }

            } else {
                // Before the first condition arrives the row is plain, enabled and not activated;
                // its checked state is left as it was.
                checkedTextView.setActivated(false);
                checkedTextView.setEnabled(true);
            }

            // Replaced on every bind, so the lambda captures this bind's position and item; taps
            // are ignored when no callback was supplied at creation.
            checkedTextView.setOnClickListener(v -> {
                if (clickCallback != null) {
                    clickCallback.onItemClicked(position, item);
                }
            });
        }

    }

    /**
     * Holds the level array and the latest condition; both setters skip notifyDataSetChanged when
     * the new value equals the old one.
     */
    private static class AudioQualityAdapter extends RecyclerView.Adapter<AudioQualityViewHolder> {
        private final Logger logger = LoggerFactory.getLogger("ST-AudioAdapter");
        private AudioQuality[] items;
        private AudioQualityClickListener clickCallback;
        @Nullable
        private AudioCondition condition;

        private void setCondition(@Nullable AudioCondition condition) {
            // Compared through nullSafeEquals, with AudioCondition.equals covering all nine
            // fields. Any difference rebinds every row, because all rows share one condition.
            if (!ObjectsExt.nullSafeEquals(this.condition, condition)) {
                this.condition = condition;
                notifyDataSetChanged();
            }
        }

        private void setClickListener(AudioQualityClickListener listener) {
            clickCallback = listener;
        }

        public AudioQuality getItem(int position) {
            return items[position];
        }

        private AudioQualityAdapter(@NonNull AudioQuality[] items) {
            this.items = items;
        }

        /**
         * Linear search by equals. Example: for items [A, B, C], target C gives 2, while an absent
         * target leaves index at 3, equal to the length, and throws. An empty or null array throws
         * before the search.
         */
        public int indexOf(@NonNull AudioQuality target) {
            if (items == null || items.length == 0) {
                throw new IllegalArgumentException("AudioQualityRecyclerViewAdapter array should not empty");
            }
            int index = 0;
            for (AudioQuality res : items) {
                if (res.equals(target)) break;
                index++;
            }
            if (items.length == index) {
                throw new IllegalArgumentException("AudioQualityRecyclerViewAdapter out of bounds");
            }
            return index;
        }

        @Override
        public void onBindViewHolder(@NonNull AudioQualityViewHolder holder, final int position) {
            holder.bind(getItem(position), position, condition);
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        @NonNull
        @Override
        public AudioQualityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToParent false, so RecyclerView attaches the row. The holder
            // captures whatever clickCallback is set at this moment.
            final CheckedTextViewBinding binding = CheckedTextViewBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new AudioQualityViewHolder(binding, clickCallback);
        }

        @UiThread
        public void setItems(@NonNull AudioQuality[] items) {
            // Arrays.equals compares element by element, so a new array with the same levels does
            // not trigger a rebind.
            if (!Arrays.equals(this.items, items)) {
                this.items = items;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Snapshot of everything a row needs to bind; equals and hashCode cover every field so the
     * adapter can detect real changes.
     */
    public static class AudioCondition {
        public final boolean requesting;
        public final boolean hasAudio2;
        /**
         * A null policyMax or featMax disables the matching deactivation rule in bind.
         */
        @Nullable
        public final Integer policyMax;
        @Nullable
        private Integer featMax;
        public final boolean concurrentLimited;
        public final boolean muted;
        @Nullable
        public final AudioFormat format;
        @Nullable
        public final AudioFormat request;
        /**
         * Status 1 or 4 makes bind show the upgrade badge for levels above featMax.
         */
        private final int trialStatus;

        public AudioCondition(boolean requesting, boolean hasAudio2, @Nullable Integer policyMax, @Nullable Integer featMax, boolean concurrentLimited, boolean muted, @Nullable AudioFormat format, @Nullable AudioFormat request, int trialStatus) {
            this.requesting = requesting;
            this.hasAudio2 = hasAudio2;
            this.policyMax = policyMax;
            this.featMax = featMax;
            this.concurrentLimited = concurrentLimited;
            this.muted = muted;
            this.format = format;
            this.request = request;
            this.trialStatus = trialStatus;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AudioCondition that = (AudioCondition) o;
            return requesting == that.requesting &&
                    hasAudio2 == that.hasAudio2 &&
                    concurrentLimited == that.concurrentLimited &&
                    muted == that.muted &&
                    ObjectsExt.nullSafeEquals(policyMax, that.policyMax) &&
                    ObjectsExt.nullSafeEquals(featMax, that.featMax) &&
                    ObjectsExt.nullSafeEquals(request, that.request) &&
                    ObjectsExt.nullSafeEquals(format, that.format) &&
                    trialStatus == that.trialStatus;
        }

        @Override
        public int hashCode() {
            return ObjectsExt.deepHashCodeOf(requesting, hasAudio2, policyMax, featMax, concurrentLimited, muted, format, request, trialStatus);
        }

        @Override
        public String toString() {
            return "TobAudioCondition{" +
                    "requesting=" + requesting +
                    ", hasAudio2=" + hasAudio2 +
                    ", policyMax=" + policyMax +
                    ", featMax=" + featMax +
                    ", trialStatus=" + trialStatus +
                    ", concurrentLimited=" + concurrentLimited +
                    ", muted=" + muted +
                    ", request=" + request +
                    ", format=" + format +
                    '}';
        }
    }

    /**
     * Passes a row tap to AudioQualityHolder with the bound position and level.
     */
    private interface AudioQualityClickListener {
        void onItemClicked(int position, AudioQuality audioQuality);
    }
}
