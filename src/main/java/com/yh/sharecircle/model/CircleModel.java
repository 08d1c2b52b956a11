/*
 * A post as a multi-item entity: its type code doubles as the list item type. It also carries the
 * post's images, author, likes and comments, plus two expand flags that only the setters change.
 * The helper methods answer whether likes or comments exist and which like belongs to a user.
 */
package com.yh.sharecircle.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/** A post: 1 text, 2 images, 3 video, 4 link. */
public class CircleModel implements MultiItemEntity {
    private String mr_id;
    private String mr_uId;
    private String mr_content;
    private String mr_created;
    private String mr_updated;
    private String mr_open;
    private String mr_address;
    private String mr_width;
    private String mr_height;
    private String mr_video;
    private String mr_image;
    private String mr_url;
    /**
     * 1 text, 2 images, 3 video, 4 link, per the class note. The value is returned by getItemType.
     */
    private int mr_type;
    private List<PhotoInfo> image;
    private UserModel user;
    private List<FavortItem> zan_arr;
    private List<CommentItem> comment;
    /**
     * Not a post field read here; it records only what setPraiseExpand last stored, as does
     * commentExpand.
     */
    private boolean praiseExpand;
    private boolean commentExpand;

    public String getMr_id() {
        return mr_id;
    }

    public String getMr_uId() {
        return mr_uId;
    }

    public String getMr_content() {
        return mr_content;
    }

    public String getMr_created() {
        return mr_created;
    }

    public String getMr_updated() {
        return mr_updated;
    }

    public String getMr_open() {
        return mr_open;
    }

    public String getMr_address() {
        return mr_address;
    }

    public String getMr_width() {
        return mr_width;
    }

    public String getMr_height() {
        return mr_height;
    }

    public String getMr_video() {
        return mr_video;
    }

    public String getMr_image() {
        return mr_image;
    }

    public String getMr_url() {
        return mr_url;
    }

    public int getMr_type() {
        return mr_type;
    }

    public List<PhotoInfo> getImage() {
        return image;
    }

    public UserModel getUser() {
        return user;
    }

    public List<FavortItem> getZan_arr() {
        return zan_arr;
    }

    public List<CommentItem> getComment() {
        return comment;
    }

    /**
     * Lets the comment list be replaced in place, for example after a new comment.
     */
    public void setComment(List<CommentItem> comment) {
        this.comment = comment;
    }

    public boolean isPraiseExpand() {
        return praiseExpand;
    }

    public void setPraiseExpand(boolean praiseExpand) {
        this.praiseExpand = praiseExpand;
    }

    public boolean isCommentExpand() {
        return commentExpand;
    }

    public void setCommentExpand(boolean commentExpand) {
        this.commentExpand = commentExpand;
    }

    @Override
    public int getItemType() {
        // The multi-item adapter picks the row layout from this, so an unknown mr_type has no
        // matching layout.
        return mr_type;
    }

    public boolean hasFavort() {
        // Null and empty both count as having no likes; hasComment treats comment the same way.
        return zan_arr != null && !zan_arr.isEmpty();
    }

    public boolean hasComment() {
        return comment != null && !comment.isEmpty();
    }

    /** The id of the like that the user gave this post, or "". */
    public String getCurUserFavortId(String uid) {
        // Returns the first like whose user id equals uid, skipping likes with no user. Example:
        // likes {7, u1} and {9, u2} with uid "u2" give "9". uid must not be null if any like has a
        // user.
        if (zan_arr != null) {
            for (FavortItem item : zan_arr) {
                if (item.getUser() != null && uid.equals(item.getUser().getMu_id())) return item.getMz_id();
            }
        }
        return "";
    }
}
