/*
 * Renders a comment list as a vertical stack of rows: setDatas stores the list and calls
 * notifyDataSetChanged, which drops all children and rebuilds one row per shown item through
 * getView. Each row shows avatar, name, formatted time and text, with an optional clickable
 * reply-to name built by setClickableSpan. Row taps and long presses report the row index to the
 * registered listeners, gated by the row's CircleMovementMethod. Link colors come from the
 * PraiseListView styleable in initAttrs.
 */
package com.yh.sharecircle.widget.commentlistview;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mylibrary.utils.ImageLoadUtil;
import com.mylibrary.utils.TimeUtils;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseActivity;
import com.yh.sharecircle.model.CommentItem;
import com.yh.sharecircle.ui.home.activity.LoginActivity;
import com.yh.sharecircle.ui.home.activity.UserInfoActivity;
import com.yh.sharecircle.utils.UrlUtils;
import com.yh.sharecircle.utils.UserUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表
 */
public class CommentDetailListView extends LinearLayout {
    /**
     * With 15 comments and isShowAll false, only the first 10 rows are built; with isShowAll true,
     * all 15 are.
     */
    public static final int MAX_COMMENT_SIZE = 10; //最多显示评论数

    private LayoutInflater layoutInflater;
    /**
     * Only the attribute-set constructors fill these two colors; the one-argument constructor
     * leaves both at 0.
     */
    private int itemColor;
    private int itemSelectorColor;

    /**
     * The list passed to setDatas is held as is, so later changes to it appear on the next
     * notifyDataSetChanged.
     */
    private List<CommentItem> mDatas; //评论列表

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * 设置评论数据
     * @param datas
     * @param isShowAll 当数据超过10条时候 true 显示全部，false 显示部分
     */
    public void setDatas(List<CommentItem> datas,boolean isShowAll) {
        // A null list becomes an empty one, so the refresh just clears the view.
        mDatas = (datas == null ? new ArrayList<CommentItem>() : datas);
        notifyDataSetChanged(isShowAll);
    }

    /**
     * 返回评论数据
     * @return
     */
    public List<CommentItem> getDatas() {
        return mDatas;
    }

    /**
     * 评论View
     * @param context
     */
    public CommentDetailListView(Context context) {
        super(context);
    }

    public CommentDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public CommentDetailListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    /**
     * 初始化参数
     * @param attrs
     */
    @SuppressWarnings("deprecation")
    protected void initAttrs(AttributeSet attrs) {
        // Styleable index 0 gives the reply-name color and index 1 the selector color, each with a
        // resource default; recycle runs in finally even if reading fails.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PraiseListView, 0, 0);
        try {
            itemColor = typedArray.getColor(0, getResources().getColor(R.color.praise_item_default));
            itemSelectorColor = typedArray.getColor(1, getResources().getColor(R.color.praise_item_selector_default));
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * 刷新对应数据适配器
     */
    public void notifyDataSetChanged(boolean isShowAll) {
        // Clearing first keeps repeated refreshes from stacking duplicate rows; an empty list
        // leaves the view empty.
        removeAllViews();
        if(mDatas == null || mDatas.size() == 0){
            return;
        }

        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if(mDatas.size()> MAX_COMMENT_SIZE && !isShowAll) {
            for (int i = 0; i < MAX_COMMENT_SIZE; i++) {
                final int index = i;
                View itemView = getView(index);
                if (itemView == null) {
                    throw new NullPointerException("listview item layout is null, please check getView()...");
                }
                // Passing the loop index as the child position keeps rows in list order.
                addView(itemView, index, layoutParams);
            }
        }else {
            for (int i = 0; i < mDatas.size(); i++) {
                final int index = i;
                View itemView = getView(index);
                if (itemView == null) {
                    throw new NullPointerException("listview item layout is null, please check getView()...");
                }
                addView(itemView, index, layoutParams);
            }
        }
    }

    /**
     * 获取评论列表Item布局
     * @param position
     * @return
     */
    private View getView(final int position) {
        // Created lazily on the first row and reused for all later rows.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(getContext());
        }
        // Inflated without a parent; the shared layoutParams are applied when the row is added.
        View convertView = layoutInflater.inflate(R.layout.user_album_detail_comment_item, null,false);

        TextView commentTv = (TextView) convertView.findViewById(R.id.commentTv);
        ImageView avatar_img = (ImageView) convertView.findViewById(R.id.avatar_img);
        TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);
        TextView time_tv = (TextView) convertView.findViewById(R.id.time_tv);
        // A fresh instance per row, installed on the text and read by both row listeners through
        // isPassToTv.
        final CircleMovementMethod circleMovementMethod = new CircleMovementMethod(itemSelectorColor, itemSelectorColor);

        final CommentItem bean = mDatas.get(position);

        String toReplyName = ""; //待回复人名字

        // The prefix is added only when a reply user exists with a non-empty name, giving text
        // like "回复 Name: body".
        if(bean.getRepay_user()!=null){
            toReplyName  = bean.getRepay_user().getMu_name();
        }
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(toReplyName)) {
            builder.append("回复 ");
            builder.append(setClickableSpan(toReplyName, bean.getRepay_user().getMu_id()));
            builder.append(": ");
        }
        String contentBodyStr = bean.getMc_text();
        builder.append(UrlUtils.formatUrlString(contentBodyStr));
        commentTv.setText(builder);
        commentTv.setMovementMethod(circleMovementMethod);

        //TextView单击事件
        commentTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row callback fires only when isPassToTv is true and a listener is set.
                if (circleMovementMethod.isPassToTv() && onItemClickListener != null) {//防止点击内容区域时出现冲突
                    onItemClickListener.onItemClick(position);
                }
            }
        });

        //TextView长按事件
        commentTv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed whenever isPassToTv is true, even with no listener
                // set.
                boolean longClick = false;
                if (circleMovementMethod.isPassToTv()) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(position);
                    }
                    longClick = true;
                }
                return longClick;
            }
        });

        //加载头像
        ImageLoadUtil.loadImageView(bean.getUser().getMu_avatar(), avatar_img, R.drawable.detail_avatar_secret);

        // Only logged-out users are sent to login; a logged-in tap does nothing, and rapid repeat
        // taps are ignored.
        avatar_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未登录时跳转登录页
                if(!TimeUtils.isFastDoubleClick() && !UserUtils.isUserLogin()){
                    ((BaseActivity) getContext()).intentTo(new Intent(getContext(), LoginActivity.class));
                }
            }
        });


        // mc_created holds seconds, so "1500000000" becomes 1500000000000 ms before formatting as
        // yyyy-MM-dd HH:mm; an empty value hides the time view.
        if(!TextUtils.isEmpty(bean.getMc_created())) {
            time_tv.setText(com.yh.sharecircle.utils.TimeUtils.millis2String(Long.parseLong(bean.getMc_created())*1000L, new SimpleDateFormat("yyyy-MM-dd HH:mm")));
            time_tv.setVisibility(VISIBLE);
        }else{
            time_tv.setVisibility(GONE);
        }

        // An empty user name hides the name view instead of showing a blank.
        if(!TextUtils.isEmpty(bean.getUser().getMu_name())) {
            name_tv.setText(bean.getUser().getMu_name());
            name_tv.setVisibility(VISIBLE);
        }else{
            name_tv.setVisibility(GONE);
        }
        return convertView;
    }

    /**
     * 回复昵称设置点击
     * @param textStr
     * @return
     */
    @NonNull
    private SpannableString setClickableSpan(final String textStr, final String id) {
        // The span covers the whole name. A tap opens UserInfoActivity with the reply user's id
        // for a logged-in user and LoginActivity otherwise, and both paths require the view's
        // context to be a BaseActivity.
        SpannableString subjectSpanText = new SpannableString(textStr);
        subjectSpanText.setSpan(new SpannableClickable(itemColor) {
            @Override
            public void onClick(View widget) {
                if(!TimeUtils.isFastDoubleClick()){
                    if(UserUtils.isUserLogin()){
                    Intent intent = new Intent(getContext(), UserInfoActivity.class);
                    intent.putExtra(UserInfoActivity.USER_ID,id);
                        ((BaseActivity) getContext()).intentTo(intent);
                    }else{
                        ((BaseActivity) getContext()).intentTo(new Intent(getContext(), LoginActivity.class));
                    }
                }
            }
        }, 0, subjectSpanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return subjectSpanText;
    }

    /**
     * 点击事件接口
     */
    public interface OnItemClickListener {
        /**
         * position is the index of the row's item in getDatas().
         */
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
}
