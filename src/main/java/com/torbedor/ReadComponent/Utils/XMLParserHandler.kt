/*
 * A DefaultHandler2 subclass with no overrides, so it keeps the base class behavior.
 */
package com.torbedor.ReadComponent.Utils

import org.xml.sax.ext.DefaultHandler2

class XMLParserHandler constructor() : DefaultHandler2() {

}
