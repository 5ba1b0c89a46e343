/*
 * Shows the messages of one discussion and sends new ones through WebserviceChat. onViewCreated
 * fills the header from the discussion and the current user's id, registers the receiver and calls
 * refresh. refresh builds a new adapter from the whole server answer each time, and it runs after
 * a successful send as well as on a matching broadcast. The discussion survives recreation in the
 * saved state under the class name key.
 */
package com.lorvirix.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.adapters.ChatRecyclerAdapter;
import com.lorvirix.app.fragments.menu.MenuFragment;
import com.lorvirix.app.modeldata.Chat;
import com.lorvirix.app.modeldata.Discussion;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceChat;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages of one discussion, oldest first, with a field to write a new one. setDiscussion must be
 * called before the fragment is shown. The list reloads on the local "CHAT" broadcast when it is
 * about this discussion; the chat counts as visible while the fragment is resumed.
 */
public class ChatMessageFragment extends Fragment {

    /**
     * Set by setDiscussion or restored in onCreate, and read without a null check from
     * onViewCreated on, so it must be present by then.
     */
    private Discussion discussion;
    private RecyclerView recyclerView;
    private ChatRecyclerAdapter adapter;
    private EditText et_message;
    private TextView tv_empty;
    /**
     * This is the current user's id, read once in onViewCreated. It picks the other participant's
     * name and id, tells the adapter which messages are the user's own, and marks the discussion
     * read for this user.
     */
    private int userId;

    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same "data" extra as ChatFragment reads: a JSON string holding a "discussion" object.
            String data = intent.getStringExtra("data");
            // It stays null when the extra is missing or does not parse, and the broadcast is then
            // ignored.
            JSONObject dataJSON = null;

            try {
                if (data != null) {
                    dataJSON = new JSONObject(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (dataJSON != null && dataJSON.optJSONObject("discussion") != null) {
                Discussion d = Discussion.buildFromJSON(dataJSON.optJSONObject("discussion"));
                // Only a broadcast about this discussion reloads the list; any other id is
                // ignored.
                if (d.getId() == discussion.getId()) {
                    refresh();
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the discussion comes back from the saved state.
        if (savedInstanceState != null && savedInstanceState.getParcelable(ChatMessageFragment.class.getName()) != null) {
            discussion = savedInstanceState.getParcelable(ChatMessageFragment.class.getName());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putParcelable(ChatMessageFragment.class.getName(), discussion);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_message, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This needs the Application to be LBGApplication with a current user already set.
        userId = ((LBGApplication) getActivity().getApplication()).getCurrentUser().getId();

        TextView title = (TextView) view.findViewById(R.id.chat_message_title);
        TextView subtitle = (TextView) view.findViewById(R.id.chat_message_subtitle);
        title.setText(discussion.getOtherName(userId));
        subtitle.setText(discussion.getActivityName());

        tv_empty = (TextView) view.findViewById(R.id.chat_message_empty);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_chat_message);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // The newest message sits at the bottom, next to the field.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        et_message = (EditText) view.findViewById(R.id.chat_message_edit);

        ImageButton send = (ImageButton) view.findViewById(R.id.chat_message_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        ImageButton menu = (ImageButton) view.findViewById(R.id.chat_message_menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu works on the other participant of this discussion and on its activity.
                MenuFragment menuFragment = new MenuFragment();
                menuFragment.setId_other(discussion.getOtherId(userId));
                menuFragment.setEvent(discussion.getActivityId());
                ((NavigationActivity) getActivity()).addFadeInFragment(menuFragment, false);
            }
        });

        // Opening the discussion reads it for the current user.
        discussion.setInactive(userId);

        // It is registered here and unregistered in onDestroyView, so a broadcast can only trigger
        // refresh while the view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chatReceiver, new IntentFilter("CHAT"));

        // This is the first load; later loads come from the receiver or from a sent message.
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chatReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is a static flag on LBGApplication, true only between onResume and onPause.
        LBGApplication.setChatVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        LBGApplication.setChatVisible(false);
    }

    /**
     * Loads every message of the discussion again and shows the last one.
     */
    public void refresh() {
        // Each call fetches the complete message list, not only the new messages.
        WebserviceChat.getDiscussionChat(discussion.getId(), new MyJsonHTTPHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // The answer can come back after the screen was closed.
                if (getActivity() == null || getView() == null) {
                    return;
                }

                // The old adapter is replaced rather than updated, so the list always matches the
                // latest answer.
                adapter = new ChatRecyclerAdapter(response, getActivity());
                adapter.setUserID(userId);
                recyclerView.setAdapter(adapter);

                // The guard avoids scrolling to -1 on an empty list. With 5 messages, for example,
                // it scrolls to position 4.
                if (response.length() > 0) {
                    recyclerView.scrollToPosition(response.length() - 1);
                }
                tv_empty.setVisibility(response.length() == 0 ? View.VISIBLE : View.GONE);

                // The discussion is marked read again, since messages may have arrived while it
                // was open.
                discussion.setInactive(userId);
            }
        });
    }

    private void sendMessage() {
        // Trimmed, so a field of only spaces becomes "" and nothing is sent.
        final String contents = et_message.getText().toString().trim();
        // Nothing is sent for an empty field.
        if (contents.length() == 0) {
            return;
        }

        Chat chat = new Chat(userId, contents, discussion.getId());
        // The field is cleared before the request, and notSent puts the text back if the request
        // fails.
        et_message.setText("");

        // Both failure callbacks, one for a JSON error body and one for a plain string, restore
        // the text in the same way.
        WebserviceChat.newMessage(chat, getActivity(), new MyJsonHTTPHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // On success the whole list reloads, so the new message shows as the server stored
                // it.
                refresh();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                notSent(contents);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                notSent(contents);
            }
        });
    }

    /**
     * Gives the text back to the field so it can be sent again.
     */
    private void notSent(String contents) {
        // The failure can arrive after the screen was closed, when the field no longer exists.
        if (getActivity() == null || getView() == null) {
            return;
        }
        // Anything typed since sending is replaced by the text that failed.
        et_message.setText(contents);
        Toast.makeText(getActivity(), R.string.chat_message_not_sent, Toast.LENGTH_SHORT).show();
    }

    public void setDiscussion(Discussion discussion) {
        // This must be called before onViewCreated, which reads the discussion at once.
        this.discussion = discussion;
    }
}
