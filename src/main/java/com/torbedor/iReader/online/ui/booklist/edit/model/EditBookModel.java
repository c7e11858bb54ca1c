/*
 * Serializable id and description pair mapped by fastjson; desc starts as an empty string rather
 * than null.
 */
package com.torbedor.iReader.online.ui.booklist.edit.model;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class EditBookModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @JSONField(name = "id")
    @Nullable
    public String id;

    @JSONField(name = "desc")
    @Nullable
    public String desc = "";
}
