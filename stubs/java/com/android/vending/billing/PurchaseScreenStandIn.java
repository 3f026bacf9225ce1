// Stands in for the app store's purchase screen, which the billing service stand-in's buy intent opens. No one
// can pay here, so it ends at once as a user backing out of the store's screen does: cancelled, response code 1
// (user cancelled), with no purchase data.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseScreenStandIn extends Activity
{
    static final String EXTRA_SKU = "sku";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The sku extra is never read, so every product ends the same way.
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", BillingServiceStandIn.RESULT_USER_CANCELED));
        finish();
    }
}
