package com.torbedor.iReader.idea.bean;

import java.util.ArrayList;

/**
 * One page of a paragraph's idea list and the paragraph's total idea count.
 */
public class IdeaListData {
    private int total;
    private ArrayList<ServerIdeaBean> ideas;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<ServerIdeaBean> getIdeaBeanList() {
        return ideas;
    }

    public void setServerIdeaData(ArrayList<ServerIdeaBean> ideas) {
        this.ideas = ideas;
    }
}
