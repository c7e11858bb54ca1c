/*
 * A single-method callback whose implementer shows an order page.
 */
package com.torbedor.ReadComponent.TtsModule.Tws.listener;

public interface OrderPageListener {

    void showOrderPage();
}
