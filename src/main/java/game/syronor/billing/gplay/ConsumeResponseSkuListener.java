/*
 * Wraps the billing client's consume callback so the item id given at construction travels with
 * the result: the result and token are forwarded to the abstract three-argument method, with the
 * id inserted between them.
 */
package game.syronor.billing.gplay;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/**
 * 消費結果をアイテムIDとともに受け取るリスナ
 */
abstract class ConsumeResponseSkuListener implements ConsumeResponseListener {
    private final String itemId;

    ConsumeResponseSkuListener(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        onConsumeResponse(billingResult, itemId, purchaseToken);
    }

    public abstract void onConsumeResponse(BillingResult billingResult, String itemId, String token);
}
