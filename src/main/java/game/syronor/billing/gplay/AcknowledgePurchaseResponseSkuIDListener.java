/*
 * Adapts the billing client's acknowledge callback, which carries only a BillingResult, by storing
 * the item id at construction and passing both to a two-argument abstract method that subclasses
 * implement.
 */
package game.syronor.billing.gplay;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

/**
 * 承認結果をアイテムIDとともに受け取るリスナ
 */
abstract class AcknowledgePurchaseResponseSkuIDListener implements AcknowledgePurchaseResponseListener {
    private final String itemId;

    AcknowledgePurchaseResponseSkuIDListener(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        onAcknowledgePurchaseResponse(billingResult, itemId);
    }

    public abstract void onAcknowledgePurchaseResponse(BillingResult billingResult, String itemId);
}
