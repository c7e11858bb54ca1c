package com.torbedor.iReader.voice.down;

/**
 * State of one audio chapter download, as shown to the player and the batch list.
 */
public enum DownloadStatus {
    DEFAULT, WAIT, RUN, STOP, ERROR, FINISH, LOADING_FEE
}
