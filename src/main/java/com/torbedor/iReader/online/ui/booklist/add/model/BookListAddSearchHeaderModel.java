/*
 * Header model for book-list search; it holds no fields, only a serial version.
 */
package com.torbedor.iReader.online.ui.booklist.add.model;

import java.io.Serializable;

/**
 * 搜索头部 Model
 */
public class BookListAddSearchHeaderModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
