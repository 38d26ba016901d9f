package com.galsario.chat;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.chat.database.ChatMessage;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.session.builder.Session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import chat.HistoryManager;
import chat.HistoryManagerFactory;

/**
 * The conversation with one computer: its history, and a field whose text goes to the computer's
 * chat session and into the history.
 */
public class MainFragmentChat extends Fragment {

    private static final int CHAT_SESSION_TYPE = 2;
    /**
     * The status of a message in the history: 0 received from the computer, 1 sent by the user,
     * 2 a notice about the connection.
     */
    private static final int STATUS_SENT = 1;
    private static final int STATUS_NOTICE = 2;

    private MainChatArgs args;
    private HistoryManager history;
    private final MessageAdapter adapter = new MessageAdapter();

    /**
     * Stored as one Serializable entry keyed by this class's canonical name.
     */
    public static class MainChatArgs implements Serializable {
        public final ServerBean server;
        public final String targetId;
        public final String userId;

        public static MainChatArgs fromBundle(@NonNull Bundle bundle) {
            return (MainChatArgs) bundle.getSerializable(MainChatArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(MainChatArgs.class.getCanonicalName(), this);
        }

        public static class Builder {
            private ServerBean server;
            private String targetId;
            private String userId;

            public MainChatArgs build() {
                return new MainChatArgs(this);
            }

            public Builder setServer(ServerBean server) {
                this.server = server;
                return this;
            }

            public Builder setTargetId(String targetId) {
                this.targetId = targetId;
                return this;
            }

            public Builder setUserId(String userId) {
                this.userId = userId;
                return this;
            }
        }

        private MainChatArgs(Builder builder) {
            this.server = builder.server;
            this.targetId = builder.targetId;
            this.userId = builder.userId;
            if (userId == null || targetId == null) {
                throw new IllegalArgumentException("userId and targetId should not be empty");
            }
        }
    }

    private final ClientServiceProxy service = new ClientServiceProxy() {
        @Override
        public void onBound(ClientServiceApi service) {
        }

        @Override
        public void onUnbinding(ClientServiceApi service) {
        }

        @Override
        public void onUnbound(ClientServiceApi service) {
        }
    };

    /**
     * Adds the chat menu to the activity's bar, as MainFragmentCMD does for the command prompt;
     * ChatActivity shows and handles its items.
     */
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            return false;
        }

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            menuInflater.inflate(R.menu.chat_menu, menu);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = MainChatArgs.fromBundle(requireArguments());
        final ChatComponent chatApp = (ChatComponent) requireContext().getApplicationContext();
        history = new ViewModelProvider(this, new HistoryManagerFactory(chatApp.getChatHistory()))
                .get(HistoryManager.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        final RecyclerView list = view.findViewById(R.id.chat_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        final EditText input = view.findViewById(R.id.chat_input);
        view.findViewById(R.id.chat_send).setOnClickListener(v -> {
            if (send(input.getText().toString())) {
                input.setText("");
            }
        });
        history.getMessages(args.userId, args.targetId).observe(getViewLifecycleOwner(), messages -> {
            adapter.setMessages(messages);
            list.scrollToPosition(Math.max(0, adapter.getItemCount() - 1));
            history.markRead(args.userId, args.targetId);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        service.bind(requireContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // the computer's name, as the chat's notification shows it; the chat's settings set their own title
        final androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(args.server.getDisplayName());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        service.unbind(requireContext());
    }

    /**
     * Sends the text to the computer's chat session and keeps it in the history.
     *
     * @return false when the text is empty or the computer has no chat session
     */
    boolean send(String text) {
        if (text.trim().isEmpty()) {
            return false;
        }
        final List<Session> sessions = service.getSession(null, args.targetId, CHAT_SESSION_TYPE);
        if (sessions == null || sessions.isEmpty()) {
            Toast.makeText(requireContext(), R.string.send_failed, Toast.LENGTH_SHORT).show();
            return false;
        }
        sessions.get(0).sendText(text);
        history.saveMessage(new ChatMessage.Builder()
                .setPeerId(args.userId)
                .setMessage(args.targetId)
                .setExtra(text)
                .setStatus(STATUS_SENT)
                .setTimestamp(System.currentTimeMillis())
                .build());
        return true;
    }

    private static class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<ChatMessage> messages = new ArrayList<>();

        void setMessages(List<ChatMessage> messages) {
            this.messages.clear();
            if (messages != null) {
                this.messages.addAll(messages);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_message_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final ChatMessage message = messages.get(position);
            final TextView text = (TextView) holder.itemView;
            text.setText(message.extra);
            text.setGravity(message.status == STATUS_SENT ? Gravity.END
                    : message.status == STATUS_NOTICE ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
