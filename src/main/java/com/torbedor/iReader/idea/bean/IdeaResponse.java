package com.torbedor.iReader.idea.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page of percent ideas, grouped by position (in hundredths of the chapter), and the total
 * over all groups.
 */
public class IdeaResponse {
    private int total;
    private HashMap<Double, ArrayList<ServerIdeaBean>> ideas = new HashMap<>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public HashMap<Double, ArrayList<ServerIdeaBean>> getIdeaBeanList() {
        return ideas;
    }

    public void setServerIdeaData(HashMap<Double, ArrayList<ServerIdeaBean>> ideas) {
        this.ideas = ideas;
    }
}
