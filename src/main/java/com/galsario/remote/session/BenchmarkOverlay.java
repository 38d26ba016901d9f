/*
 * Shows live benchmark statistics for one desktop session as a half-transparent text strip pinned
 * to the top left of a parent layout. Samples arrive through onBenchmark. On the main thread a
 * sample is drawn at once. From any other thread the newest sample is stored and a reused task is
 * posted to the view. Text appears only after bindSession has supplied the session, index and
 * sample interval and attachTo has created the view and cleared the paused flag. pause, hide and
 * resume only flip that flag, which updateText checks first.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;

import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.detector.BenchmarkDetector;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionDesktop;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BenchmarkOverlay extends BenchmarkDetector.BenchmarkListenerAdapter {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Session");

    private TextView textView;
    private Runnable updateTask;
    // most recent sample, read by the task posted to the view
    private volatile BenchmarkBean latestBean;
    private double stepSeconds;
    /**
     * Counts seconds of drawn samples rather than wall-clock time: each drawn sample adds one
     * stepSeconds. bindSession leaves it as it is.
     */
    private double elapsedSeconds = 0;

    private boolean paused = true;
    private SessionDesktop session;
    private int index;

    private String connTypeLabel;

    /**
     * Returns without drawing while paused or until both a session and a view exist. Each drawn
     * sample moves the clock on by one step, so time spent paused is not counted.
     */
    @MainThread
    private void updateText(BenchmarkBean b) {
        if (paused || session == null || textView == null) {
            return;
        }
        elapsedSeconds += stepSeconds;
        StringBuffer buffer = new StringBuffer();
        // Minutes come from whole division by 60 and seconds from the remainder. For example, 75.5
        // elapsed seconds shows as "Time[1:15]". CPU is scaled from a fraction to a percent, so
        // 0.256 shows as 25.6%. Byte rates are shifted right by 7, which is a floor division by
        // 128 for non-negative values: 25600 becomes 200.
        buffer.append(String.format(Locale.US, "Time[%d:%02d] CPU:%.1f%% ",
                (int) (elapsedSeconds / 60),
                (int) (elapsedSeconds % 60),
                b.m_cpu * 100.0
        )).append(String.format(Locale.US, "Fps:%02d(%02d<%02d>%02d) ",
                b.fps.value, b.fps.min, b.fps.avg, b.fps.max
        )).append(String.format(Locale.US, "Bps:%02d(%02d<%02d>%02d)kb ",
                b.bps.value >> 7, b.bps.min >> 7, b.bps.avg >> 7, b.bps.max >> 7
        )).append(String.format(Locale.US, "Rtt:%02d(%02d<%02d>%02d) ",
                b.rtt.value, b.rtt.min, b.rtt.avg, b.rtt.max
        )).append(String.format(Locale.US, "Ping:%02d(%02d<%02d>%02d) ",
                b.ping.value, b.ping.min, b.ping.avg, b.ping.max
        )).append(String.format(Locale.US, "BW:%04d ",
                b.m_bandwidth
        )).append(String.format(Locale.US, "%s ", connTypeLabel)
        ).append(String.format(Locale.US, "D:%s ", session.getVideoCodec(index))
        ).append(String.format(Locale.US, "R:%s ", session.getVideoProfile(index))
        ).append(String.format(Locale.US, "V:%s ", session.getVideoLevel(index)));
        textView.setText(buffer.toString());
    }

    /**
     * Codec, profile and level are read from the session by this index each time the text is
     * drawn. The connection label stays an empty string when the session, its server info or its
     * connection type is null.
     */
    @MainThread
    public void bindSession(SessionDesktop s, int sessionIndex, int interval) {
        LOG.trace("session:{}", s);
        session = s;
        index = sessionIndex;
        // The step keeps the fraction of a second, so an interval of 1500 ms gives a step of 1.5.
        stepSeconds = interval / 1000.0;
        connTypeLabel = "";
        if (session != null) {
            ServerInfoBean serverInfo = s.serverInfo;
            if (serverInfo != null) {
                Session.ConnectionType connType = serverInfo.sessionConnType();
                if (connType != null) {
                    connTypeLabel = connType.getLabel();
                }
            }
        }
    }

    /**
     * Creates a new TextView each time it is called and adds it full width with wrapped height,
     * aligned to the parent's top left. The background alpha is 0x80 on black. Clearing paused
     * here lets drawing start as soon as a session is bound.
     */
    public void attachTo(Context context, ViewGroup parent) {
        LOG.trace("");
        textView = new TextView(context);
        textView.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        textView.setTextColor(Color.WHITE);
        textView.setPadding(2, 2, 2, 2);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        parent.addView(textView, lp);
        paused = false;
    }

    /**
     * Only sets the paused flag, like pause; the view stays in its parent and keeps its last text.
     */
    public void hide() {
        LOG.trace("");
        paused = true;
    }

    @MainThread
    public void pause() {
        LOG.trace("");
        paused = true;
    }

    @MainThread
    public void resume() {
        LOG.trace("");
        paused = false;
    }

    @Override
    public void onBenchmark(BenchmarkBean b) {
        super.onBenchmark(b);
        // Compares the calling thread with the main looper's thread to decide whether updateText,
        // which is marked main-thread only, may run directly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            updateText(b);
        } else {
            // Volatile, so the posted task reads the newest sample written from the worker thread.
            latestBean = b;
            // The lambda is built once and then posted again for later samples. It always reads
            // latestBean at the moment it runs.
            if (updateTask == null) {
                updateTask = () -> {
                    updateText(latestBean);
                };
            }
            // A sample that arrives from a worker thread before attachTo is stored but not posted.
            if (textView != null) {
                textView.post(updateTask);
            }
        }
    }
}
