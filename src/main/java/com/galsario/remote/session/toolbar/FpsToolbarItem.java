/*
 * Shows a frame-rate picker panel for the toolbar and turns row taps into handler messages.
 * createView builds a RecyclerView whose FpsAdapter lists every FrameRate, wrapped in an FpsPanel.
 * onShown registers that panel with the FpsResource observable, and onHidden unregisters it. Each
 * FpsResource update becomes an FpsCondition, and the adapter rebinds its rows only when that
 * condition differs from the last one. A row is drawn either as a checkable rate or, for fast
 * rates gated by the trial status, as a plain label, and both kinds report taps through one
 * FpsSelectListener.
 */
package com.galsario.remote.session.toolbar;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.pad.v2.R;
import app.ui.binding2.FrameCheckedTextBinding;
import app.ui.binding2.RecyclerListBinding;
import drawables.DrawableHelper;
import com.galsario.remote.utils.ObjectsExt;

public final class FpsToolbarItem extends ToolbarPanel2 {
    private FpsPanel fpsPanel;

    /**
     * Source of FpsResource updates; the current FpsPanel observes it only between onShown and
     * onHidden.
     */
    private final ToolbarRequests.ObservableValue<ToolbarRequests.FpsResource> stateListener;
    /**
     * Set on the panel's text view in createView, so taps there go to the caller rather than
     * producing a handler message here.
     */
    private final View.OnClickListener clickListener;

    public FpsToolbarItem(
            ViewGroup container,
            View view,
            Handler handler, ButtonCallback callback,
            ToolbarState2 settings,
            ToolbarRequests.ObservableValue<ToolbarRequests.FpsResource> stateListener,
            View.OnClickListener clickListener) {
        super(container, view, handler, callback, settings);
        this.stateListener = stateListener;
        this.clickListener = clickListener;
    }

    /**
     * Row tap callback. fpsStatus carries the trial status for a label row and is null for a
     * checkable row, and FpsPanel uses that difference to pick the message it sends.
     */
    private interface FpsSelectListener {
        void onSelected(Integer fpsStatus, int index, FrameRate rate);
    }

    private static class FpsViewHolder extends RecyclerView.ViewHolder {
        private final Logger logger = LoggerFactory.getLogger("ST-View");
        public final CheckedTextView checkView;
        public final TextView labelView;
        private final FpsSelectListener listener;

        public FpsViewHolder(FrameCheckedTextBinding bind, FpsSelectListener listener) {
            super(bind.getRoot());
            this.checkView = bind.checkedText;
            this.labelView = bind.titleView;
            this.listener = listener;
        }

        /**
         * True only when the condition has a featMax, the rate sits above featMax in enum order,
         * the rate is ULTRA or TURBO, and trialStatus is 1 or 4. Smaller ordinals are faster
         * rates. Example: featMax HIGH (ordinal 2), rate ULTRA (ordinal 1) and trialStatus 4 give
         * true, while rate HIGH gives false because 2 >= 2.
         */
        private boolean isUnavailable(@NonNull FrameRate rate, FpsCondition cond) {
            if (cond == null || cond.featMax == null) {
                return false;
            }

            if (rate.ordinal() >= cond.featMax.ordinal()) return false;

            if (rate.ordinal() > FrameRate.ULTRA.ordinal()) return false;

            return cond.trialStatus == 1
                    || cond.trialStatus == 4;
        }

        public void bind(@NonNull FrameRate rate, int index, FpsCondition cond) {
            // Exactly one of checkView and labelView is visible in each row, and the choice is
            // made by isUnavailable.
            final boolean unavailable = isUnavailable(rate, cond);
            checkView.setVisibility(unavailable ? View.GONE : View.VISIBLE);
            labelView.setVisibility(unavailable ? View.VISIBLE : View.GONE);

            if (unavailable) {
                labelView.setText(rate.labelRes);

                // cond is non-null here, because isUnavailable returns false for a null condition;
                // passing trialStatus marks this tap as coming from a gated row.
                labelView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onSelected(cond.trialStatus, index, rate);
                    }
                });

            } else {
                // getCompoundDrawables returns left, top, right and bottom, so only the left
                // drawable is replaced with the check icon and the other three are kept.
                Drawable[] drawables = checkView.getCompoundDrawables();
                Drawable mipmap = DrawableHelper.getDrawable(labelView.getContext(), R.drawable.fps_check);

                checkView.setCompoundDrawablesWithIntrinsicBounds(mipmap, drawables[1], drawables[2], drawables[3]);
                checkView.setText(rate.labelRes);

                // With a null condition, the activated, enabled and checked states are left as the
                // view already had them.
                if (cond != null) {
                    // lower returns the slower of max and featMax, and rows faster than that limit
                    // are activated. For max ULTRA and featMax HIGH the limit is HIGH, so the
                    // TURBO and ULTRA rows become activated.
                    FrameRate max = FrameRate.lower(cond.max, cond.featMax);
                    if (max != null && rate.ordinal() < max.ordinal()) {
                        checkView.setActivated(true);
                    } else {
                        checkView.setActivated(false);
                    }
                    // While a change is pending, rows are disabled and the check follows the
                    // requested rate; otherwise the check follows the rate in use.
                    checkView.setEnabled(!cond.requesting);
                    if (cond.requesting) {
                        checkView.setChecked(ObjectsExt.nullSafeEquals(rate, cond.request));
                    } else {
                        checkView.setChecked(ObjectsExt.nullSafeEquals(rate, cond.fps));
                    }
                }

                // Passes a null status so that FpsPanel sends a plain rate-change message.
                checkView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onSelected(null, index, rate);
                    }
                });
            }
        }
    }

    /**
     * Holds a fixed array of rates plus the latest FpsCondition, which every row is bound against.
     */
    private static class FpsAdapter extends RecyclerView.Adapter<FpsViewHolder> {
        private final FrameRate[] rates;
        private FpsSelectListener listener;
        @Nullable
        private FpsCondition condition;

        private final Logger logger = LoggerFactory.getLogger("ST-FpsAdapter");

        private FpsAdapter(@NonNull FrameRate[] rates) {
            this.rates = rates;
        }

        /**
         * Compares through FpsCondition.equals and calls notifyDataSetChanged only on a real
         * change, so repeated identical updates cause no rebind.
         */
        private void setCondition(@Nullable FpsCondition condition) {
            if (!ObjectsExt.nullSafeEquals(this.condition, condition)) {
                this.condition = condition;
                notifyDataSetChanged();
            }
        }

        /**
         * Each holder copies the listener when it is created, so this must be set before the
         * adapter creates any holder; FpsPanel sets it before setAdapter.
         */
        private void setListener(FpsSelectListener listener) {
            this.listener = listener;
        }

        public FrameRate getRate(int index) {
            return rates[index];
        }

        /** find rate item's index */
        public int indexOf(@NonNull FrameRate rate) {
            // Throws instead of returning -1, both for an empty array and for an absent rate. With
            // FrameRate.all(), indexOf(HIGH) returns 2.
            if (rates == null || rates.length == 0) {
                throw new IllegalArgumentException("FrameRateRecyclerViewAdapter array should not empty");
            }
            int index = 0;
            for (FrameRate target : rates) {
                if (target.equals(rate)) {
                    break;
                }
                index++;
            }
            // index equals the length only when the loop finished without finding a match.
            if (rates.length == index) {
                throw new IllegalArgumentException("FrameRateRecyclerViewAdapter out of bounds");
            }
            return index;
        }

        @Override
        public void onBindViewHolder(@NonNull FpsViewHolder holder, int position) {
            holder.bind(getRate(position), position, condition);
        }

        @Override
        @NonNull
        public FpsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToParent is false because the RecyclerView attaches the row view itself.
            FrameCheckedTextBinding bind = FrameCheckedTextBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new FpsViewHolder(bind, listener);
        }

        @Override
        public int getItemCount() {
            return rates.length;
        }
    }

    /**
     * Toolbar button that is visible only for trial statuses 1 and 4, and starts hidden with state
     * 0.
     */
    private class FpsToggleItem extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.FpsResource> {
        private int lastState;

        public FpsToggleItem(View view) {
            super(view);
            this.lastState = 0;
            applyVisibility(lastState);
        }


        private void applyVisibility(int state) {
            int visibility = state == 1
                    || state == 4
                    ? View.VISIBLE : View.GONE;
            getView().setVisibility(visibility);
        }

        @Override
        public void onValueChanged(@NonNull ToolbarRequests.FpsResource value) {
            // Visibility is reapplied only when the trial status actually changes.
            int newState = value.frameRateTrialStatus;
            if (lastState != newState) {
                lastState = newState;
                applyVisibility(lastState);
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Message 237 carries 1 in arg1 for status 1 and 0 for any other status, with arg2
            // left at 0.
            int command = lastState == 1 ? 1 : 0;
            FpsToolbarItem.this.handler.obtainMessage(237, command, 0).sendToTarget();
        }
    }

    private class CloseItem extends ItemHolder {
        public CloseItem(View view) {
            super(view);
        }

        /**
         * Sends message 100 when a handler exists, then closes the panel through dismiss.
         */
        @Override
        public void onClick(View v) {
            log.trace("");
            if (FpsToolbarItem.this.handler != null) {
                FpsToolbarItem.this.handler.sendEmptyMessage(100);
            }
            FpsToolbarItem.this.dismiss();
        }
    }

    /**
     * Constants run from fastest to slowest, and every ordinal comparison in this class relies on
     * that order: a smaller ordinal means more frames per second.
     */
    public enum FrameRate {
        TURBO(240, R.string.fps_turbo),
        ULTRA(60, R.string.fps_ultra),
        HIGH(30, R.string.fps_high),
        MEDIUM(15, R.string.fps_medium),
        LOW(8, R.string.fps_low);

        public final int fps;
        public final int labelRes;

        FrameRate(int fps, int labelRes) {
            this.fps = fps;
            this.labelRes = labelRes;
        }

        @Nullable
        public static FrameRate fromFps(@Nullable Integer fps, FrameRate def) {
            if (fps != null) {
                switch (fps) {
                    case 240:
                        return TURBO;
                    case 30:
                        return HIGH;
                    case 15:
                        return MEDIUM;
                    case 8:
                        return LOW;
                    case 60:
                        return ULTRA;
                }
            }
            return def;
        }

        @SuppressLint("SwitchIntDef")
        @Nullable
        public static FrameRate fromCode(int code) {
            switch (code) {
                case 10:
                    return TURBO;
                case 0:
                    return LOW;
                case 1:
                    return MEDIUM;
                case 2:
                    return HIGH;
                case 3:
                    return ULTRA;
                default:
                    return null;
            }
        }

        /**
         * Returns a new three-element array on each call, leaving out TURBO and ULTRA.
         */
        public static FrameRate[] supported() {
            return new FrameRate[]{HIGH, MEDIUM, LOW};
        }

        /**
         * Returns the slower of the two rates, the one with the larger ordinal: lower(ULTRA, HIGH)
         * is HIGH. A null argument yields the other argument, and two nulls yield null.
         */
        public static FrameRate lower(FrameRate a, FrameRate b) {
            if (a == null) {
                return b;
            }
            if (b == null) {
                return a;
            }
            if (a.ordinal() > b.ordinal()) {
                return a;
            } else {
                return b;
            }
        }

        /**
         * values() returns a fresh array in declaration order, fastest first.
         */
        public static FrameRate[] all() {
            return FrameRate.values();
        }
    }

    /**
     * Snapshot of one FpsResource update expressed as rates, used to bind every row; equals lets
     * the adapter drop snapshots that did not change.
     */
    public static class FpsCondition {
        public final boolean requesting;
        @Nullable
        public final FrameRate request;
        @Nullable
        public final FrameRate fps;
        @Nullable
        public final FrameRate max;
        @Nullable
        public final FrameRate featMax;
        public final int trialStatus;

        public FpsCondition(boolean requesting, @Nullable FrameRate request, @Nullable FrameRate fps, @Nullable FrameRate max, @Nullable FrameRate featMax, int trialStatus) {
            this.requesting = requesting;
            this.request = request;
            this.fps = fps;
            this.max = max;
            this.featMax = featMax;
            this.trialStatus = trialStatus;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FpsCondition that = (FpsCondition) o;
            // Enum fields are compared with == because each enum constant is a single instance.
            return requesting == that.requesting
                    && request == that.request
                    && fps == that.fps
                    && max == that.max
                    && featMax == that.featMax
                    && trialStatus == that.trialStatus;
        }

        @Override
        public int hashCode() {
            return ObjectsExt.deepHashCodeOf(requesting, request, fps, max, featMax, trialStatus);
        }

        @Override
        public String toString() {
            return "TobFpsCondition{" +
                    "requesting=" + requesting +
                    ", request=" + request +
                    ", fps=" + fps +
                    ", max=" + max +
                    ", featMax=" + featMax +
                    ", trialStatus=" + trialStatus +
                    '}';
        }
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    protected View createView() {
        // Runs each time the panel is added, so every show builds a fresh FpsPanel, which onShown
        // then registers.
        log.trace("");
        RecyclerListBinding bind = RecyclerListBinding.inflate(LayoutInflater.from(getContext()));

        bind.textView.setOnClickListener(clickListener);

        this.fpsPanel = new FpsPanel(bind.recyclerView, FrameRate.all());

        return bind.getRoot();
    }

    @Override
    protected void onShown() {
        super.onShown();
        // addPanel calls createView before onShown, so fpsPanel here is the panel that was just
        // built.
        this.stateListener.addObserver(fpsPanel);
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        // Removes the same panel that onShown added, so no updates arrive while the panel is
        // hidden.
        this.stateListener.removeObserver(fpsPanel);
    }

    /**
     * Connects the adapter to the handler and to FpsResource updates.
     */
    public class FpsPanel extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.FpsResource> {
        private final FpsAdapter adapter;

        FpsPanel(RecyclerView recyclerView, @NonNull FrameRate[] rates) {
            super(null);
            this.adapter = new FpsAdapter(rates);

            // A label-row tap sends 237, with arg1 set to 1 for status 1 or 0 otherwise, and arg2
            // set to the rate's label resource. A checkable-row tap sends 216 with the rate's fps
            // as arg1, for example 30 for HIGH. Nothing is sent without a handler.
            adapter.setListener((status, index, rate) -> {
                Handler handler = getOuter().handler;
                if (handler == null) {
                    return;
                }
                if (status != null) {
                    int cmd = status == 1 ? 1 : 0;
                    getOuter().handler.obtainMessage(237, cmd, rate.labelRes).sendToTarget();
                } else {
                    handler.obtainMessage(216, rate.fps).sendToTarget();
                }
            });
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }

        @Override
        public void onValueChanged(@NonNull ToolbarRequests.FpsResource fps) {
            log.trace("ToolBarItemFps onChanged:{}", fps);
            // max and minFps map to null when the value is unknown, so they do not limit the rows.
            // request and fps fall back to HIGH instead, so a request of 45 becomes HIGH.
            final FrameRate max = FrameRate.fromFps(fps.max, null);
            final FrameRate feat = FrameRate.fromFps(fps.minFps, null);
            final FrameRate request = FrameRate.fromFps(fps.request, FrameRate.HIGH);
            final FrameRate codecFps = FrameRate.fromFps(fps.fps, FrameRate.HIGH);

            adapter.setCondition(
                    new FpsCondition(fps.requesting, request, codecFps, max, feat, fps.frameRateTrialStatus)
            );
        }

        private FpsToolbarItem getOuter() {
            return FpsToolbarItem.this;
        }
    }
}
