/*
 * Runs background downloads for the text-to-speech plugin and its dat voice data pack through one
 * lazily created singleton. Plugin downloads are handed to TtsPluginDownloader, and
 * invalidateStatus maps plugin download states onto a reusable progress dialog; after install,
 * showInstalledSuccess moves on to the dat pack. Dat downloads resume with an HTTP Range header
 * into a versioned zip, which is then unzipped into mDatPath and its version recorded. Versions,
 * URL and resource name are kept in SocketPreferences, and the need-download checks compare the
 * stored values with the newest ones. Cancelling from the dialog or its close icon always goes
 * through cancelRequest.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.utils

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager
import com.torbedor.ReadComponent.TtsModule.Tts.TtsController
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TtsDownloadState
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.TTSDownloadPluginView
import com.torbedor.iReader.DB.SocketPreferences
import com.torbedor.iReader.app.AppConfig
import com.torbedor.iReader.app.AppState
import com.torbedor.iReader.common.R
import com.torbedor.iReader.plugin.LocalPlugin
import com.torbedor.iReader.plugin.PluginUtil
import com.torbedor.iReader.plugin.ZipPlugin2
import com.torbedor.iReader.tools.FileUtil
import com.torbedor.iReader.tools.LogUtil
import com.torbedor.iReader.ui.view.widget.dialog.CustomDialogBuilder
import com.torbedor.net.DATA_ON_FILE
import com.torbedor.net.HttpChannel
import org.jetbrains.annotations.NotNull
import org.json.JSONObject
import java.io.File
import java.lang.ref.WeakReference

private const val TRACK_TYPE_TTS = "dev_Tts_Track_Plugin_Download"

private const val TRACK_TYPE_DAT = "dev_Tts_Track_DAT_Download"

private const val TAG = "nihao"

private const val FRONT_RESOURCE_PATH = "model/"

//后台下载语音插件和扩展包，不影响用户使用
class TTSSilentDownloadManager private constructor() {

    /**
     * Created by getProgressView each time a dialog is built; holds the message text and close
     * icon that the progress helpers update.
     */
    private var mTtsDownloadPluginView: TTSDownloadPluginView? = null
    /**
     * Reused only while the current activity is the same one held weakly in mDialogActivity;
     * otherwise initProgressDialog builds a new dialog.
     */
    private var mProgressDialog: CustomDialogBuilder? = null
    private var mDialogActivity: WeakReference<Activity>? = null

    private var isDownloadingDat: Boolean = false

    /**
     * lastProgress and lastSetTime throttle showTTSDownlaodProgressDialog; resetSymbol clears both
     * before each new download.
     */
    private var lastProgress: String? = null
    private var lastSetTime: Long = 0
    /**
     * mIsTTSUpdate selects the update wording over the download wording in messages; mIsUpdate
     * marks that an existing plugin or dat pack is being replaced and drives the silent toast
     * flag.
     */
    private var mIsTTSUpdate: Boolean = false
    private var mIsUpdate: Boolean = false

    /**
     * Resource folder name read from preferences; initData builds mDatPath from it, and mDatPath
     * is the unzip target.
     */
    private var RESOURCE_PATH: String? = null
    private var mDatPath: String = ""
    private lateinit var mDatZipPath: String
    private var mHttpChannel: HttpChannel? = null
    /**
     * Size of the partial zip already on disk; it is the Range start and the offset in the
     * progress math.
     */
    private var mFileCurSize = 0
    /**
     * Set by cancelRequest so that queued progress updates are dropped; resetSymbol clears it.
     */
    private var mIsCanceled: Boolean = false

    /**
     * Paths are derived here only when a resource name is stored; the trigger methods call
     * initData again in any case.
     */
    init {
        RESOURCE_PATH = getTTSResource()
        if (!TextUtils.isEmpty(RESOURCE_PATH)) {
            initData()
        }
    }

    /**
     * Setting both versions to -1 and the URL to null makes isDataSupportDatDownload false until
     * new values are stored; the unpacked folder is then deleted.
     */
    fun clearData(){
        dismissProgress()
        setTTSDatDownloadedVersion(-1)
        setTTSDatVersion(-1)
        setTTSDatUrl(null)
        FileUtil.deleteDirectory(File(mDatPath))
    }
    /**
     * A null state is ignored, and status codes not listed below do nothing.
     */
    fun invalidateStatus(ttsDownloadState: TtsDownloadState?) {
        val ttsStatus = ttsDownloadState?:return
        when (ttsStatus.status) {
            1 -> {//下载中，显示进度
                showTTSDownlaodProgressDialog("语音朗读插件" + (if (mIsTTSUpdate) "更新" else "下载") + "中(" + ttsStatus.progress + "%)")
            }
            -1 -> {//下载失败，提示下载失败
                // Zeroing the stored version makes the next isTTSPluginNeedDownload check see a
                // version older than the newest, so an installed plugin that has an update is
                // fetched again.
                SocketPreferences.getInstance().seFloat("tts_plug_version", 0.0F)
                //隐藏进度浮层的关闭按钮
                hideTTSProgressClose()
                AppState.showToast("语音朗读插件下载失败，请稍后重试")
            }
            6 -> {//安装成功，之后启动下载DAT
                hideTTSProgressClose()
                //显示安装成功
                showInstalledSuccess()
            }
            5 -> {//安装中，显示安装中
                if (mIsTTSUpdate) {
                    setTTSProgressText("语音朗读插件更新安装中...")
                } else {
                    setTTSProgressText("语音朗读插件安装中...")
                }
                //隐藏进度浮层的关闭按钮
                hideTTSProgressClose()
            }
            7 -> {//开始下载插件
                dismissProgress()
                //判断是否已经安装，是否需要更新
                mIsTTSUpdate = isTTSPluginInstalled()
                // Storing the newest version before downloading makes isTTSPluginNeedDownload
                // report no update for that version until the download fails or is cancelled,
                // unless the plugin is not installed.
                SocketPreferences.getInstance()
                    .seFloat("tts_plug_version", PluginUtil.getPluginNewestVersion("plugin_tts").toFloat())
                //开始下载插件
                toDownloadTTSPlugIn()
            }
        }
    }
    /**
     * Cancels the HTTP request, resets the stored plugin version and the dat flag so both can be
     * retried, and sets mIsCanceled so later progress text is ignored.
     */
    private fun cancelRequest() {
        if (mHttpChannel != null) {
            mHttpChannel?.cancel()
        }
        mIsCanceled = true
        SocketPreferences.getInstance().seFloat("tts_plug_version", 0.0F)
        isDownloadingDat = false
        TtsPluginDownloader.instance().changeDownloadStatus()
        dismissProgress()
    }

    //后台下载dat数据包
    fun triggerDatDownloadSlient(){
        if(!isCanGoSlientDownload()){
            //如果正在听书，直接返回
            return
        }
        // Rebuilds mDatPath, because the stored resource name may have changed since construction.
        initData()

        if(isTTSPluginNeedDownload()){
            //如果插件更新，等待插件更新完后再进行dat包下载
            return
        }
        var ttsUrl: String? = getTTSDatUrl()
        if(TextUtils.isEmpty(ttsUrl)){
            //下载地址为空，返回
            return
        }
        // 下载中直接返回
        if (isDownloadingDat) {
            return
        }
        if (isTTSDatNeedDownload()) {
            dismissProgress()
            //3，下载
            ttsUrl?.let {
                toDownloadDat(it)
            }
        } else if (isInTTSFragment()) {
            //已经下载完成，走就绪回调
            AppState.getCurrHandler()
                    .sendEmptyMessage(90075)
        }
    }
    //后台下载语音插件和扩展包，不影响用户使用
    fun triggerTTSDownloadSlient(isWifi: Boolean) {
        initData()
        mIsTTSUpdate = isTTSPluginInstalled()
        // Returns early only when the plugin is missing, isWifi is true and AppConfig.getNetType()
        // is not 3; an installed plugin always goes on to the update checks.
        if (!isTTSPluginInstalled() && isWifi && AppConfig.getNetType() != 3) {
            return
        }
        // When the plugin needs a download, the dat pack is not started here; showInstalledSuccess
        // starts it after the install.
        if (isTTSPluginNeedDownload()) {
            //2，如果插件需要更新，只更新插件。
            toDownloadTTSPlugIn()
        } else {
            if(isDataSupportDatDownload()){
                //3，dat包下载更新，资源解压到剧本文件夹
                triggerDatDownloadSlient()
            }
        }
    }

    //判断数据里，是否有对dat进行下载和更新，没有的话，不要下载。
    private fun isDataSupportDatDownload():Boolean{
        // True only when a URL, a positive dat version and a resource name are all stored; for
        // example, a stored dat version of 0 disables dat downloads.
        return !(TextUtils.isEmpty(getTTSDatUrl()) || getTTSDatVersion() <= 0 || TextUtils.isEmpty(getTTSResource()))
    }

    companion object {
        /**
         * The synchronized lazy initializer, together with the private constructor, yields one
         * shared instance.
         */
        val instance: TTSSilentDownloadManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            TTSSilentDownloadManager()
        }
    }

    /**
     * Drops the last character of the plugin directory path, then appends "model/" and the
     * resource name; for example "/p/tts/" with "abc" gives "/p/ttsmodel/abc".
     */
    private fun initData(){
        val rootPath = PluginUtil.getPlugDir("plugin_tts")
        RESOURCE_PATH = getTTSResource()
        rootPath.substring(0, rootPath.length - 1).run {
            mDatPath = "${this}model/$RESOURCE_PATH"
        }

    }

    /**
     * Runs on the UI thread and makes sure the dialog exists and is showing before the text is
     * set.
     */
    fun setTTSProgressText(text: String?) {
        AppState.runOnUiThread {
            initProgressDialog()
            mTtsDownloadPluginView?.messageText?.text = text
        }
    }
    private fun initProgressDialog() {
        // The dialog is built once per activity and reused. Later calls only show it again if it is hidden.
        val activity = AppState.getCurrActivity()
        // A new dialog is built when none exists yet, or when the weakly held activity is gone or
        // differs from the current one.
        if (null == mProgressDialog || mDialogActivity?.get() !== activity) {
            val dialog = CustomDialogBuilder.newDialog(activity)
                .setTheme(R.style.DialogFullScreen)
                .setGravity(Gravity.CENTER)
                .setUseAnimation(false)
                .setWindowWidth(WindowManager.LayoutParams.WRAP_CONTENT)
                .setBackgroundResource(R.color.transparent)
                .setCanceledOnTouchOutside(false)
                .setRootView(getProgressView())
                .create()

            mProgressDialog = dialog
            mDialogActivity = WeakReference(activity)

            // Cancelling the dialog aborts the download exactly as the close icon does.
            mProgressDialog?.setOnCancelListener {
                cancelRequest()
            }
        }

        if (mProgressDialog?.isShowing != true) {
            mProgressDialog?.show()
        }
    }
    /**
     * Drops an update after a cancel, when its text is unchanged, or on low versions when it comes
     * within 500 ms of the last shown one; for example, texts at 0 ms and 300 ms show only the
     * first.
     */
    private fun showTTSDownlaodProgressDialog(text: String) {
        AppState.runOnUiThread {
            if (mIsCanceled) {
                return@runOnUiThread
            }
            initProgressDialog()
            // 进度未变化不刷新
            if (text == lastProgress) {
                return@runOnUiThread
            }
            //文字变化太快，低版本处理
            if (UtilTools.isLowVersion() && lastSetTime > 0) {
                val current = System.currentTimeMillis()
                if ((current - lastSetTime) < 500) {
                    return@runOnUiThread
                }
            }
            // 下载中显示关闭按钮
            val closeIcon = mTtsDownloadPluginView?.closeIcon
            if (closeIcon?.visibility != View.VISIBLE) {
                closeIcon?.visibility = View.VISIBLE
            }
            // Time and text are recorded only when the text is actually shown, so the throttle
            // compares against the last displayed update.
            lastSetTime = System.currentTimeMillis()
            lastProgress = text
            mTtsDownloadPluginView?.messageText?.text = text
        }
    }
    /**
     * 是否是听书类型已安装
     * @return Boolean
     */
    fun isTTSPluginInstalled(): Boolean {
        val plugin = ZipPlugin2("plugin_tts")
        return plugin.isInstall(0.0, false)
    }

    fun isTTSPluginNeedDownload(): Boolean {
        val plugin: LocalPlugin = ZipPlugin2("plugin_tts")
        if (!plugin.isInstall(0.0, false)) {
            //1，语音插件不存在，下载
            return true
        } else {
            //存在并通过SP判断版本是否需要更新
            val curPlugVserion = SocketPreferences.getInstance().getFloat("tts_plug_version", 0.0F)
            val newestPlugVersion: Double = PluginUtil.getPluginNewestVersion("plugin_tts")
            // Both conditions are needed: a stored version below the newest and plugin.hasUpdate;
            // for example, stored 1.2, newest 1.5 and hasUpdate true return true and set
            // mIsUpdate.
            if (curPlugVserion < newestPlugVersion && plugin.hasUpdate(newestPlugVersion)) {
                mIsUpdate = true
                return true
            }
        }
        return false
    }
    private fun toDownloadTTSPlugIn() {
        // Clears the throttle and cancel state so that progress from the new download is
        // displayed.
        resetSymbol()
        TtsPluginDownloader.instance().downloadTTS()
    }
    private fun resetSymbol() {
        lastProgress = null
        lastSetTime = 0
        mIsCanceled = false
    }
    fun isCanGoSlientDownload():Boolean{
        // False while TTS is active or the controller reports installed, which stops
        // triggerDatDownloadSlient before it does any work.
        return !(TtsManager.isInTTS() || TtsManager.getInstance() != null && TtsManager.getInstance().ttsController != null && TtsManager.getInstance().ttsController.isInstalled)
    }
    private fun isInTTSFragment():Boolean{
        return TtsManager.isTTSPlayerFragment()
    }
    private fun setTTSDatDownloadedVersion(version: Int) {
        // Downloaded and latest dat versions are stored per TTS type, while the URL and resource
        // keys are shared by all types.
        SocketPreferences.getInstance().setInt("sp_tts_dat_downloaded_version" + TtsController.getTtsType(), version)//dat数据包下载后 保存下载的版本
    }

    private fun getTTSDatDownloadedVersion():Int{
        return SocketPreferences.getInstance().getInt("sp_tts_dat_downloaded_version" + TtsController.getTtsType(), -1)
    }
    fun setTTSDatUrl(url: String?) {
        SocketPreferences.getInstance().setString("sp_tts_dat_url", url)
    }
    private fun getTTSDatUrl():String?{
        return SocketPreferences.getInstance().getString("sp_tts_dat_url", null)
    }

    fun setTTSDatVersion(version: Int) {
        SocketPreferences.getInstance().setInt("sp_tts_dat_version" + TtsController.getTtsType(), version)
    }
    private fun getTTSDatVersion():Int{
        return SocketPreferences.getInstance().getInt("sp_tts_dat_version" + TtsController.getTtsType(), -1)
    }
    fun setTTSResource(meta:String?) {//设置资源路径
        SocketPreferences.getInstance().setString("sp_tts_slient_resource", meta)
    }

    private fun getTTSResource():String?{//获取资源路径
        return SocketPreferences.getInstance().getString("sp_tts_slient_resource", null)
    }

    /**
     * dat是否需要下载
     * @return Boolean
     */
    fun isTTSDatNeedDownload(): Boolean {
        // Checked in order: dat support, never downloaded (-1), newer version, then missing
        // unpacked folder; for example, downloaded 3 and latest 4 return true and mark an update,
        // because 3 is above 0.
        if(!isDataSupportDatDownload()){
            return  false
        }
        val currentVersion = getTTSDatDownloadedVersion()
        //没有下载过
        if (currentVersion == -1) {
            //1，语音dat未下载
            return true
        }
        //判断是否是新版本
        if (getTTSDatVersion() > currentVersion) {
            if (currentVersion > 0) {
                mIsUpdate = true
            }
            return true
        }
        // 判断是否解压好文件夹
        if (!FileUtil.isDirExist(mDatPath)) {
            return true
        }
        return false
    }

    /**
     * 刷新版本参数
     */
    fun showInstalledSuccess() {
        // Shows the success text, and after 1000 ms stores the newest plugin version, then either
        // continues with the dat pack or sends message 90075.
        initProgressDialog()
        if (mProgressDialog != null) {
            mTtsDownloadPluginView!!.messageText.text = if(mIsTTSUpdate) "语音朗读插件更新安装成功" else "语音朗读插件安装成功"
            AppState.getCurrHandler().postDelayed({
                dismissProgress()
                val version: Double = PluginUtil.getPluginNewestVersion("plugin_tts")
                SocketPreferences.getInstance().seFloat("tts_plug_version", version.toFloat())
                toLog("最新插件："+ version)
                if (isDataSupportDatDownload()) {
                    //插件且需要更新数据包，那么小说飘窗显示数据包下载
                    triggerDatDownloadSlient()
                } else {
                    // 小说中静默提示
                    if (!isInTTSFragment() && mIsUpdate) {
                        setNeedToastTips(true)
                        mIsUpdate = false
                    }
                    AppState.getCurrHandler().sendEmptyMessage(90075)
                }
            }, 1000)
        }
    }

    fun setNeedToastTips(showToast:Boolean){
        SocketPreferences.getInstance().setBoolean("sp_tts_slient_toast", showToast)
    }
    fun isNeedToastUpdate():Boolean{
        return SocketPreferences.getInstance().getBoolean("sp_tts_slient_toast", false)
    }
    fun isDatDownloading():Boolean{
        return isDownloadingDat
    }


    /**
     * Starts a resumable dat download whose Range begins at the size of any partial zip; progress
     * adds that offset, so with 400 bytes on disk, 600 left and 300 written it shows
     * ceil(100*700/1000) = 70%.
     */
    private fun toDownloadDat(@NotNull url: String) {
        isDownloadingDat = true
        //拼接成完整的压缩包名字
        mDatZipPath = mDatPath + "dat_v" + getTTSDatVersion() + ".zip"
        mHttpChannel = HttpChannel()
        mFileCurSize = FileUtil.getSize(mDatZipPath).toInt()
        val rangeInfo = "bytes=$mFileCurSize-"
        //HTTP 区间支持
        var timestamp: Long = System.currentTimeMillis()
        mHttpChannel?.setRequestProperty("Range", rangeInfo)
        mHttpChannel?.setOnHttpEventListener OnHttpEventListener@{ _, event, obj ->
            when (event) {
                8 //下载
                -> {
                    val data = obj as DATA_ON_FILE
                    toLog((data.fileWriteLength + mFileCurSize).toString() + " ----------------- " + (data.fileSize + mFileCurSize))
                    if (isInTTSFragment()) {
                        showTTSDownlaodProgressDialog("离线语音体验升级中(" +Math.ceil(100.0 * (mFileCurSize + data.fileWriteLength) / (mFileCurSize + data.fileSize)).toInt()+"%)")
                    }
                }
                0 //失败
                -> {
                    if (isInTTSFragment()) {
                        AppState.showToast("语音包更新失败，请稍后重试")
                    }
                    //删除来源
                    FileUtil.deleteDirectory(File(mDatPath))
                    // Clearing the flag lets the next trigger retry; resetting mIsUpdate means no
                    // toast is requested for this failure.
                    isDownloadingDat = false
                    if (timestamp > 0) {
                        trackDownloadDuration(getTTSDatVersion().toString(),
                            System.currentTimeMillis() - timestamp,
                            "dev_Tts_Track_DAT_Download",
                            false)
                        timestamp = 0
                    }
                    mIsUpdate = false
                }
                7 //完成
                -> {
                    toLog("下载 dat 完成")

                    //删除来源
                    FileUtil.deleteDirectory(File(mDatPath))

                    // The version is stored before unzipping; after that, only a missing folder
                    // makes isTTSDatNeedDownload return true for this version.
                    setTTSDatDownloadedVersion(getTTSDatVersion())
                    hideTTSProgressClose()
                    //小说中，解压播放
                    if (isInTTSFragment()) {
                        setTTSProgressText("升级完成，正在准备播放")
                    }
                    //解压
                    val result: Boolean = UtilTools.unzip(mDatZipPath, mDatPath, true)
                    dismissProgress()
                    toLog("解压结果：$result")
                    // Inside the player, a successful unzip sends 90075; outside it, an update
                    // only sets the toast flag for later.
                    if (result && isInTTSFragment()) {
                        // 结束动画，改变UI状态
                        AppState.getCurrHandler()
                                .sendEmptyMessage(90075)
                    } else if (!isInTTSFragment() && mIsUpdate) {
                        // 小说中静默提示
                        setNeedToastTips(true)
                    }
                    mIsUpdate = false
                    // The success duration is tracked only when the unzip succeeded.
                    if (result && timestamp > 0) {
                        trackDownloadDuration(getTTSDatVersion().toString(),
                            System.currentTimeMillis() - timestamp,
                            "dev_Tts_Track_DAT_Download",
                            true)
                        timestamp = 0
                    }
                    isDownloadingDat = false
                }
            }
        }
        // With the Range header set above, the request continues the partial zip at mDatZipPath.
        mHttpChannel?.getUrlFileContinue(url, mDatZipPath)
        // Clears the cancel and throttle state so that progress events from this download are
        // shown.
        resetSymbol()
    }
    /**
     * Writes only when AppState.DEBUG is true.
     */
    fun toLog(@NotNull string: String) {
        if (AppState.DEBUG) {
            Log.d("nihao", string)
        }
    }

    /**
     * Reports the plugin download duration against the newest plugin version.
     */
    fun trackDownloadTTSDuration(duration: Long, sucess: Boolean) {
        trackDownloadDuration(PluginUtil.getPluginNewestVersion("plugin_tts").toString(), duration, "dev_Tts_Track_Plugin_Download", sucess)
    }

    /**
     * 埋点
     * @param version String
     * @param duration Long
     * @param sucess Boolean
     */
    private fun trackDownloadDuration(version: String, duration: Long, name: String, sucess: Boolean) {
        // Builds the event fields; a JSON error is logged through LogUtil rather than thrown.
        try {
            val jsonObject = JSONObject()
            jsonObject.put("version", version)
            jsonObject.put("duration", duration)
            jsonObject.put("tts_source", TtsController.getTtsType())
            jsonObject.put("is_success", sucess)
            jsonObject.put("track_type", name)
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    /**
     * Each call creates a new view that replaces the previous one; its close icon cancels through
     * cancelRequest.
     */
    private fun getProgressView(): View {
        //进度浮层，点击关闭按钮取消下载
        mTtsDownloadPluginView = TTSDownloadPluginView(AppState.getAppContext())
        mTtsDownloadPluginView!!.closeIcon?.setOnClickListener { cancelRequest() }

        return mTtsDownloadPluginView!!
    }

    /**
     * Posts to the UI thread and dismisses only a dialog that is showing, so repeated calls do
     * nothing after the first.
     */
    fun dismissProgress(){
        AppState.runOnUiThread {
            if (mProgressDialog?.isShowing == true) {
                mProgressDialog?.dismiss()
            }
        }
    }

    /**
     * Called for the install, failure and unzip states, so the download can no longer be cancelled
     * from the icon.
     */
    private fun hideTTSProgressClose() {
        AppState.runOnUiThread {
            mTtsDownloadPluginView?.closeIcon?.visibility = View.GONE
        }
    }

}
