/*
 * Search result row for adding books to a book list. The JSON keys bookId, bookName, bookAuthor
 * and picUrl map onto shorter field names, and the row carries a selection flag.
 */
package com.torbedor.iReader.online.ui.booklist.add.model;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 搜索到的书籍列表 Model
 */
public class BookListSearchBookModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @JSONField(name = "bookId")
    @Nullable
    public String id;

    @JSONField(name = "bookName")
    @Nullable
    public String name;

    @JSONField(name = "bookAuthor")
    @Nullable
    public String author;

    /**
     * Has no JSONField name, so it binds by its own field name and starts as "" rather than null.
     */
    @Nullable
    public String desc = "";

    @JSONField(name = "picUrl")
    @Nullable
    public String pic;

    /**
     * Left out of equals and hashCode, so selected and unselected copies of a book still compare
     * equal.
     */
    public boolean isSelect;

    /**
     * Two rows are equal when id, name and author match, with null equal only to null. desc, pic
     * and isSelect are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BookListSearchBookModel)) return false;

        BookListSearchBookModel that = (BookListSearchBookModel) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return author != null ? author.equals(that.author) : that.author == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (author != null ? author.hashCode() : 0);
        return result;
    }

}
