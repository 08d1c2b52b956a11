/*
 * Adapts a list of ChatMessage objects to talk_box_item rows and mirrors each row's layout by
 * sender. A message counts as received when its sender id equals the peer id given to the
 * constructor. Received rows put the peer's avatar on the left with a left bubble. Other rows put
 * the local user's avatar, read from Hawk under "user", on the right with a right bubble. The
 * message text view is inflated afresh into the bubble on every bind, and tapping an avatar opens
 * the sender's profile through the hosting ChatActivity.
 */
package com.yh.sharecircle.ui.home.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mylibrary.utils.AppUtils;
import com.mylibrary.utils.ImageLoadUtil;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.model.ChatMessage;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.ui.home.activity.ChatActivity;
import com.yh.sharecircle.ui.home.activity.UserInfoActivity;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
    /**
     * Held by reference from the constructor, not copied; a null list yields zero rows.
     */
    private List<ChatMessage> mMsgList;
    private LayoutInflater mFlater;
    private ChatActivity mChatAct;
    public boolean mIsFling = false;
    private String mChatToUName;
    /**
     * Compared against each message's sender id in getView, so it must be non-null.
     */
    private String mChatToUID;
    private String mChatToAvatar;


    /**
     * The avatar URL given here is used only for the peer; the local user's avatar is looked up on
     * each bind.
     */
    public ChatAdapter(ChatActivity act, List<ChatMessage> msgList, String userToid, String userToname, String userToavatar) {
        mChatAct = act;
        mMsgList = msgList;
        mChatToUID = userToid;
        mChatToUName = userToname;
        mChatToAvatar = userToavatar;
        mFlater = LayoutInflater.from(mChatAct);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
        return mMsgList == null ? 0 : mMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMsgList == null ? null : mMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        final ChatMessage message = mMsgList.get(position);
        // equals is called on the peer id, so a message with a null sender id counts as sent by
        // the local user.
        final boolean isReceive = mChatToUID.equals(message.getMc_send_uid());
        Holder holder = new Holder();
        // Inflation and view lookup happen only for a fresh row; a recycled row supplies its views
        // through the Holder stored as its tag.
        if (convertView == null) {
            convertView = mFlater.inflate(R.layout.talk_box_item, null);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_img);
            holder.dateTimeTv = (TextView) convertView
                    .findViewById(R.id.dateTime_tv);
            holder.container = (RelativeLayout) convertView
                    .findViewById(R.id.talk_box_content);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (isReceive) {
            holder.avatarView.setVisibility(View.VISIBLE);
            // New params replace the bubble's params on each bind, because a recycled row may
            // still hold the opposite alignment; RIGHT_OF places the bubble beside the left-pinned
            // avatar.
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (lp1 != null) {
                lp1.addRule(RelativeLayout.RIGHT_OF, R.id.avatar_img);
                lp1.addRule(RelativeLayout.ALIGN_TOP, R.id.avatar_img);
                lp1.addRule(RelativeLayout.CENTER_VERTICAL);
                holder.container.setLayoutParams(lp1);
                holder.container.requestLayout();
                holder.container
                        .setBackgroundResource(R.drawable.message_left);
            }
            // The avatar is sized to avatar_size in both dimensions and pinned to the parent's
            // left edge.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    mChatAct.getResources().getDimensionPixelSize(
                            R.dimen.avatar_size), mChatAct.getResources()
                    .getDimensionPixelSize(R.dimen.avatar_size));
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.avatarView.setLayoutParams(lp);
            holder.avatarView.requestLayout();
            ImageLoadUtil.loadImageView(mChatToAvatar, holder.avatarView, R.drawable.detail_avatar_secret);
        } else {
            holder.avatarView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (lp1 != null) {
                // Mirror of the received case: the bubble sits LEFT_OF the avatar, which is pinned
                // to the right edge below.
                lp1.addRule(RelativeLayout.LEFT_OF, R.id.avatar_img);
                lp1.addRule(RelativeLayout.ALIGN_TOP, R.id.avatar_img);
                lp1.addRule(RelativeLayout.CENTER_VERTICAL);
                holder.container.setLayoutParams(lp1);
                holder.container.requestLayout();
                holder.container
                        .setBackgroundResource(R.drawable.message_right);
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    mChatAct.getResources().getDimensionPixelSize(
                            R.dimen.avatar_size), mChatAct.getResources()
                    .getDimensionPixelSize(R.dimen.avatar_size));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.avatarView.setLayoutParams(lp);
            holder.avatarView.requestLayout();

            // The local user's avatar comes from the object stored in Hawk under "user", fetched
            // again on every bind.
            UserModel user = (UserModel) Hawk.get("user");
            ImageLoadUtil.loadImageView(user.getMu_avatar(), holder.avatarView, R.drawable.detail_avatar_secret);

            RelativeLayout.LayoutParams statusLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, mChatAct
                    .getResources().getDimensionPixelSize(
                            R.dimen.avatar_size));
            statusLP.addRule(RelativeLayout.LEFT_OF, R.id.talk_box_content);
            statusLP.addRule(RelativeLayout.ALIGN_TOP,
                    R.id.talk_box_content);

        }
        // A new listener is set on each bind, so a click uses this row's message and not one from
        // an earlier position of the recycled view.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mChatAct, UserInfoActivity.class);
                // The sender id is passed on both sides, so a tap opens the profile of whoever
                // sent that message.
                it.putExtra(UserInfoActivity.USER_ID, message.getMc_send_uid());
                mChatAct.intentTo(it);
            }
        });

        holder.dateTimeTv.setText(message.getMc_created());
        // The container is cleared first because otherwise a recycled row would stack text views
        // left from earlier messages.
        holder.container.removeAllViews();
        // 信息内容
        String info = message.getMc_message();
        TextView tv = (TextView) mFlater.inflate(R.layout.talk_box_tv,
                null);
        // The text width is capped at 70% of the first entry of getScreenDispaly; for example,
        // 1080 gives a maximum of 756.
        tv.setMaxWidth((int) (AppUtils
                .getScreenDispaly(mChatAct)[0] * 0.7));
        if (isReceive) {
            tv.setTextColor(Color.parseColor("#444444"));
        } else {
            tv.setTextColor(Color.parseColor("#444444"));
        }
        tv.setGravity(Gravity.CENTER_VERTICAL
                | Gravity.LEFT);
        // If this style defines a text color, it replaces the color set just above.
        tv.setTextAppearance(mChatAct, R.style.chat_content_date_style);
        holder.container.addView(tv);
        tv.setText(info);
        return convertView;
    }

    /**
     * Caches the three looked-up views per row in the convertView tag, so recycled rows skip
     * findViewById.
     */
    public class Holder {
        ImageView avatarView;
        TextView dateTimeTv;
        RelativeLayout container;
    }

}
