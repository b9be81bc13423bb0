// Stand-in for Flutterwave's payment screen (a billing service that can't be had here): it takes
// no payment and answers every request with RESULT_CANCELLED.
package com.flutterwave.raveandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class RavePayActivity extends Activity {
    public static final int RESULT_SUCCESS = RESULT_FIRST_USER + 1;
    public static final int RESULT_ERROR = RESULT_FIRST_USER + 2;
    public static final int RESULT_CANCELLED = RESULT_FIRST_USER + 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELLED, new Intent().putExtra("response", "No payment taken: payments are not available here"));
        finish();
    }
}
