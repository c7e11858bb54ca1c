package com.torbedor.ReadComponent.TtsModule.Tts.utils

private const val TRACK_TYPE_TTS = "dev_Tts_Track_Plugin_Download"

private const val TRACK_TYPE_DAT = "dev_Tts_Track_DAT_Download"

private const val TAG = "nihao"

/**
 * The trailing slash lets a file name be appended without adding a separator.
 */
private const val FRONT_RESOURCE_PATH = "model/"
