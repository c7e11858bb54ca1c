/*
 * Mutable holder for one content entry; all four fields are nullable strings.
 */
package com.torbedor.iReader.newidea

class Contents(var content: String?, var content_number: String?, var content_id: String?, var content_type: String?) {
}
