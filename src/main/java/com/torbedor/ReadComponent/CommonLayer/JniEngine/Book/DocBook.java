/*
 * Doc books reuse BookBase but supply recommendation texts read from chosen catalog chapters
 * through a DocFeature service, and open at the saved reading position. The service is created on
 * the first getRecommendTexts call and supplies the string length and direction flag that
 * readChapterText passes to the engine.
 */
package com.torbedor.ReadComponent.CommonLayer.JniEngine.Book;

import com.torbedor.iReader.JNI.runtime.BookProperty;
import com.torbedor.iReader.Plug.Service.DocFeature;
import com.torbedor.iReader.Plug.Service.IPlugDFService;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.utils.dao.DBAdapter;

import java.util.ArrayList;

/**
 * doc文档
 */
public class DocBook extends BookBase {

    /**
     * Shared by all DocBook instances; null until getRecommendTexts first runs.
     */
    private static IPlugDFService docFeatureService = null;

    public DocBook(String strPath, String strName) {
        super(strPath, strName);
    }

    @Override
    protected final ArrayList<String> getRecommendTexts() {
        if (docFeatureService == null) docFeatureService = new DocFeature();
        return docFeatureService == null ? null : getPreviewTexts();
    }

    private final ArrayList<String> getPreviewTexts() {
        ArrayList<String> ret = new ArrayList<String>();
        int count = core.getCatalogCount();
        // With more than five catalog entries it takes chapters 1, 2, 3 and the last two, so 10
        // entries give 1, 2, 3, 8, 9. With one to five it takes every index from 0, and with none
        // the list is empty.
        if (count > 5) {
            ret.add(readChapterText(1));
            ret.add(readChapterText(2));
            ret.add(readChapterText(3));
            int last = core.getCatalogCount() - 1;
            ret.add(readChapterText(last - 1));
            ret.add(readChapterText(last));
        } else if (count > 0) {
            int icount = core.getCatalogCount() - 1;
            for(int i = 0;i <= icount;i++) {
                ret.add(readChapterText(i));
            }
        }
        return ret;
    }

    private final String readChapterText(int index) {
        if (docFeatureService == null) return null;
        // Reads the service's string length from the chapter, with the direction flag inverted
        // from getDocDirction().
        String preViewText = core.readStringFromTxt(index,
                docFeatureService.getDocStrLen(),
                !docFeatureService.getDocDirction());
        if (preViewText == null) return null;
        return preViewText;
    }

    @Override
    public boolean openPosition() {
        if (core == null) return false;
        BookProperty bp = getBookProperty();
        if (bp != null) {
            bookItem.mAuthor = bp.getBookAuthor();
            bookItem.mName = bp.getBookName();
            bookItem.mBookID = bp.getBookId();
            bookItem.mType = bp.getBookType();
            DBAdapter.getInstance().updateBook(bookItem);
        }
        initRecommend();
        String copyright = AppPaths.getCoverDir() + "copyright.xhtml";
        core.insertCover(1, copyright);
        core.insertCover(2, copyright);
        initHighlightTable();
        return core.openPosition(bookItem.mReadPosition, openByOnlineRead);
    }

    /**
     * 获取书籍类型
     */
    @Override
    public int getDefaultBookType() {
        return 1;
    }
}
