/*
 * Turns a list of ChatMsgEntity into chat rows. Incoming messages use the left layout with the
 * contact's picture; own messages use the right layout with a fixed avatar and the "me" label.
 * getItemViewType and getViewTypeCount split the rows into two types, so a recycled view always
 * has the layout of its own side. A ViewHolder kept in the view's tag saves the findViewById
 * lookups on reuse.
 */
package com.brirolia.flyairport.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolia.flyairport.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of a conversation: incoming messages on the left with the contact's picture, own messages
 * on the right.
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	private static final int TYPE_OWN = 0;
	private static final int TYPE_INCOMING = 1;

	private List<ChatMsgEntity> list;
	private final Drawable contactHead;
	private final LayoutInflater inflater;
	private final Context context;
	/**
	 * Send times show as year/month/day and 24-hour time, in the default locale and time zone.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> list, Drawable contactHead) {
		this.context = context;
		this.list = list;
		this.contactHead = contactHead;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the list; the caller has to call notifyDataSetChanged for the rows to follow.
	 */
	public void setList(List<ChatMsgEntity> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChatMsgEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must be at least one more than the largest type returned below, which is TYPE_INCOMING.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only a flag of exactly 1 counts as incoming; any other value is drawn as an own message.
		return list.get(position).getIsInComingMeg() == 1 ? TYPE_INCOMING : TYPE_OWN;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = list.get(position);
		boolean incoming = getItemViewType(position) == TYPE_INCOMING;
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(incoming ? R.layout.chatting_item_msg_text_left
					: R.layout.chatting_item_msg_text_right, null);
			holder = new ViewHolder();
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			holder.ivUserHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvSendTime.setText(sdf.format(new Date(entity.getTime())));
		holder.tvContent.setText(entity.getContent());
		if (incoming) {
			holder.ivUserHead.setImageDrawable(contactHead);
			// Incoming rows hide the name. Own rows have the other view type, so they never get a
			// recycled view with the name hidden.
			holder.tvUserName.setVisibility(View.GONE);
		} else {
			holder.ivUserHead.setImageResource(R.drawable.mini_avatar_shadow);
			holder.tvUserName.setText(context.getString(R.string.chat_me));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvSendTime;
		TextView tvContent;
		TextView tvUserName;
		ImageView ivUserHead;
	}
}
