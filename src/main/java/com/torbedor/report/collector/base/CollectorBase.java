/*
 * Base of report collectors: a subclass rates the failure in check() and may set the user message
 * there, then fills upload messages and files in collectBySelf(). ReportSender reads all of it
 * back through the getters to build its zip. The getters hand out the live collections, not
 * copies.
 */
package com.torbedor.report.collector.base;

import com.torbedor.report.Severity;
import com.torbedor.report.report.ReportField;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers one report: check() rates it and may set the message shown to the user; collectBySelf()
 * adds the messages and files that are uploaded.
 */
public abstract class CollectorBase {

    protected final ReportField rf;
    protected final Map<String, String> extras;
    /**
     * Upload messages keep their insertion order, and a repeated key replaces the earlier value.
     */
    private final Map<String, String> uploadMessages = new LinkedHashMap<String, String>();
    private final List<File> uploadFiles = new ArrayList<File>();
    private String showUserMessage;

    public CollectorBase(ReportField rf, Map<String, String> extras) {
        this.rf = rf;
        this.extras = extras;
    }

    public abstract Severity check();

    public abstract void collectBySelf();

    protected void addUploadMessage(String key, String value) {
        uploadMessages.put(key, value);
    }

    protected void addUploadFile(File file) {
        uploadFiles.add(file);
    }

    protected void setShowUserMessage(String message) {
        showUserMessage = message;
    }

    public String getShowUserMessage() {
        return showUserMessage;
    }

    public ReportField getReportField() {
        return rf;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public Map<String, String> getUploadMessages() {
        return uploadMessages;
    }

    public List<File> getUploadFiles() {
        return uploadFiles;
    }
}
