package com.torbedor.iReader.idea.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An idea from the idea server. json2Bean reads one list entry; the loaders then stamp the book,
 * chapter and group (paragraph id, or percent in hundredths) it was listed under. ServerIdeaDao
 * keeps them in the "serverIdea" table, the like state as JSON in ext2.
 */
public class ServerIdeaBean extends IdeaBean {
    public int bookId;
    public int chapterId;
    public double groupId;
    public String content;
    public String avatar;
    /** The author's account name, the same as userId. */
    public String userName;
    public String ownerName;
    public String uniqueCheck;
    public String ideaUnique;
    /** True for percent ideas (stored with isPercent 0), false for paragraph ideas. */
    public boolean isEpub;
    public int ext1;
    /** "热门" for hot ideas, "" otherwise. */
    public String tag = "";
    public String label = "";
    public String time;
    public long commentCount;
    /** 1 when the idea's author wrote the book. */
    public int authorType;
    public JSONObject commentInfo;
    public ExtInfo extInfo = new ExtInfo();
    public LikeState likeState = new LikeState();

    /**
     * Like and VIP state shown by the new idea list.
     */
    public static class ExtInfo {
        public boolean isVip;
        public boolean liked;
        public int likeCount;
    }

    /**
     * The server-side state that has no column of its own; kept as JSON in ext2.
     */
    public static class LikeState {
        public boolean liked;
        public int likeNum;
        public boolean isAuthor;
        public boolean isVip;
        public int level;
        public String userVipStatus;
        public String avatarFrame;

        public String toJsonString() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("liked", liked);
                jo.put("likeNum", likeNum);
                jo.put("isAuthor", isAuthor);
                jo.put("isVip", isVip);
                jo.put("level", level);
                jo.put("userVipStatus", userVipStatus == null ? "" : userVipStatus);
                jo.put("avatarFrame", avatarFrame == null ? "" : avatarFrame);
            } catch (JSONException e) {
            }
            return jo.toString();
        }

        /**
         * Reads back what toJsonString wrote. Empty or broken text leaves the defaults.
         */
        public void readAvatarFramUrlFromDB(String json) {
            if (TextUtils.isEmpty(json)) {
                return;
            }
            try {
                JSONObject jo = new JSONObject(json);
                liked = jo.optBoolean("liked");
                likeNum = jo.optInt("likeNum");
                isAuthor = jo.optBoolean("isAuthor");
                isVip = jo.optBoolean("isVip");
                level = jo.optInt("level");
                userVipStatus = jo.optString("userVipStatus");
                avatarFrame = jo.optString("avatarFrame");
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Parses one idea of a server list:
     * {"id","topic_id","circle_id","content","uniquecheck","user_name","nick_name","avatar",
     * "avatar_frame","level","is_vip","vip_status","like_num","liked","is_author","tag","time",
     * "comment_num","author_type","comment"}. Missing keys give empty values; text that is not a
     * JSON object gives an empty bean.
     */
    public static ServerIdeaBean json2Bean(String json) {
        ServerIdeaBean bean = new ServerIdeaBean();
        JSONObject jo;
        try {
            jo = new JSONObject(json);
        } catch (Exception e) {
            return bean;
        }
        bean.id = jo.optString("id");
        bean.topic_id = jo.optString("topic_id");
        bean.circle_id = jo.optString("circle_id");
        bean.content = jo.optString("content");
        bean.remark = bean.content;
        bean.uniqueCheck = jo.optString("uniquecheck");
        bean.unique = bean.uniqueCheck;
        bean.ideaUnique = bean.uniqueCheck;
        bean.userId = jo.optString("user_name");
        bean.userName = bean.userId;
        bean.ownerName = bean.userId;
        bean.nickName = jo.optString("nick_name");
        bean.avatar = jo.optString("avatar");
        bean.level = jo.optInt("level");
        bean.is_vip = jo.optBoolean("is_vip");
        bean.userVipStatus = jo.optString("vip_status");
        bean.likeNum = jo.optInt("like_num");
        bean.liked = jo.optBoolean("liked");
        bean.isAuthor = jo.optBoolean("is_author");
        bean.tag = jo.optString("tag");
        bean.label = bean.tag;
        bean.time = jo.optString("time");
        bean.commentCount = jo.optLong("comment_num");
        bean.authorType = jo.optInt("author_type");
        bean.commentInfo = jo.optJSONObject("comment");

        bean.extInfo.isVip = bean.is_vip;
        bean.extInfo.liked = bean.liked;
        bean.extInfo.likeCount = bean.likeNum;

        bean.likeState.liked = bean.liked;
        bean.likeState.likeNum = bean.likeNum;
        bean.likeState.isAuthor = bean.isAuthor;
        bean.likeState.isVip = bean.is_vip;
        bean.likeState.level = bean.level;
        bean.likeState.userVipStatus = bean.userVipStatus;
        bean.likeState.avatarFrame = jo.optString("avatar_frame");
        return bean;
    }

    /**
     * Rows read from the database carry the text in content only.
     */
    @Override
    public String getRemark() {
        return remark != null ? remark : content;
    }

    @Override
    public String getUnique() {
        return unique != null ? unique : uniqueCheck;
    }

    @Override
    public String getUserIcon() {
        return avatar;
    }

    /**
     * The list time sorts newest first; "time" is milliseconds when it is a number.
     */
    @Override
    public long getIdeaTime() {
        try {
            return Long.parseLong(time);
        } catch (Exception e) {
            return 0;
        }
    }
}
