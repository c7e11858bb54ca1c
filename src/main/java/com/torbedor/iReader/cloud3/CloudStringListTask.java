/*
 * Passes key, keyType and keyID to CloudBaseTask after a null first argument.
 */
package com.torbedor.iReader.cloud3;

import java.util.ArrayList;

class CloudStringListTask extends CloudBaseTask {

    protected CloudStringListTask(int typeNo, String fileMD5, ArrayList<String> tags, String key,
                                  String keyType, String keyID) {
        super(null, key, keyType, keyID);
    }
}
