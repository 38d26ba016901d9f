/*
 * Screen listing the session events for one uuid in a RecyclerView under a toolbar with an up
 * button. The start helper packs the uuid and an int type into a serializable argument object
 * inside the Intent extras, and onCreate unpacks them before building the adapter. The menu clear
 * action removes the events for that uuid and type through the shared SessionEventManager, then
 * reloads the list.
 */
package com.galsario.remote.session;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsario.file.adapters.SessionEventAdapter;
import com.galsario.remote.AppResources;
import com.galsario.remote.ServiceMarker;
import com.galsario.remote.session.sessionevent.SessionEventManager;

import app.ui.binding.RecyclerToolbarBinding;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class SessionEventHistoryActivity extends com.galsario.remote.BaseActivity implements ServiceMarker {

    private SessionEventAdapter adapter;
    private String uuid;
    private int type;

    /**
     * Launch arguments are stored as one Serializable under this class's canonical name; toBundle
     * and fromBundle use the same key.
     */
    private static class EventHistoryArgs implements Serializable {
        private final String uuid;
        private final int type;

        public static EventHistoryArgs fromBundle(@NonNull Bundle bundle)
                throws IllegalArgumentException{

            // Returns null when the bundle holds nothing under that key.
            return (EventHistoryArgs) bundle.getSerializable(EventHistoryArgs.class.getCanonicalName());
        }

        public Bundle toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(EventHistoryArgs.class.getCanonicalName(), this);
            return bundle;
        }

        private EventHistoryArgs(String uuid, int type) {
            this.uuid = uuid;
            this.type = type;
        }
    }

    private static final Logger logger = LoggerFactory.getLogger("ST-SessionEvent");

    public static void start(@NonNull Context context, String uuid, int type) {
        Intent intent = new Intent(context, SessionEventHistoryActivity.class);
        Bundle args = new Bundle();
        intent.putExtras(new EventHistoryArgs(uuid, type).toBundle(args));
        // Launch failures, including a missing activity, are only logged, so the caller gets no
        // signal.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.error("start SessionEventHistoryActivity error :\n", e);
        } catch (Exception e) {
            logger.error("start SessionEventHistoryActivity error :\n", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerToolbarBinding binding = RecyclerToolbarBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(AppResources.string.session_event_history_title);
        }

        Intent intent = getIntent();
        // Without extras uuid stays null and type 0, and the adapter is built with the null uuid.
        if ((intent != null) && (intent.getExtras() != null)) {
            EventHistoryArgs args = EventHistoryArgs.fromBundle(intent.getExtras());
            uuid = args.uuid;
            type = args.type;
        }
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SessionEventAdapter(this, uuid);
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The list is reloaded so it shows the store after the clear; this branch then falls
        // through to the superclass result instead of returning true.
        if (id == AppResources.id.menu_clear_events) {
            SessionEventManager.getInstance().clearEvents(uuid, type);
            adapter.reload();
        } else if (id == android.R.id.home) {
            // Up navigation behaves the same as the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
