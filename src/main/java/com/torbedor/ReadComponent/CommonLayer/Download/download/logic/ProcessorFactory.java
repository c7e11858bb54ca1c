/*
 * Returns a processor from ReflexUtil for type codes 26 and 27, and null for any other code.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download.logic;

import com.torbedor.iReader.utils.ReflexUtil;

public class ProcessorFactory {
    public static DownloadProcessor createProcesser(int bookType, int from) {
        if (bookType == 26 || bookType == 27) {
            return ReflexUtil.createProcessorVoice(bookType, from);
        }
        return null;
    }
}
