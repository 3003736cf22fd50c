// Stand-in of the EaseMob 2.x SDK (com.easemob.chat), which no registry serves: sign-in and chat kept within this process.
// Any non-empty user name and password sign in; signing in hands the friend requests made to the user over. A message
// to the signed-in user arrives at once as a new message; one to another user waits and arrives as an offline message when that user signs in. A group message
// is only kept in its conversation, as there are no group members in-process. Callbacks and events come
// on a background thread, as from the real SDK.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EMChatManager {
    private static final int INVALID_PASSWORD_USERNAME = -1005;
    private static final EMChatManager instance = new EMChatManager();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "easemob");
        t.setDaemon(true);
        return t;
    });
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners = new HashMap<>();
    private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<>();
    private final Map<String, List<EMMessage>> pending = new HashMap<>();
    private volatile String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(final String user, final String password, final EMCallBack callback) {
        worker.execute(new Runnable() {
            public void run() {
                if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
                    callback.onError(INVALID_PASSWORD_USERNAME, "invalid user name or password");
                    return;
                }
                currentUser = user;
                EMContactManager.getInstance().handOver(user);
                callback.onSuccess();
                for (EMConnectionListener l : connectionListeners) l.onConnected();
                List<EMMessage> waiting;
                synchronized (pending) {
                    waiting = pending.remove(user);
                }
                if (waiting != null) {
                    List<EMMessage> received = new ArrayList<>();
                    for (EMMessage m : waiting) {
                        EMMessage in = m.received();
                        getConversation(in.getFrom()).addMessage(in);
                        received.add(in);
                    }
                    // The offline event hands over the list of messages that waited for this user.
                    post(EMNotifierEvent.Event.EventOfflineMessage, received);
                }
            }
        });
    }

    public void logout(final EMCallBack callback) {
        worker.execute(new Runnable() {
            public void run() {
                currentUser = null;
                if (callback != null) callback.onSuccess();
            }
        });
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * True whenever a user is signed in, as there is no network here; the EaseMob SDK reports the
     * live server connection, which can drop while signed in.
     */
    public boolean isConnected() {
        return currentUser != null;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
        if (currentUser != null) listener.onConnected();
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        synchronized (eventListeners) {
            eventListeners.put(listener, Arrays.asList(events));
        }
    }

    public void unregisterEventListener(EMEventListener listener) {
        synchronized (eventListeners) {
            eventListeners.remove(listener);
        }
    }

    /**
     * Empty: conversations live only in this process's memory, whereas the EaseMob SDK loads them
     * from its local store.
     */
    public void loadAllConversations() {
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        synchronized (conversations) {
            Hashtable<String, EMConversation> mine = conversations.get(String.valueOf(currentUser));
            if (mine == null) conversations.put(String.valueOf(currentUser), mine = new Hashtable<>());
            return mine;
        }
    }

    public EMConversation getConversation(String userName) {
        Hashtable<String, EMConversation> mine = getAllConversations();
        synchronized (mine) {
            EMConversation c = mine.get(userName);
            if (c == null) mine.put(userName, c = new EMConversation(userName));
            return c;
        }
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation c : getAllConversations().values()) count += c.getUnreadMsgCount();
        return count;
    }

    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        message.setFrom(currentUser);
        worker.execute(new Runnable() {
            public void run() {
                if (message.getFrom() == null) {
                    callback.onError(INVALID_PASSWORD_USERNAME, "not logged in");
                    return;
                }
                getConversation(message.getTo()).addMessage(message);
                callback.onSuccess();
                if (message.getTo().equals(currentUser)) {
                    EMMessage in = message.received();
                    getConversation(in.getFrom()).addMessage(in);
                    post(EMNotifierEvent.Event.EventNewMessage, in);
                } else if (message.getChatType() == EMMessage.ChatType.Chat) {
                    synchronized (pending) {
                        List<EMMessage> waiting = pending.get(message.getTo());
                        if (waiting == null) pending.put(message.getTo(), waiting = new ArrayList<>());
                        waiting.add(message);
                    }
                }
            }
        });
    }

    private void post(EMNotifierEvent.Event event, Object data) {
        List<EMEventListener> listeners = new ArrayList<>();
        synchronized (eventListeners) {
            for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : eventListeners.entrySet())
                if (e.getValue().contains(event)) listeners.add(e.getKey());
        }
        for (EMEventListener l : listeners) l.onEvent(new EMNotifierEvent(event, data));
    }

    /** Accepting a friend request: the requester becomes a contact (no contact list is kept beyond that). */
    public void acceptInvitation(String userName) throws Exception {
        if (currentUser == null) throw new Exception("not logged in");
        getConversation(userName);
    }
}
