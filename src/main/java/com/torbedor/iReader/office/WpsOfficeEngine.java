/*
 * Launches the external office app on a local file through an explicit ACTION_VIEW intent. Each
 * setter only stores a field; openFile reads them all, packs them into extras, converts the stored
 * read position into the units that app expects, and chooses a content URI or a file URI depending
 * on the Android version. It returns true once the launch is requested, and false for a missing
 * file, a path FileProvider rejects, or no matching activity.
 */
package com.torbedor.iReader.office;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.LogUtil;

import java.io.File;

public class WpsOfficeEngine implements OfficeEngine {

    private int openMode = 0;
    private boolean sendSaveBroad = false;
    private boolean sendCloseBroad = false;
    private String thirdPackage = "";
    private boolean clearBuffer = false;
    private boolean clearTrace = false;
    private boolean clearFile = false;
    private boolean autoJump = false;
    private String savePath = "";
    private String filePath = "";
    /**
     * Fraction of the document already read, as kept in BookItem.mReadPercent; openFile multiplies
     * it by 100.
     */
    private float readProgress;
    /**
     * Zoom in percent from BookItem.mReadZoom; openFile divides it by 100.
     */
    private int readScale;
    private int readScrollX;
    private int readScrollY;
    private final Context context;

    public WpsOfficeEngine(Context context) {
        this.context = context;
    }

    /**
     * 用WPS打开文档
     * 
     * @param filePath 文件路径
     * @return 是否成功启动WPS
     */
    @Override
    public boolean openFile(String filePath) {
        this.filePath = filePath;
        File file = new File(this.filePath);
        if (!file.exists()) {
            return false;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // Any mode outside 0 to 3 maps to "Normal"; OfficeManager passes 2, which becomes
        // "ReadMode".
        String openmode = this.modeName(this.openMode);
        bundle.putString("OpenMode", openmode);

        bundle.putBoolean("SendSaveBroad", this.sendSaveBroad);

        bundle.putBoolean("SendCloseBroad", this.sendCloseBroad);

        bundle.putString("ThirdPackage", this.thirdPackage);

        bundle.putBoolean("ClearBuffer", this.clearBuffer);

        bundle.putBoolean("ClearTrace", this.clearTrace);

        bundle.putBoolean("ClearFile", this.clearFile);

        bundle.putBoolean("AutoJump", this.autoJump);

        // The saved position, in the units of WPS's close broadcast (OfficeCloseReceiver).
        bundle.putFloat("ViewProgress", this.readProgress * 100);
        // readScale 150 becomes 1.5f, and OfficeCloseReceiver multiplies it by 100 to get 150
        // back; a scale never set stays 0 and is sent as 0f.
        bundle.putFloat("ViewScale", this.readScale / 100f);
        bundle.putInt("ViewScrollX", this.readScrollX);
        bundle.putInt("ViewScrollY", this.readScrollY);

        if (!TextUtils.isEmpty(this.savePath)) {
            bundle.putString("SavePath", this.savePath);
        }

        // The launch may use a non-Activity context below, and Android accepts that only with
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // This is an explicit component, so when that app is not installed the start call throws
        // ActivityNotFoundException and openFile returns false.
        intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                Uri contentUri = FileProvider.getUriForFile(this.context, AppState.mainProcessName + ".provider", file);
                intent.setData(contentUri);
            } catch (IllegalArgumentException e) {
                LogUtil.e(e);
                return false;
            }
        } else {
            intent.setData(Uri.fromFile(file));
        }
        intent.putExtras(bundle);

        try {
            // With a current activity, the result comes back to it under request code 8464;
            // otherwise the constructor's context starts the intent.
            if (AppState.getCurrActivity() != null) {
                AppState.getCurrActivity().startActivityForResult(intent, 8464);
            } else {
                this.context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            LogUtil.e(e);
            return false;
        }
        // True means only that the launch was requested; the read position comes back later
        // through the close broadcast.
        return true;
    }

    /**
     * 解析完文档之后自动调整显示的页数、缩放值、显示模式(即是否显示工具栏) 默认为false
     * 
     * @param autojump true/false
     */
    @Override
    public void setAutoJump(boolean autojump) {
        this.autoJump = autojump;
    }
    /**
     * 在Wps已打开的时候, 再打开另一个文档时, 是否需要关闭Wps已打开文档的缓存, 默认为false
     * 
     * @param clearBuffer true/false
     */
    @Override
    public void setClearBuffer(boolean clearBuffer) {
        this.clearBuffer = clearBuffer;
    }

    /**
     * 关闭文档时, 是否需要删除文档, 默认为false
     * 
     * @param clearFile true/false
     */
    @Override
    public void setClearFile(boolean clearFile) {
        this.clearFile = clearFile;
    }

    /**
     * 在Wps打开的时候, 再打开另一个文档时, 是否需要抹掉之前打开文档的记录痕迹, 默认为false
     * 
     * @param clearTrace true/false
     */
    @Override
    public void setClearTrace(boolean clearTrace) {
        this.clearTrace = clearTrace;
    }

    /**
     * 打开文档的模式: 1为ReadOnly, 2为ReadMode, 3为SaveOnly, 其他为Normal
     * 
     * @param mode 模式
     */
    @Override
    public void setOpenMode(int mode) {
        this.openMode = mode;
    }

    /**
     * 提供文档保存的路径, 为空时不传给WPS
     * 
     * @param path 保存路径
     */
    @Override
    public void setSavePath(String path) {
        this.savePath = path;
    }
    /**
     * 设置关闭文档时是否需要发送关闭广播, 默认为false
     * 
     * @param enable true/false
     */
    @Override
    public void setSendCloseBroad(boolean enable) {
        this.sendCloseBroad = enable;
    }

    /**
     * 设置文档内容改变存盘时是否需要发送广播, 默认为false
     * 
     * @param enable true/false
     */
    @Override
    public void setSendSaveBroad(boolean enable) {
        this.sendSaveBroad = enable;
    }

    /**
     * 第三方的包名, 用于广播触发返回第三方, 只响应来自此第三方包名的广播
     * 
     * @param thirdPackage 包名
     */
    @Override
    public void setThirdPackage(String thirdPackage) {
        this.thirdPackage = thirdPackage;
    }

    private String modeName(int number) {
        switch (number) {
            case 0:
                return "Normal";
            case 1:
                return "ReadOnly";
            case 2:
                return "ReadMode";
            case 3:
                return "SaveOnly";
            default:
                return "Normal";
        }
    }

    /**
     * The four read-position setters store the raw database values, which are converted only in
     * openFile.
     */
    @Override
    public void setReadProgress(float value) {
        this.readProgress = value;
    }

    @Override
    public void setReadScale(int value) {
        this.readScale = value;
    }

    @Override
    public void setReadScrollX(int value) {
        this.readScrollX = value;
    }

    @Override
    public void setReadScrollY(int value) {
        this.readScrollY = value;
    }
}
