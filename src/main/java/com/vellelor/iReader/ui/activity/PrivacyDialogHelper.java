package com.vellelor.iReader.ui.activity;

/**
 * The name PluginBridge uses for PrivacyDialogUtil.
 */
public class PrivacyDialogHelper extends PrivacyDialogUtil {
}
