/*
 * Builds JSON event records for idea interactions in the reader: a click on the idea bubble, the
 * all-ideas window being shown, and a click in that window. Each companion function fills fixed
 * page fields plus its own point id and arguments. Content lists are turned by
 * getContentsJsonString into a JSON text stored under "contents". Exceptions are caught and their
 * stack traces printed.
 */
package com.torbedor.iReader.newidea

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

/**
 * 想法相关的埋点数据
 */
class NewIdeaPoint {


    companion object {
        /**
         * Null fields become "None"; for example Contents("a", null, "7", null) yields
         * [{"content":"a","content_number":"None","content_id":"7","content_type":"None"}], and an
         * empty list gives "[]".
         */
        private fun getContentsJsonString(list: ArrayList<Contents>): String {
            val jsonArray = JSONArray()
            try {
                list.let {
                    for (item in it) {
                        val contentsJsonItem = JSONObject()
                        contentsJsonItem.put("content", item.content.orNone())
                        contentsJsonItem.put("content_number", item.content_number.orNone())
                        contentsJsonItem.put("content_id", item.content_id.orNone())
                        contentsJsonItem.put("content_type", item.content_type.orNone())
                        jsonArray.put(contentsJsonItem)
                    }

                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonArray.toString()
        }

        fun clickReadingContent(contents: ArrayList<Contents>) {
            val json = JSONObject()
            try {
                json.put("pointId", "1051")
                json.put("page", "阅读器")
                json.put("block", "none")
                json.put("page_key", "None")
                json.put("page_type", "reading")
                json.put("position", "想法气泡")
                // The list is stored as a JSON text string, not as a nested array.
                json.put("contents", getContentsJsonString(contents))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun clickWindow(chapter: String, cid: Int, post_id: String, status: String, contents: ArrayList<Contents>?) {
            val json = JSONObject()
            // Snapshot taken before the increment, so that finally can restore each item's
            // original number even when parsing fails.
            val originalNumbers = contents?.map { it.content_number }
            try {
                json.put("pointId", "1050")
                json.put("page", "阅读器")
                json.put("block", "none")
                json.put("page_key", "None")
                json.put("page_type", "reading")
                json.put("position", "none")
                json.put("window_name", "全部想法")

                json.put("chapter", chapter)
                //章节 id
                json.put("cid", cid)
                json.put("post_id", post_id)
                json.put("status", status)
                contents?.let {
                    for (item in it) {
                        // Increments each content_number for the report, e.g. "0" becomes
                        // "1"; the caller's values are restored afterwards. A
                        // non-numeric value throws, which skips the remaining items and the
                        // "contents" key.
                        item.content_number?.let { itt ->
                            item.content_number = (itt.toInt() + 1).toString()
                        }
                    }
                }
                contents?.let { json.put("contents", getContentsJsonString(it)) }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Restores by index, so the list must keep its size and order during the call.
                contents?.forEachIndexed { i, item -> item.content_number = originalNumbers?.get(i) }
            }
        }

        /**
         * Same fields as clickWindow but without contents; cid is taken as a String here rather
         * than an Int.
         */
        fun popWindow(chapter: String, cid: String, post_id: String, status: String) {
            val json = JSONObject()
            try {
                json.put("pointId", "1049")
                json.put("page", "阅读器")
                json.put("block", "none")
                json.put("page_key", "None")
                json.put("page_type", "reading")
                json.put("position", "none")
                json.put("window_name", "全部想法")
                //章节名
                json.put("chapter", chapter)
                //章节 id
                json.put("cid", cid)
                json.put("post_id", post_id)
                json.put("status", status)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Maps null to "None" for the report fields.
         */
        private fun String?.orNone(): String {
            return this ?: "None"
        }
    }

}
