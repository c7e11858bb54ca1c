package com.torbedor.iReader.task;

import com.torbedor.iReader.tools.Util;

import java.util.Date;

class BaseTask {
    protected Date date;

    /**
     * Leaves date null, so getTaskDate returns an empty string until a date exists.
     */
    public BaseTask() {
        super();
    }

    public BaseTask(Date date) {
        super();
        this.date = date;
    }

    /**
     * @return the task date as yyyy-MM-dd, or an empty string if no date is set
     */
    public String getTaskDate() {
        if (date == null)
            return "";
        return Util.getTimeFormatStr(date, "yyyy-MM-dd");
    }
}
