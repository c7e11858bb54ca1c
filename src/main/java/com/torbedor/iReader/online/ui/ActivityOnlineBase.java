package com.torbedor.iReader.online.ui;

import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;

/**
 * An online page that shows a list dialog; ItemClickListener marks the tapped item in it.
 */
public class ActivityOnlineBase extends ActivityOnline {
    ListDialogHelper itemListView;
}
