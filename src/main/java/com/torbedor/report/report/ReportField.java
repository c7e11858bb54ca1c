package com.torbedor.report.report;

import com.torbedor.report.collector.OpenBookReportCollector;
import com.torbedor.report.collector.base.CollectorBase;

/**
 * Report entries. An entry names its collector; ReportManager counts reports per name and day,
 * and sends entries of code 2 to OpenBookSilentUploader as well.
 */
public enum ReportField {
    OPEN_BOOK(2, "open_book", OpenBookReportCollector.class);

    private final int code;
    private final String name;
    private final Class<? extends CollectorBase> collector;

    ReportField(int code, String name, Class<? extends CollectorBase> collector) {
        this.code = code;
        this.name = name;
        this.collector = collector;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public Class<? extends CollectorBase> getCollector() {
        return collector;
    }
}
