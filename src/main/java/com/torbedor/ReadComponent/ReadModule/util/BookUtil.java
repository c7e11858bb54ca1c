/*
 * Static helpers that classify a book id as local, read the orientation and vertical-layout flags
 * from the read config, and map numeric book types to format labels.
 */
package com.torbedor.ReadComponent.ReadModule.util;

import android.text.TextUtils;

import com.torbedor.iReader.read.Config.ReadSettingsManager;

public class BookUtil {
    public static boolean isLocalBook(String bookId){
        // Null, empty or "0" ids all count as local; any other string, such as "123", does not.
        return TextUtils.isEmpty(bookId) || bookId.equals("0");
    }

    public static boolean isScreenPotrait(){
        // Only a screenDirection of 1 counts as portrait.
        return ReadSettingsManager.getInstance().getReadConfig().screenDirection == 1;
    }

    public static boolean isVerticalComposing()
    {
        return ReadSettingsManager.getInstance().getReadConfig().hvLayout;
    }

    public static String getBookTypeString(int bookType){
        // Codes not listed fall back to "other". Several codes share a label: 9 and 10 both give
        // "ebk3", and 14 to 16 give "word".
        String bk = "other";
        switch (bookType) {
            case 1:
                bk = "txt";
                break;
            case 8:
                bk = "ebk2";
                break;
            case 9:
            case 10:
                bk = "ebk3";
                break;
            case 2:
                bk = "umd";
                break;
            case 3:
                bk = "chm";
                break;
            case 5:
                bk = "epub";
                break;
            case 14:
            case 15:
            case 16:
                bk = "word";
                break;
            case 20:
            case 21:
                bk = "ppt";
                break;
            case 17:
            case 18:
                bk = "excel";
                break;
            case 25:
                bk = "mobi";
                break;
            case 24:
                bk = "zyepub";
                break;
        }
        return bk;
    }
}
