package com.torbedor.iReader.thirdAuthor;

/**
 * Stand-in for the third-party auto-pay signing service (billing, not rebuilt here): no contract
 * is ever signed, so auto-pay stays off and nothing is reported back.
 */
public class ThirdPartyAuth {
    public static void signToPay(Object data) {
    }

    public static void doAutopaySignResult(Object result) {
    }
}
