package com.torbedor.report.report;

import com.torbedor.report.Severity;

public class ReportSenderFactory {

    /**
     * A sender for the collector's rating; null without one.
     */
    public static ReportSender create(Severity severity) {
        return severity == null ? null : new ReportSender(severity);
    }
}
