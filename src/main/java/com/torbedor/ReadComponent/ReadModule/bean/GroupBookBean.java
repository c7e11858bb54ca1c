/*
 * Holds a book group parsed by fastjson from id, name, cover, relation_book_ids and total, plus a
 * local cursor curIndex into bookIds. Navigation methods look at neighbours of curIndex and return
 * -1 when there is none or bookIds is null. total is the group size as sent, while
 * getTotalCanReadCount counts only the ids actually listed.
 */
package com.torbedor.ReadComponent.ReadModule.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class GroupBookBean {

    @JSONField(name = "id")
    private long groupId;//书籍分组id
    @JSONField(name = "name")
    private String groupName;//书籍分组名称
    @JSONField(name = "cover")
    private String cover;//分组封面
    @JSONField(name = "relation_book_ids")
    private ArrayList<Integer> bookIds;//书籍id 数组
    private int curIndex;//当前阅读书籍id 在数组中的位置
    @JSONField(name = "total")
    private int total;//用此参数接分组总数，而非bookIds中记录的数量

    public ArrayList<Integer> getBookIds() {
        return bookIds;
    }

    public String getCover() {
        return cover;
    }

    public int getCurBookId() {
        // curIndex is never negative, because setCurIndex ignores negatives, so only the upper
        // bound needs checking here.
        if (bookIds != null && curIndex < bookIds.size())
            return bookIds.get(curIndex);
        return -1;
    }

    public int getCurIndex() {
        return curIndex;
    }

    public int getCurIndexByBookId(int bookId) {
        // A null list gives 0, but an id missing from a non-null list gives -1 from indexOf.
        if (bookIds == null)
            return 0;
        return bookIds.indexOf(bookId);
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getNextBookId() {
        int idx = curIndex + 1;
        if (bookIds != null && idx < bookIds.size())
            return bookIds.get(idx);
        return -1;
    }

    public int getPrevBookId() {
        int idx = curIndex - 1;
        // With curIndex 0, idx is -1 and the result is -1.
        if (bookIds != null && idx >= 0)
            return bookIds.get(idx);
        return -1;
    }

    public int getTotal() {
        return total;
    }

    public int getTotalCanReadCount() {
        if (bookIds == null)
            return 0;
        return bookIds.size();
    }

    /**
     * 分组未读数量
     */
    public int getUnReadCount(int curReadBookId) {
        if (bookIds == null)
            return 0;
        int index = bookIds.indexOf(curReadBookId);
        if (index < 0) {//如果当前阅读的bookId在已开放ids中没有找到，按当前位置处理
            index = curIndex;
        }
        // With ids [5,8,9], reading 8 gives index 1, so 3-1-1 = 1 unread. If the id is absent and
        // curIndex is 2, the count is 0. Math.max clamps negatives when curIndex is past the end.
        int unReadCount = bookIds.size() - index - 1;
        return Math.max(unReadCount, 0);
    }

    public boolean isFirstBook() {
        if (bookIds == null)
            return false;
        return curIndex == 0;
    }

    public boolean isLastBook() {
        if (bookIds == null)
            return false;
        // For an empty list this compares with -1, so it is false.
        return curIndex == bookIds.size() - 1;
    }

    public void setBookIds(ArrayList<Integer> bookIds) {
        this.bookIds = bookIds;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCurIndex(int index) {
        // Negative indexes are ignored, leaving the old value; there is no upper-bound check
        // against bookIds.
        if (index < 0)
            return;
        curIndex = index;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
