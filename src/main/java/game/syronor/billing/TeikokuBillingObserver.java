/*
 * Connects the activity to a Google Play billing helper and loads the server's item list into the
 * activity's SKU list. initializeBilling first builds the helper. Its overridden callbacks forward
 * errors, init completion and purchases to the activity. It then starts the item-list request,
 * whose callbacks set price, point and availability on activity.skuList and redraw the list.
 * initializeBilling must run before onResume, startBilling or startRestore, because those
 * dereference the helper it creates.
 */
package game.syronor.billing;

import android.content.Intent;

import com.android.billingclient.api.SkuDetails;

import game.syronor.billing.common.http.itemcodeGet;
import game.syronor.billing.gplay.BillingV3Main;
import game.syronor.billing.gplay.SyronorInventory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * {@link BillingObserverBase} Teikoku 出版版
 */
public class TeikokuBillingObserver extends BillingObserverBase {


    /* 課金メイン */
    private BillingV3Main billingMainSyronor;

    /**
     * コンストラクタ
     *
     * @param activity
     */
    public TeikokuBillingObserver(SyronorBillingBaseActivity activity) {
        super(activity);
    }

    /**
     * 初期化
     */
    @Override
    public void initializeBilling() {
        createBillingMain();

        getItemList_syronor();
    }

    /**
     * 課金メインの生成
     */
    private void createBillingMain() {
        // The helper is built with the saved download response and the purchase ID. Each override
        // tells the activity first and then calls super, so the activity sees every event before
        // the helper's default handling.
        billingMainSyronor = new BillingV3Main(activity, getDlResponse(), getPurchaseID(activity)) {
            @Override
            public void biillingError(String responce) {
                activity.handleBillingError(responce);
                super.biillingError(responce);
            }

            @Override
            public void initComplete(SyronorInventory mInventory, List<SkuDetails> skuDetailsList) {
                activity.handleInitComplete();
                super.initComplete(mInventory, skuDetailsList);
            }

            @Override
            public void item_Get(int point, String[] goodsCodes, String token, String[] Digest) {
                handleItemGet(point, goodsCodes, token, Digest);
                super.item_Get(point, goodsCodes, token, Digest);
            }

            @Override
            public void notBilling() {
                // A not-purchased outcome reaches the activity as a billing error with the code
                // NOTPAY.
                activity.handleBillingError("NOTPAY");
                super.notBilling();
            }
        };
    }

    /**
     * Runs for a completed purchase. With point 50 the toast reads the thanks text, then
     * pointUnitFront, 50 and pointUnit, a space and the add-point text. With point 0 only the
     * thanks text is shown.
     */
    protected void handleItemGet(int point, String[] goodsCodes, String token, String[] Digest) {

        // 購入完了
        String message = activity.getString(R.string.kb_purchase_thanks);
        // 追加されたポイント量をトーストで表示する。
        String addPointMsg = activity.pointUnitFront + point + activity.pointUnit;
        if (point > 0)
            message += addPointMsg + " " + activity.getString(R.string.kb_add_point);

        /* 完了メッセージ表示 */
        activity.showToast(message);// 完了メッセージ表示

        // 単発商品を配列へ移植
        HashSet<String> goodsCodeList = new HashSet<String>(
                Arrays.asList(goodsCodes));

        // レスポンスを保存。
        saveDlResponse(token);

        // 再チェックインスタンス生成
        createBillingMain();
        // The same point amount is added to both the point total and the monthly total, and each
        // goods code is recorded as entitled, before the activity is told of success.
        SyronorBilling.appendPoint(point, activity);// ポイントを保存。
        SyronorBilling.appendMonthlyPoint(point, activity);
        SyronorBilling.appendEntitledItem(goodsCodes, activity);
        activity.onSuccess("");
    }

    private String[] getItemList_syronor() {

        new itemcodeGet(activity) {

            // Shared by both callbacks. item_chack calls itemList before itemPointList for the
            // same response, so this set holds matches from both lists when the availability pass
            // runs.
            private final HashSet<SyronorSku> availItem = new HashSet<SyronorSku>();

            @Override
            public void itemList(int itemCount, String[] itemCode,
                                 int[] itemPrice, int[] itemPoint) {
                // Each server code is matched against the local SKUs by item code, and its price
                // and point are copied over. A code with no local SKU is ignored, and a null code
                // from a malformed entry never matches.
                for (int loop = 0; loop < itemCount; loop++) {
                    for (SyronorSku sku : activity.skuList) {
                        if (sku.itemCode.equals(itemCode[loop])) {
                            sku.price = itemPrice[loop];
                            sku.point = itemPoint[loop];
                            availItem.add(sku);
                            break;
                        }
                    }
                }
            }

            @Override
            public void itemPointList(int pointCount, String[] pointCode,
                                      int[] pointPrice, int[] pointPoint) {

                for (SyronorSku sku : activity.skuList) {
                    for (int loop = 0; loop < pointCount; loop++) {
                        if (sku.itemCode.equals(pointCode[loop])) {
                            sku.price = pointPrice[loop];
                            sku.point = pointPoint[loop];
                            availItem.add(sku);
                            break;
                        }
                    }
                }

                // A SKU whose code appears in neither callback's arrays is marked unavailable. A
                // SKU already marked unavailable is not set back to available here.
                for (SyronorSku sku : activity.skuList) {
                    if (!availItem.contains(sku)) {
                        sku.isAvailable = false;
                    }
                }

                activity.showBillingList();
            }

            @Override
            public void itemListError(String error) {
                activity.showErrorDialog(
                        activity.getString(R.string.kbt_error_failed_itemdata),
                        true, "");
            }
        }.listGet_start();

        return null;
    }

    @Override
    public void onResume() {
        // Asks the helper for payment information on resume only while its http_flag is false.
        if (!billingMainSyronor.http_flag) {
            billingMainSyronor.payInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intentData) {}

    @Override
    public void startBilling(String listItemCode) {
        billingMainSyronor.start_Billing(listItemCode);
    }

    @Override
    public void startRestore() {
        // Restore asks Google Play for the purchases the user already owns.
        billingMainSyronor.start_Restore();
    }
}
