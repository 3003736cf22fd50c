/*
 * Text chat with one contact or group, through the chat SDK's conversation for s_receiver. The
 * list is built from the conversation's stored messages and reloaded by refresh() after a send
 * succeeds, when a matching new or offline message event arrives, and on each resume. The event
 * listener is registered in onResume and removed in onStop, and those two methods also push and
 * pop the activity on the helper.
 */
package com.solmeza.mfqq.neighbor.friends;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.hx.DemoHXSDKHelper;
import com.solmeza.mfqq.hx.activity.ChatActivity;
import com.solmeza.mfqq.hx.util.CommonUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面：与 s_receiver（单聊为对方环信id，群聊为群id）的消息记录和文字发送
 */
public class ChatFrag extends UltimateFragment implements View.OnClickListener, EMEventListener {
	private ListView lv;
	private EditText etContent;
	private MessageAdapter adapter;
	/**
	 * Looked up once in initEvent; every refresh reads the whole message list from it again.
	 */
	private EMConversation conversation;
	private String receiver, receiverPhoto, myPhoto;
	/**
	 * Compared with ChatActivity.CHATTYPE_GROUP to choose group sending.
	 */
	private int chatType;

	@Override
	protected int setContentView() {
		return R.layout.lay_chat;
	}

	@Override
	protected void initView() {
		lv = findViewById(R.id.lv);
		etContent = findViewById(R.id.et_content);
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		Map<String, Object> args = getArgument(new String[]{ChatActivity.TITLE, ChatActivity.CHAT_TYPE, ChatActivity.RECEIVER, ChatActivity.RECEIVER_PHOTO});
		// The cast requires an Integer under CHAT_TYPE.
		chatType = (int) args.get(ChatActivity.CHAT_TYPE);
		receiver = args.get(ChatActivity.RECEIVER).toString();
		receiverPhoto = args.get(ChatActivity.RECEIVER_PHOTO).toString();
		// String.valueOf turns a missing photo into the text "null" rather than throwing.
		myPhoto = String.valueOf(getPreference("user_info", new String[]{"s_photo"}).get("s_photo"));
		// With no title, the receiver id is shown.
		setFlexTitle(isEmpty(args.get(ChatActivity.TITLE)) ? receiver : args.get(ChatActivity.TITLE).toString());
		setOnFlexibleClickListener();
		conversation = EMChatManager.getInstance().getConversation(receiver);
		// Opening the chat marks its messages as read.
		conversation.resetUnreadMsgCount();
		lv.setAdapter(adapter = new MessageAdapter(getActivity(), conversation.getAllMessages()));
		// Scrolls to the newest message; with an empty list this is -1.
		lv.setSelection(adapter.getCount() - 1);
		setOnClick(this, R.id.tv_send);
	}

	@Override
	public void onClick(View v) {
		String text = etContent.getText().toString().trim();
		// Blank or whitespace-only input sends nothing.
		if (isEmpty(text)) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(receiver);
		// A single chat keeps the message's default chat type.
		if (chatType == ChatActivity.CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		// The box is cleared before the send result arrives, so the text of a failed message is
		// not restored.
		etContent.setText("");
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The sent message appears only after success; a failure shows a toast and leaves
				// the list as it was.
				refresh();
			}

			@Override
			public void onError(int code, String error) {
				sendMessage(null, "发送失败:" + error, null, MessageHandler.WHAT_TOAST);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onEvent(EMNotifierEvent event) {
		Object data = event.getData();
		// Event data can be one message or a list, and both are handled as a list.
		List<EMMessage> messages = data instanceof List ? (List<EMMessage>) data : Collections.singletonList((EMMessage) data);
		for (EMMessage message : messages) {
			// A message belongs to this chat if the receiver sent it or it was sent to the
			// receiver; other messages are ignored here.
			if (receiver.equals(message.getFrom()) || receiver.equals(message.getTo())) {
				conversation.resetUnreadMsgCount();
				refresh();
				// One refresh reloads the whole list, so further matches need no handling.
				return;
			}
		}
	}

	private void refresh() {
		// Posted to the UI thread because refresh() is called from SDK callbacks as well as from
		// lifecycle methods.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.resetData(conversation.getAllMessages());
				lv.setSelection(adapter.getCount() - 1);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).pushActivity(getActivity());
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{
				EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage});
		// Reloads on return, picking up messages that arrived while the listener was off.
		refresh();
	}

	@Override
	public void onStop() {
		EMChatManager.getInstance().unregisterEventListener(this);
		((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).popActivity(getActivity());
		super.onStop();
	}

	private class MessageAdapter extends CommonAdapter<EMMessage> {

		MessageAdapter(Context context, List<EMMessage> messages) {
			super(context, messages, R.layout.lay_chat_item);
		}

		@Override
		protected void convert(EMMessage message, Holder holder, int position) {
			// The direction decides which half of the row is shown and which photo goes in it.
			boolean send = message.direct == EMMessage.Direct.SEND;
			holder.setVisibility(R.id.lin_send, send ? View.VISIBLE : View.GONE);
			holder.setVisibility(R.id.lin_receive, send ? View.GONE : View.VISIBLE);
			holder.setText(send ? R.id.tv_send_msg : R.id.tv_receive_msg, CommonUtils.getMessageDigest(message, getActivity()));
			holder.setImageViewByAddress(send ? myPhoto : receiverPhoto, send ? R.id.iv_send_photo : R.id.iv_receive_photo,
					UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
		}
	}
}
