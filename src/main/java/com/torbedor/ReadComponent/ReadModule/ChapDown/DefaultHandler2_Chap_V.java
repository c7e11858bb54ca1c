/*
 * SAX handler that reads only the chapter count and the list version from a chapter list document
 * and leaves the chapters unparsed. It matches on local names, which a parser fills in only when
 * it is namespace-aware, and it uses the element names and state bits from EBK3_ChapterList_XML.
 */
package com.torbedor.ReadComponent.ReadModule.ChapDown;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * 只解析章节总数和章节列表版本号
 */
public class DefaultHandler2_Chap_V extends DefaultHandler2 {
    private int mSAXStatus;

    /**
     * Package-visible results for the caller to read after parsing; both stay 0 when their
     * elements are absent.
     */
    int mChapListVersion;

    int mChapMax;

    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (mSAXStatus == EBK3_ChapterList_XML.STATUS_CHAPTER_COUNT_OBJ) {
            String s = new String(ch, start, length);
            // Opening <totalRecord> sets the state to exactly 0x120, so only text inside it lands
            // here; empty text counts as 0.
            mChapMax = TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s);
        } else if (mSAXStatus == EBK3_ChapterList_XML.STATUS_VERSION_OBJ) {
            // Inside <vs> the state is exactly 0x100, and the text is parsed as the version.
            mChapListVersion = Integer.parseInt(new String(ch, start, length));
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.compareTo(EBK3_ChapterList_XML.CHAPTER_COUNT) == 0) {
            // Masking 0x120 also clears the 0x100 bit, so the state returns to 0 between elements.
            mSAXStatus &= ~EBK3_ChapterList_XML.STATUS_CHAPTER_COUNT_OBJ;
        } else if (localName.compareTo(EBK3_ChapterList_XML.CHAPTER_LIST_VERSION) == 0) {
            mSAXStatus &= ~EBK3_ChapterList_XML.STATUS_VERSION_OBJ;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (localName.compareTo(EBK3_ChapterList_XML.CHAPTER_COUNT) == 0) {
            mSAXStatus |= EBK3_ChapterList_XML.STATUS_CHAPTER_COUNT_OBJ;
        } else if (localName.compareTo(EBK3_ChapterList_XML.CHAPTER_LIST_VERSION) == 0) {
            mSAXStatus |= EBK3_ChapterList_XML.STATUS_VERSION_OBJ;
        }
    }
}
