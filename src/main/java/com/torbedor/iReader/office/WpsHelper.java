/*
 * Returns the fixed package name that WpsOfficeEngine also launches.
 */
package com.torbedor.iReader.office;

public class WpsHelper {

    public static String getWpsPackageName() {
        return "cn.wps.moffice_eng";
    }
}
