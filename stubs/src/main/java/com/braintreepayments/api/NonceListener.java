// Stand-in for the billing SDK's nonce listener: the result of a card tokenisation.
package com.braintreepayments.api;

public interface NonceListener {

    void onNonce(String nonce);

    void onError(String message);
}
