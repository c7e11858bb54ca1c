/*
 * Fastjson-mapped, Java-serializable model of a book list's detail data: its info block, the
 * owning user and its books. Every field is public and each string and object field is marked
 * nullable, so callers check before use; counts such as favNum, like and count arrive as strings.
 * Book also carries fields beyond the JSON keys for per-item display state, plus shared label and
 * color constants.
 */
package com.torbedor.iReader.online.ui.booklist.detail.model;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class BookListDetailModel implements Serializable {

    /**
     * A fixed value keeps serialized instances readable across compatible class changes; each
     * nested class declares its own.
     */
    private static final long serialVersionUID = 1L;

    @JSONField(name = "info")
    @Nullable
    public Info info;

    @JSONField(name = "user")
    @Nullable
    public User user;

    @JSONField(name = "books")
    @Nullable
    public List<BookListDetailModel.Book> books;

    public static class Info implements Serializable {
        @JSONField(name = "name")
        @Nullable
        public String name;

        @JSONField(name = "isPublic")
        @Nullable
        public String isPublic;

        /**
         * Stored as collectNum although the JSON key is favNum; the same renaming applies to
         * favable, urlEdit and, in Book, icon.
         */
        @JSONField(name = "favNum")
        @Nullable
        public String collectNum;

        @JSONField(name = "updateTime")
        @Nullable
        public String updateTime;

        @JSONField(name = "status")
        @Nullable
        public String status;

        /**
         * A primitive boolean, so it reads false when the key is absent.
         */
        @JSONField(name = "favable")
        public boolean canCollect;

        @JSONField(name = "desc")
        @Nullable
        public String desc;

        @JSONField(name = "shareAction")
        @Nullable
        public String shareAction;

        @JSONField(name = "urlEdit")
        @Nullable
        public String editUrl;

        @JSONField(name = "count")
        @Nullable
        public String count;

        private static final long serialVersionUID = 1L;
    }

    public static class User implements Serializable {
        @JSONField(name = "nickName")
        @Nullable
        public String nickName;

        @JSONField(name = "userName")
        @Nullable
        public String userName;

        @JSONField(name = "homepage")
        @Nullable
        public String homepage;

        @JSONField(name = "avatar")
        @Nullable
        public String avatar;
        private static final long serialVersionUID = 1L;
    }

    public static class Book implements Serializable {
        /**
         * Fixed label texts; the JSON icon value lands in tag.
         */
        public final static String ICON_SHANGXING = "上新";
        public final static String ICON_DUJIA = "独家";
        public final static String ICON_SHOUFA = "首发";

        @JSONField(name = "name")
        @Nullable
        public String name;

        @JSONField(name = "author")
        @Nullable
        public String author;

        @JSONField(name = "category")
        @Nullable
        public String category;

        @JSONField(name = "bookRating")
        @Nullable
        public String bookRating;

        @JSONField(name = "cover")
        @Nullable
        public String cover;

        @JSONField(name = "icon")
        @Nullable
        public String tag;

        @JSONField(name = "description")
        @Nullable
        public String description;

        @JSONField(name = "id")
        @Nullable
        public String id;

        @JSONField(name = "like")
        @Nullable
        public String like;

        @JSONField(name = "likable")
        public boolean likable;

        @JSONField(name = "dislike")
        @Nullable
        public String dislike;

        @JSONField(name = "dislikeable")
        public boolean dislikeable;

        @JSONField(name = "canAddBookshelf")
        public boolean canAddBookshelf;

        @JSONField(name = "readable")
        public boolean readable;

        @JSONField(name = "url")
        @Nullable
        public String url;

        private static final long serialVersionUID = 1L;

        /**
         * This field and the three below have no explicit JSON name and hold per-item state
         * alongside the server data.
         */
        public boolean expanded;

        public boolean isAddShowEvent = false;
        public boolean isEdited;

        public boolean pendingLikeAnimate = false;

        /**
         * parseColor reads eight hex digits as AARRGGBB, so the leading pair is alpha and each of
         * the three colors is partly transparent; being static final, they are computed once when
         * Book is initialized.
         */
        @ColorInt
        public final static int tagColor = Color.parseColor("#A54A90E2");

        @ColorInt
        public final static int priceColor = Color.parseColor("#CCE8554D");

        @ColorInt
        public final static int contentColor = Color.parseColor("#CC6EC282");
    }
}
