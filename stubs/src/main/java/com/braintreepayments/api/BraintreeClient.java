// Stand-in for the billing SDK (Braintree) card tokenisation: it answers unpaid.
// No payment service exists here, so a card is refused. It has no method that makes it answer paid;
// only test code may set the private flag, and then it hands the nonce "nonce-" + the card's last 4 digits.
package com.braintreepayments.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class BraintreeClient {

    private static boolean paid;

    private BraintreeClient() {
    }

    public static void tokenizeCard(Context ctx, String clientToken, String number, String expirationMonth,
                                    String expirationYear, String cvv, final NonceListener listener) {
        final boolean accepted;
        synchronized (BraintreeClient.class) {
            accepted = paid;
        }
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        final String last4 = digits.length() > 4 ? digits.substring(digits.length() - 4) : digits;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accepted) {
                    listener.onNonce("nonce-" + last4);
                } else {
                    listener.onError("Carte refusée : paiement refusé par le service de paiement.");
                }
            }
        });
    }
}
