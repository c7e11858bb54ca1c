/*
 * Cloud task for a book item that forwards cidList, key, keyType and filePathBooks, in that order,
 * to CloudBaseTask.
 */
package com.torbedor.iReader.cloud3;

import com.torbedor.utils.dao.BookItem;

import java.util.ArrayList;

class CloudBookItemTask extends CloudBaseTask {

    protected CloudBookItemTask(ArrayList<Long> cidList, String filePathBooks, String key,
                                String keyType, String keyID, BookItem bookItem) {
        super(cidList, key, keyType, filePathBooks);
    }
}
