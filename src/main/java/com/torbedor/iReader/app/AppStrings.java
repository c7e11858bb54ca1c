/*
 * Holds shared user-facing messages, each resolved once from AppState's resources when the class
 * is first loaded. Fields and static blocks run in textual order, and the later alias fields reuse
 * values already resolved instead of looking them up again. Because values are fixed at class
 * load, a later locale or resource change does not alter them. If the resource lookup throws
 * during loading, class initialisation fails and the class cannot be used afterwards.
 */
package com.torbedor.iReader.app;

import com.torbedor.iReader.common.R;

/**
 * 共用String常量
 * 提示信息等的国际化字符串要分模块写到各自模块中去。
 *
 */
public class AppStrings {
    /**
     * Resources must be reachable through AppState before the first access to any field of this
     * class. That first access runs every initialiser in the class.
     */
    public static final String addBookshelfSuccess = AppState.getResources().getString(R.string.add_bookshelf_succ);
    public static final String backupSuccess = AppState.getResources().getString(R.string.backup_success);
    public static final String restoreSuccess = AppState.getResources().getString(R.string.restore_success);
    public static final String backupError = AppState.getResources().getString(R.string.backup_error);
    public static final String restoreError = AppState.getResources().getString(R.string.restore_error);
    public static final String waitingBackup = AppState.getResources().getString(R.string.waiting_backup);
    public static final String backupData = AppState.getResources().getString(R.string.backup_data);
    public static final String onlineBackUp = AppState.getResources().getString(R.string.online_back_up);
    public static final String waitingRestore = AppState.getResources().getString(R.string.waiting_restore);
    public static final String onlineBackRestore = AppState.getResources().getString(R.string.online_back_restore);

    static {
        AppState.getResources().getString(R.string.zhifubao_subject);
        AppState.getResources().getString(R.string.zhifubao_body);
    }


    public static final String chapDownloadIng = AppState.getResources().getString(R.string.chap_download_ing);
    public static final String tipNetError = AppState.getResources().getString(R.string.tip_net_error);
    public static final String chapDownloadFeeInfo = AppState.getResources().getString(R.string.chap_download_fee_infor);
    public static final String chapDownloadBuyFail = AppState.getResources().getString(R.string.chap_download_buy_fail);
    public static final String downloadFail = AppState.getResources().getString(R.string.download_fail);

    public static final String openingTip = AppState.getResources().getString(R.string.opening_tip);
    public static final String packAcceptSuccess = AppState.getResources().getString(R.string.pack_accept_success);

    public static final String dealingTip = AppState.getResources().getString(R.string.dealing_tip);

    // Names the downloader and reader use for the messages above.
    public static final String tipAddedToShelf = addBookshelfSuccess;
    /**
     * These aliases must stay below the fields they copy. Java rejects a forward reference by
     * simple name in a static initialiser, so moving them up would not compile.
     */
    public static final String tipNetworkError = tipNetError;
    public static final String tipDownloadError = downloadFail;
    /**
     * Both download error names carry the same downloadFail text.
     */
    public static final String tipDownloadInfoError = downloadFail;
    public static final String chapFeeTip = chapDownloadFeeInfo;
    /**
     * Unlike the aliases above, these two fields look up resource strings of their own.
     */
    public static final String tipLoading = AppState.getResources().getString(R.string.tip_loading);
    public static final String tipTaskExists = AppState.getResources().getString(R.string.response_download_task_added);

    static {
        AppState.getResources().getString(R.string.sms_login_fail);
        AppState.getResources().getString(R.string.sms_login_succ);
        AppState.getResources().getString(R.string.authorize_sucess);
    }
}
