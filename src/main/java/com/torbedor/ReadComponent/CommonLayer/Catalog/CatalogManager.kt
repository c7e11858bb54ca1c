/*
 * Declares CatalogManager as an empty class with no state or behavior.
 */
package com.torbedor.ReadComponent.CommonLayer.Catalog

class CatalogManager
