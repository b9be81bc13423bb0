// Stand-in for Flutterwave's RaveUiManager (a billing service that can't be had here): it opens the
// RavePayActivity stand-in, which takes no payment, for a result under request code 4199.
package com.flutterwave.raveandroid;

import android.app.Activity;
import android.content.Intent;

public class RaveUiManager {
    public static final int RAVE_REQUEST_CODE = 4199;
    private final Activity activity;
    private double amount;
    private String currency;
    private String narration;

    public RaveUiManager(Activity activity) {
        this.activity = activity;
    }

    public RaveUiManager setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public RaveUiManager setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public RaveUiManager setNarration(String narration) {
        this.narration = narration;
        return this;
    }

    /**
     * This stub ignores the key, and also the encryption key, transaction reference and
     * payment-option flags below; Flutterwave's manager uses them to set up the charge.
     */
    public RaveUiManager setPublicKey(String publicKey) {
        return this;
    }

    public RaveUiManager setEncryptionKey(String encryptionKey) {
        return this;
    }

    public RaveUiManager setTxRef(String txRef) {
        return this;
    }

    public RaveUiManager acceptAccountPayments(boolean accept) {
        return this;
    }

    public RaveUiManager acceptCardPayments(boolean accept) {
        return this;
    }

    public RaveUiManager acceptMpesaPayments(boolean accept) {
        return this;
    }

    public RaveUiManager allowSaveCardFeature(boolean allow) {
        return this;
    }

    public RaveUiManager onStagingEnv(boolean staging) {
        return this;
    }

    public RaveUiManager shouldDisplayFee(boolean display) {
        return this;
    }

    public RaveUiManager showStagingLabel(boolean show) {
        return this;
    }

    public void initialize() {
        Intent intent = new Intent(activity, RavePayActivity.class)
                .putExtra("amount", amount)
                .putExtra("currency", currency)
                .putExtra("narration", narration);
        activity.startActivityForResult(intent, RAVE_REQUEST_CODE);
    }
}
