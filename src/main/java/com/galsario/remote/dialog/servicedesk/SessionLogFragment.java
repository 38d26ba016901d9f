/*
 * Lists the log entries of one support session and loads older pages on request and newer entries
 * when the service desk reports a log update. Team and session ids come from the arguments or from
 * saved state. Between onStart and onStop the fragment is a ServiceDeskManager listener and is
 * subscribed to that session's log messages. Two view models scoped to the parent fragment feed
 * the list: sessionLiveData delivers a log list, and logInfo delivers load states and pages whose
 * type selects how the list scrolls. Tapping an entry opens a CommentDialog for it, one at a time.
 */
package com.galsario.remote.dialog.servicedesk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.galsario.braravik.json.BraravikChannelJson;
import com.galsario.braravik.json.BraravikSupportSessionJson;
import com.galsario.remote.AppComponent;
import com.galsario.remote.R;
import com.galsario.remote.ServiceDeskActivity;
import com.galsario.remote.adapters.RecyclerViewAdapters.ServiceLogsAdapter;
import com.galsario.remote.servicedesk.Resource;
import com.galsario.remote.servicedesk.ServiceDeskManager;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.SessionResult;
import com.galsario.remote.servicedesk.SessionViewModelFactory;
import com.galsario.remote.servicedesk.SupportSessionCreateViewModel;
import com.galsario.remote.servicedesk.SupportSessionLog;
import com.galsario.remote.servicedesk.SupportSessionLogList2;
import com.galsario.remote.servicedesk.SupportSessionViewModelFactory;

import app.ui.binding.MoreListBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionLogFragment extends Fragment implements ServiceLogsAdapter.OnLogClickListener, ServiceDeskManager.ServiceDeskListener {
    private  final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");
    /**
     * %d is filled with sessionId using Locale.US, so sessionId 42 gives {"action":
     * "subscribe","add_ss_logs": [42]}.
     */
    public static final String SUBSCRIBE_ADD_FORMAT = "{\"action\": \"subscribe\",\"add_ss_logs\": [%d]}";
    public static final String SUBSCRIBE_REMOVE_FORMAT = "{\"action\": \"subscribe\",\"remove_ss_logs\": [%d]}";
    /**
     * The same keys are used for the arguments and for the saved instance state.
     */
    public static String TEAM_ID_KEY = "TEAM_ID";
    public static String SESSION_ID_KEY = "SESSION_ID";
    /**
     * Both stay 0 when neither the arguments nor the saved state supply them.
     */
    private int teamId;
    private int sessionId;
    private MoreListBinding binding;
    private ServiceLogsAdapter logAdapter;
    private ServiceDeskViewModel logViewModel;
    private SupportSessionCreateViewModel sessionViewModel;
    /**
     * Does nothing when getActivity() returns null; otherwise getActivity() must be a ServiceDeskActivity or the
     * cast throws.
     */
    private void showErrorToast(String tip) {
        if (getActivity() != null) {
            ((ServiceDeskActivity) getActivity()).showTipDialog(null,tip,
                    getString(base.R.string.tip_dialog_confirm),null);
        }
    }

    /**
     * Channel and session updates, onOnline and onOffline are ignored; only onSessionLogUpdated
     * acts on manager events.
     */
    @Override
    public void onChannelUpdated(int id, String kind, @Nullable BraravikChannelJson data) {

    }

    @Override
    public void onSessionUpdated(int id, int type, int newCId, int oldCId, @Nullable BraravikSupportSessionJson data) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = MoreListBinding.inflate(inflater,container,false);
        return binding.getRoot();
    }

    @Override
    public void onOnline() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys onViewCreated reads back when getArguments() is null, so teamId and sessionId
        // survive without arguments.
        outState.putInt(TEAM_ID_KEY,teamId);
        outState.putInt(SESSION_ID_KEY,sessionId);
    }
    @Override
    public void onItemClick(int position) {
        // Looking up the tag first keeps a quick double tap from stacking a second comment dialog.
        DialogFragment existingDialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(CommentDialog.TAG);
        if (existingDialog != null) {
            return;
        }

        CommentDialog commentDialog = new CommentDialog();
        Bundle bundle = new Bundle();
        // The key is the simple name of SupportSessionLog, so CommentDialog must read it under
        // that name.
        bundle.putSerializable(SupportSessionLog.class.getSimpleName(),logAdapter.getLog(position));
        commentDialog.setArguments(bundle);
        commentDialog.show(getChildFragmentManager(), CommentDialog.TAG);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Listener registration and the add subscription pair with the removal in onStop; both use
        // sessionId, which onViewCreated must have set first.
        ServiceDeskManager.getInstance().addListener(this);
        ServiceDeskManager.getInstance().subscribeMessage(String.format(Locale.US, SUBSCRIBE_ADD_FORMAT, sessionId));
    }

    @Override
    public void onStop() {
        super.onStop();
        ServiceDeskManager.getInstance().removeListener(this);
        // Uses the same sessionId as the add in onStart, since nothing changes it after
        // onViewCreated.
        ServiceDeskManager.getInstance().unsubscribeMessage(String.format(Locale.US, SUBSCRIBE_REMOVE_FORMAT, sessionId));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ViewModelProvider returns the instance already held by getParentFragment() for this class, so anything
        // asking the same owner shares it.
        logViewModel=
                new ViewModelProvider(getParentFragment(),new SessionViewModelFactory()).get(ServiceDeskViewModel.class);
        // Arguments take priority, and saved state is read only when there are none;
        // getParentFragment() above must be non-null, so this fragment must be hosted as a child.
        if (getArguments() != null) {
            teamId = getArguments().getInt(TEAM_ID_KEY,0);
            sessionId = getArguments().getInt(SESSION_ID_KEY,0);
        } else if (savedInstanceState != null) {
            teamId = savedInstanceState.getInt(TEAM_ID_KEY,0);
            sessionId = savedInstanceState.getInt(SESSION_ID_KEY,0);
        }

        // Passing this routes item taps to onItemClick.
        logAdapter = new ServiceLogsAdapter(getContext(),this);
        binding.recyclerview.setAdapter(logAdapter);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.list_divider));
        binding.recyclerview.addItemDecoration(mDividerItemDecoration);
        // Also scoped to the parent fragment, so it shares that fragment's
        // SupportSessionCreateViewModel.
        sessionViewModel = new ViewModelProvider(getParentFragment(),new SupportSessionViewModelFactory()).get(SupportSessionCreateViewModel.class);
        sessionViewModel.sessionLiveData.observe(getViewLifecycleOwner(), new Observer<Resource<SupportSessionLogList2>>() {
            @Override
            public void onChanged(Resource<SupportSessionLogList2> loadResult) {
                // Only SUCCESS is handled here; a null log list or a size of 0 shows the empty
                // layout.
                if (loadResult != null && loadResult.status == Resource.Status.SUCCESS) {
                    if (loadResult.data.getSupportSessionLog() == null || loadResult.data.getSupportSessionLog().size() <= 0) {
                        binding.emptyLayout.setVisibility(View.VISIBLE);
                        binding.recyclerview.setVisibility(View.GONE);
                    } else {
                        binding.emptyLayout.setVisibility(View.GONE);
                        binding.recyclerview.setVisibility(View.VISIBLE);
                        // This list is given type 2, and the view then jumps, without animation,
                        // to its last entry.
                        logAdapter.updateLogs(loadResult.data.getSupportSessionLog(),2);
                        binding.recyclerview.scrollToPosition(logAdapter.getDataCount() - 1);
                    }
                }
            }
        });


        logViewModel.logInfo.observe(getViewLifecycleOwner(), new Observer<Resource<SessionResult>>() {
            @Override
            public void onChanged(Resource<SessionResult> loadResult) {
                if(loadResult != null) {
                    switch (loadResult.status) {
                        case LOADING: {

                            // LOADING hides the show-more button and the empty view but leaves the
                            // current list on screen.
                            binding.showMore.setVisibility(View.GONE);
                            binding.emptyLayout.setVisibility(View.GONE);
                            break;
                        }
                        case ERROR: {
                            // The server message is shown when present; otherwise load_logs_failed
                            // is shown.
                            showErrorToast(TextUtils.isEmpty(loadResult.message)?getString(R.string.load_logs_failed):loadResult.message);
                            break;
                        }
                        case SUCCESS: {
                            // A SUCCESS with null data or null lists changes nothing on screen.
                            if (loadResult.data != null && loadResult.data.lists != null) {
                                // When no more logs remain, only more is hidden; showMore keeps
                                // whatever state LOADING or a click left it in.
                                if (loadResult.data.lists.isMoreLogs()) {
                                    binding.more.setVisibility(View.VISIBLE);
                                    binding.showMore.setVisibility(View.VISIBLE);
                                } else {
                                    binding.more.setVisibility(View.GONE);
                                }
                                if (loadResult.data.lists.getSupportSessionLog() != null) {
                                    // Reverses a copy of the list inside loadResult, leaving the
                                    // shared data as delivered, before the adapter gets it.
                                    ArrayList<SupportSessionLog> reversedLogs = new ArrayList<>(loadResult.data.lists.getSupportSessionLog());
                                    Collections.reverse(reversedLogs);
                                    // The count is taken before the update so type 2 can scroll to
                                    // it: with 20 entries loaded before, the list scrolls to
                                    // position 20.
                                    int topposition = logAdapter.getDataCount();
                                    logAdapter.updateLogs(reversedLogs,loadResult.data.type);
                                    // Type 1 scrolls to the last entry, and only when the adapter
                                    // is non-empty, so it never scrolls to -1.
                                    if(loadResult.data.type == 1 && logAdapter.getDataCount() > 0){
                                        binding.recyclerview.smoothScrollToPosition(logAdapter.getDataCount() - 1);
                                    } else if(loadResult.data.type == 2){
                                        binding.recyclerview.smoothScrollToPosition(topposition);
                                    }
                                }
                                // Uses the adapter's total rather than this page, so an empty page
                                // after earlier loads keeps the list visible.
                                if (logAdapter.getDataCount() == 0) {
                                    binding.emptyLayout.setVisibility(View.VISIBLE);
                                    binding.recyclerview.setVisibility(View.GONE);
                                } else {
                                    binding.emptyLayout.setVisibility(View.GONE);
                                    binding.recyclerview.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        }

                    }

                }

            }
        });


        binding.showMore.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Hidden until a later SUCCESS reports more logs and shows it again.
                binding.showMore.setVisibility(View.GONE);
                // Requests mode 0 after 30 ms, using the time of the entry at position 0 as the
                // cursor, or "" when the list is empty; the application context must be an
                // AppComponent.
                logViewModel.scheduleLogInfo(0,((AppComponent)getContext().getApplicationContext()).getLookupInfo().get(),teamId,sessionId,30L, TimeUnit.MILLISECONDS,"",logAdapter.getItemCount()>0?logAdapter.getLog(0).time:"");
            }
        });

    }
    @Override
    public void onSessionLogUpdated(int id, String time) {
        // Updates for other sessions are ignored.
        if(id == this.sessionId) {
            if (!isVisible()) {
                // Updates that arrive while the fragment is not visible are dropped here and not
                // requested later.
                return;
            }
            // fall back to the notified time when no log is loaded yet
            if (logAdapter.getItemCount() > 0)
                time = logAdapter.getLog(logAdapter.getItemCount() - 1).time;
            // Requests mode 2 after 30 ms, using time as the cursor and "" as the other cursor,
            // the reverse of the show-more request.
            logViewModel.scheduleLogInfo(2, ((AppComponent)getContext().getApplicationContext()).getLookupInfo().get(),teamId, sessionId, 30L, TimeUnit.MILLISECONDS, time,"");
        }

    }

    @Override
    public void onOffline() {

    }

}
