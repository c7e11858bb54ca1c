/*
 * Report severity levels; the constructor discards the text argument.
 */
package com.torbedor.report;

/**
 * 功能：严重等级
 */

public enum Severity {
    ERROR("error"),
    WARNING("warning"),
    INFO("info");

    Severity(String text) {

    }
}
