/*
 * Base type whose getHolderType returns an empty string unless overridden.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.bean;

public class PlayInfo {
    public String getHolderType(){
        return "";
    }
}
