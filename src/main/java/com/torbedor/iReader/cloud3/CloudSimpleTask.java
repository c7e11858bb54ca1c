/*
 * Forwards its three paths, in the same order, to CloudKeyedTask's three-string constructor.
 */
package com.torbedor.iReader.cloud3;

class CloudSimpleTask extends CloudKeyedTask {

    public CloudSimpleTask(String filePath, String rootPath, String filePathBooks) {

        super(filePath, rootPath, filePathBooks);
    }

}
