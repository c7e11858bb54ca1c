package com.torbedor.iReader.idea.bean;

import android.text.TextUtils;

import com.torbedor.iReader.account.AccountManager;

/**
 * One idea as shown in the idea lists, either the user's own (LocalIdeaBean) or a server one
 * (ServerIdeaBean). The like and VIP fields come from the server and are copied onto local copies.
 */
public class IdeaBean extends NoteListItem {
    /** Server id of the idea. */
    public String id;
    public String unique;
    public String remark;
    public String nickName;
    public String userId;
    public String topic_id;
    public String circle_id;
    public int likeNum;
    public boolean liked;
    public boolean isAuthor;
    public boolean is_vip;
    public int level;
    public String userVipStatus;
    /** 0 not seen yet, 1 exposed and reported, 2 to be checked again. */
    public int exposeState;

    public String getRemark() {
        return remark;
    }

    /**
     * The remark as shown: runs of blank lines are folded into one line break and the ends are
     * trimmed. Null when there is no remark.
     */
    public CharSequence getRemarkFormat() {
        String text = getRemark();
        if (text == null) {
            return null;
        }
        return text.replaceAll("(\\s*\\n)+", "\n").trim();
    }

    public String getUnique() {
        return unique;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserIcon() {
        return null;
    }

    public String getTopicId() {
        return topic_id;
    }

    public String getCycleId() {
        return circle_id;
    }

    /**
     * Creation time in milliseconds; list loaders sort by it, newest first.
     */
    public long getIdeaTime() {
        return 0;
    }

    public boolean isPrivate() {
        return false;
    }

    /**
     * True when the idea belongs to a user other than the one signed in.
     */
    public boolean isOrthersIdea() {
        String user = getUserId();
        return !TextUtils.isEmpty(user) && !user.equalsIgnoreCase(AccountManager.getInstance().getUserName());
    }

    /**
     * Only rows that have not been reported yet are exposed.
     */
    public boolean needExpose() {
        return exposeState != 1;
    }
}
