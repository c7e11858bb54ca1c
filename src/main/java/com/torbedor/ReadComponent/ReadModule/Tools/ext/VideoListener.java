package com.torbedor.ReadComponent.ReadModule.Tools.ext;

//视频开始 暂停 退出 监听
public interface VideoListener {
    public void onPlayStart();

    public void onPlayPause();

    public void onPlayExit();

}
