/*
 * Shows a panel of live streaming statistics for one stream of a session as a list of label and
 * value rows. The session arrives through the activity's SessionBuilderViewModel, and every
 * delivered SessionDesktop goes to attachSession. attachSession registers this fragment on the
 * session's benchmark detector while the fragment is resumed, and onPause and onResume remove and
 * re-add it. Each onBenchmark callback builds a StreamStatus from the benchmark and the session,
 * then updateStatus on the UI thread writes thirteen entries into an ordered map and hands an
 * array of them to the RecyclerView adapter. The action button removes the fragment from the
 * activity.
 */
package com.galsario.remote.player.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.detector.BenchmarkDetector;
import com.galsario.remote.session.SessionBuilderViewModel;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.toolbar.StreamStatus;
import com.galsario.remote.session.toolbar.ToolbarEntry;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import app.ui.binding2.ConstraintPanelBinding;
import app.ui.binding2.ConstraintTextBinding;
import com.galsario.remote.pad.v2.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerformanceStatusFragment extends Fragment implements BenchmarkDetector.BenchmarkListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
    public static final  String FRAGMENT_TAG = "PerformanceStatusFragment";

    private SessionBuilderViewModel sessionViewModel;

    private PerformanceAdapter adapter;
    private SessionDesktop     session;
    /**
     * Index of the stream within the session, passed to the session's per-index getters; it is
     * read from the fragment arguments in onCreateView and stays 0 without them.
     */
    private int                sessionIndex = 0;

    /**
     * Keys are string resource ids shown as row labels. Insertion order fixes the row order, and
     * putting an existing key again replaces its value without moving the row.
     */
    private final LinkedHashMap<Integer, String> statusEntries = new LinkedHashMap<>();

    /**
     * Kept across buildView calls, so a rebuild on configuration change replaces the panel inside
     * the same view the fragment already returned.
     */
    private FrameLayout containerLayout;

    public PerformanceStatusFragment() {
    }

    public static Fragment newInstance(@NonNull PerformanceStatusArgs args) {
        Fragment fragment = new PerformanceStatusFragment();
        Bundle   argument = new Bundle();
        args.writeToBundle(argument);
        fragment.setArguments(argument);
        return fragment;
    }


    /**
     * Carries only the stream index and is stored as a Serializable under the class's canonical
     * name.
     */
    public static class PerformanceStatusArgs implements Serializable {
        private final int sessionIndex;
        public PerformanceStatusArgs(int sessionIndex) {
            this.sessionIndex = sessionIndex;
        }

        public static PerformanceStatusArgs fromBundle(@NonNull Bundle bundle) {
            return (PerformanceStatusArgs) bundle.getSerializable(PerformanceStatusArgs.class.getCanonicalName());
        }

        public void writeToBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(PerformanceStatusArgs.class.getCanonicalName(), this);
        }
    }

    public static class ConnectionTypes {

        /**
         * Maps 0, 1 and 2 to the direct, p2p and relay strings; null or any other value gives
         * "--".
         */
        public static String label(Integer connType, @NonNull Resources res) {
            if (connType == null) {
                return "--";
            }

            switch (connType) {
                case 0:
                    return res.getString(R.string.fragment_wait_gateway_conntype_direct);
                case 1:
                    return res.getString(R.string.fragment_wait_gateway_conntype_p2p);
                case 2:
                    return res.getString(R.string.fragment_wait_gateway_conntype_relay);
            }
            return "--";
        }
    }

    public static class CodecNames {

        /**
         * Maps 0 to "H264", 1 to "H265" and any other value to "Unknown"; onBenchmark passes
         * session.getVideoFps(sessionIndex) here.
         */
        public static String codecName(int videoFps) {
            switch (videoFps) {
                case 0:
                    return "H264";
                case 1:
                    return "H265";
                default:
                    return "Unknown";
            }
        }
    }

    @UiThread
    private View buildView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // The first call creates the container, and later calls clear its old panel, so the
        // container holds one panel at a time.
        if(containerLayout == null) {
            containerLayout = new FrameLayout(getContext());
        } else {
            containerLayout.removeAllViews();
        }

        ConstraintPanelBinding binding = ConstraintPanelBinding.inflate(inflater, container, false);

        // The adapter starts from the current map entries. Because onCreateView calls
        // updateStatus(null) first, the first panel shows thirteen rows of "--".
        adapter = new PerformanceAdapter(statusEntries.entrySet().toArray());
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        binding.actionButton.setOnClickListener(v -> dismissDialog());

        containerLayout.addView(binding.getRoot());
        // A clickable container consumes touch events, so taps on the panel are not passed on to
        // views behind it.
        containerLayout.setClickable(true);
        containerLayout.setFocusable(true);
        return containerLayout;
    }

    private void dismissDialog() {
        // getActivity() can be null after detach, and commit throws once the activity has saved
        // its state. Both failures are caught and only logged at trace level, leaving the fragment
        // in place.
        try {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commit();
        } catch (Exception e) {
            LOG.trace("dismiss exception:\n", e);
        }
    }
    @UiThread
    private void updateStatus(@Nullable StreamStatus status) {
        // Every call rewrites all thirteen keys, so a null status sets each row back to "--".
        // Latency also falls back to "--" when getLatency() returns null.
        statusEntries.put(R.string.benchmark_panel_protocol_name,           status != null ? status.getProtocol() : "--");
        statusEntries.put(R.string.benchmark_panel_input_video_rate_name,   status != null ? status.getVideoRate() + " Kbps" : "--");
        statusEntries.put(R.string.benchmark_panel_input_audio_rate_name,   status != null ? status.getAudioRate() + " Kbps" : "--");
        statusEntries.put(R.string.benchmark_panel_latency_name,            status != null && status.getLatency() != null ? status.getLatency() + " ms" : "--");
        statusEntries.put(R.string.benchmark_panel_remote_resolution_name,  status != null ? status.getRemoteResolution() : "--");
        statusEntries.put(R.string.benchmark_panel_streaming_quality_name,  status != null ? status.getStreamingQuality() : "--");
        statusEntries.put(R.string.benchmark_panel_fps_name,                status != null ? status.getFps() : "--");
        statusEntries.put(R.string.benchmark_panel_protocol_type_name,      status != null ? status.getProtocolType() : "--");
        statusEntries.put(R.string.benchmark_panel_connection_type_name,    status != null ? status.getConnectionType() : "--");
        statusEntries.put(R.string.benchmark_panel_remote_server_name,      status != null ? status.getRemoteServer() : "--");
        statusEntries.put(R.string.benchmark_panel_remote_device_name,      status != null ? status.getRemoteDevice() : "--");
        statusEntries.put(R.string.benchmark_panel_local_resolution_name,   status != null ? status.getLocalResolution() : "--");
        statusEntries.put(R.string.benchmark_panel_connect_time_name,       status != null ? status.getConnectTime() : "--");

        // adapter is still null on the first call from onCreateView, since buildView runs
        // afterwards; the map is filled anyway, so buildView can build from it.
        if (adapter != null) {
            adapter.setEntries(statusEntries.entrySet().toArray());
        }
    }

    @UiThread
    public void attachSession(SessionDesktop session, int index) {
        // While resumed, the old session still holds this listener, so it is removed before
        // switching. When not resumed, onPause has already removed it.
        if(isResumed() && this.session != null) {
            this.session.detector.removeListener(this);
        }
        this.session = session;
        this.sessionIndex = index;
        // Registration is skipped when isResumed() is false. onResume registers again whenever a session is
        // attached.
        if(isResumed()) {
            this.session.detector.addListener(this);
        } else {
            LOG.warn("PerformanceStatusFragment already paused, no need to register benchmarker client");
        }
    }

    /**
     * Shows one map entry: the Integer key unboxes to setText(int) and is resolved as a string
     * resource id, and the value is shown as plain text.
     */
    private static class PerformanceViewHolder extends RecyclerView.ViewHolder {
        public final TextView keyText;
        public final TextView valueText;

        public PerformanceViewHolder(ConstraintTextBinding binding) {
            super(binding.getRoot());
            keyText = binding.nameText;
            valueText = binding.valueText;
        }

        public void bind(@NonNull Map.Entry<Integer, String> value) {
            keyText.setText(value.getKey());
            valueText.setText(value.getValue());
        }
    }

    /**
     * entries holds map entries typed as Object. getEntry casts each one back to
     * Map.Entry<Integer, String>, which matches the arrays passed in by buildView and
     * updateStatus.
     */
    private static class PerformanceAdapter extends RecyclerView.Adapter<PerformanceViewHolder> {
        private Object[] entries;

        @Override
        public void onBindViewHolder(@NonNull PerformanceViewHolder holder, int position) {
            holder.bind(getEntry(position));
        }

        @Override
        @NonNull
        public PerformanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ConstraintTextBinding binding = ConstraintTextBinding.inflateWithParent(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new PerformanceViewHolder(binding);
        }

        @Override
        public int getItemCount() {
            return entries.length;
        }

        private PerformanceAdapter(@NonNull Object[] entries) {
            this.entries = entries;
        }

        public Map.Entry<Integer, String> getEntry(int index) {
            return (Map.Entry<Integer, String>) entries[index];
        }

        /**
         * Replaces the whole array and redraws every row; in the shown code it is called only from
         * updateStatus on the UI thread.
         */
        @UiThread
        private void setEntries(@NonNull Object[] entries) {
            this.entries = entries;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Restores the stream index before updateStatus and buildView, so later attachSession
        // calls use the right stream.
        Bundle args = getArguments();
        if (args != null) {
            PerformanceStatusArgs arg = PerformanceStatusArgs.fromBundle(args);
            sessionIndex = arg.sessionIndex;
        }

        updateStatus(null);

        return buildView(inflater, container);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is removed here and added back in onResume, in both cases only once a session is
        // attached.
        if(session != null) {
            session.detector.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(session != null) {
            session.detector.addListener(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOG.trace("");
        // The observer is bound to the view lifecycle, so it stops getting updates once the view
        // is destroyed. LiveData hands its current value to a newly active observer, so an
        // existing session is attached as soon as the view starts.
        sessionViewModel = new ViewModelProvider(requireActivity())
                .get(SessionBuilderViewModel.class);

        sessionViewModel.getSessionBuilderLiveData().observe(getViewLifecycleOwner(), new Observer<SessionDesktop>() {
            @Override
            public void onChanged(SessionDesktop session) {
                attachSession(session, sessionIndex);
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Builds a new panel and adapter inside the existing container from the current map, so
        // the values shown before the change are kept.
        buildView(getLayoutInflater(), null);
    }

    @Override
    public void onBenchmark(BenchmarkBean benchmark) {
        // Benchmarks that arrive before a session is attached, or while getActivity() is null, are dropped.
        final Activity activity = getActivity();
        // A null benchmark is ignored as well.
        if(session == null || activity == null || benchmark == null) {
            return;
        }

        ToolbarEntry.ToolbarEntryBuilder     entryBuilder;
        // bps and audioBps are shifted right by 7, which divides a non-negative value by 128 and
        // rounds down; for example 2560 becomes 20. A ping of -1 leaves the name null.
        entryBuilder = new ToolbarEntry.ToolbarEntryBuilder()
                .setTitle(String.valueOf(benchmark.fps.value))
                .setSubtitle(String.valueOf(benchmark.bps.value >> 7))
                .setName(benchmark.ping.value == -1 ? null : String.valueOf(benchmark.ping.value))
                .setDescription(session.getDeviceName())
                .setHint(session.getDeviceId())
                .setTooltip(session.getVideoCodec(sessionIndex))
                .setLabel(CodecNames.codecName(session.getVideoFps(sessionIndex)))
                .setActionText(ConnectionTypes.label(session.getDeviceType(sessionIndex), getResources()))
                .setIconUrl(session.getVideoProfile(sessionIndex))
                .setGroup(session.getVideoResolutionString(sessionIndex))
                .setKey(String.valueOf(benchmark.audioBps.value >> 7))
                .setColor(session.serverInfo.sessionConnType().description)
                .setTag("YUV 420");
        StreamStatus status = entryBuilder.build();

        // On the main thread the update runs at once. From any other thread it is posted to the
        // activity's UI thread, because updateStatus and the adapter must run there.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            updateStatus(status);
        } else {
            activity.runOnUiThread(() -> updateStatus(status));
        }
    }

    /**
     * A reset does nothing here, so the rows keep their last values until the next benchmark
     * arrives.
     */
    public void onBenchmarkReset() {
    }
}
