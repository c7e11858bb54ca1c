/*
 * Serializable pair of nullable title and description strings, with no JSON field names declared.
 */
package com.torbedor.iReader.online.ui.booklist.edit.model;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class EditHeaderModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @Nullable
    public String title;

    @Nullable
    public String desc;
}
