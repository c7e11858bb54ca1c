/*
 * Plain holder pairing a text label with an integer array of ranges.
 */
package com.torbedor.ReadComponent.CommonLayer.JniEngine.Book;

public class BookMeta {
    public String label;  // 标签
    public int[] ranges;  // 范围
}
