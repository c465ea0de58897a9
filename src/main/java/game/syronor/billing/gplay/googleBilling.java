/*
 * Runs Play in-app billing for a fixed SKU list. The constructor connects the BillingClient and
 * loads SKU details, then fetches the server item table; readiness is reported through
 * initComplete and setup failures through biillingError. Purchases from onPurchasesUpdated or
 * restoreRequest are queued and handled one at a time. handlePurchase checks inventory and
 * signature, consumes or acknowledges, delivers through item_Get and records a status in
 * handlePurchaseCallback, which posts the next queue step to the main thread. An empty queue hands
 * the collected statuses to purchaseComplete. The empty public methods are hooks for a subclass.
 */
package game.syronor.billing.gplay;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import game.syronor.billing.common.http.GetUrlconnect;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * inAppBilling
 * <p>
 * 課金を行う部分
 */
class googleBilling implements PurchasesUpdatedListener {

    // The tag for log messages from this activity.
    private static final String TAG = "googleBilling";

    /**
     * Base of the item-list request; the constructor appends pname with the package name.
     */
    private static final String ITEMS_URL = "https://android.vendor.example/app/item/getitemlist.php?";

    /**
     * Main-thread handler that runs each next queue step as a separate message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BillingClient billingClient;
    private Activity activity;
    /**
     * Set only by a successful SKU query. Until then getSkuDetails returns null, so billingRequest
     * launches nothing and getGplayItemList returns only its prefix.
     */
    private List<SkuDetails> mySkuDetailsList;
    private List<String> itemList;
    /**
     * Null until the item-list response arrives. handlePurchase and handlePurchaseCallback
     * dereference it, so purchases can only be handled after initComplete.
     */
    private SyronorInventory syronorInventory;
    /**
     * Status lines "sku:status:points" for the current batch. They are reset to null per batch and
     * created on the first result, so an empty batch reports null.
     */
    private List<String> purchaseErrMessage;
    private List<Purchase> userPurchaselist;
    /**
     * Purchases of the current batch still to handle; each handlePurchaseList call replaces it.
     */
    private Queue<Purchase> purchaseQueue;

    public googleBilling(Activity a, List<String> app_itemlist) {
        debugLog("googleBilling start");
        activity = a;
        itemList = new ArrayList<String>(app_itemlist);

        // This object is the listener for every purchase update, including those started by
        // launchBillingFlow.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Start up the billing client service and let it make all initial queries of the service, such as which SKUs we want
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // Setup failures go through ErrorChenk. For example, BILLING_UNAVAILABLE reaches
                // biillingError as "BILLINGERROR_RESULT_BILLING_UNAVAILABLE".
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    // This doesn't mean that your app is set up correctly in the console -- it just means that you have a connection to the Billing service.
                    SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder()
                            .setSkusList(itemList)
                            .setType(BillingClient.SkuType.INAPP);
                    // query the item list in the Google Play Console
                    billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    int responseCode = billingResult.getResponseCode();
                                    if (responseCode == BillingClient.BillingResponseCode.OK) {// Process the result.
                                        // get sku data
                                        mySkuDetailsList = skuDetailsList;
                                        // result log
                                        skuDetailsListLog(mySkuDetailsList);
                                        // syronor item content list call.
                                        String url = ITEMS_URL + "pname=" + activity.getPackageName();
                                        // The server list is requested only after the SKU query
                                        // succeeds, so initComplete is reached only with SKU
                                        // details cached.
                                        GetUrlconnect gurl = new GetUrlconnect(activity, url, false) {
                                            // get syronor content import option charge item data
                                            @Override
                                            public void dataLoad(String resStr) {
                                                debugLog("resStr=" + resStr);
                                                // An empty inventory is an error. The response text
                                                // is passed on when it contains "ERR"; otherwise the
                                                // fixed "ACCESSERROR" is passed.
                                                syronorInventory = new SyronorInventory(resStr);
                                                if (!syronorInventory.isEmpty()) {
                                                    // 初期化結果を返す
                                                    initComplete(syronorInventory, mySkuDetailsList);
                                                } else {
                                                    String errmsg = resStr;
                                                    if (resStr.indexOf("ERR") == -1) {
                                                        errmsg = "ACCESSERROR";
                                                    }
                                                    biillingError(errmsg);
                                                }
                                            }
                                        };
                                        gurl.start();
                                    } else {
                                        // A failed SKU query never fetches the server list, so
                                        // initComplete is not called.
                                        ErrorChenk(responseCode);
                                    }
                                }

                            });

                } else {
                    ErrorChenk(responseCode);
                }
            }

            // Nothing is done here; no reconnect is attempted and later calls use the same client.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }


    /*
    ログメッセージ出力
     */
    private void debugLog(String msg) {
        Log.d(TAG, msg);
    }

    /* ####################################################################################### */

    /**
     * アイテムリストをキューに登録
     */
    private Queue<Purchase> getQueuePurchaseList(List<Purchase> lst) {

        // The ArrayDeque keeps list order, and polling it leaves the caller's list untouched.
        Queue<Purchase> purList = new ArrayDeque<>();
        for (Purchase pur : lst) {
            purList.add(pur);
        }
        return purList;
    }

    /* ####################################################################################### */

    /**
     * 商品データのテストログ表示
     */
    private void skuDetailsListLog(List<SkuDetails> skuDetailsList) {

        StringBuffer sb = new StringBuffer("");
        if (skuDetailsList != null) {
            for (SkuDetails item : skuDetailsList) {
                sb.append("Sku=" + item.getSku() + " Price=" + item.getPrice() + "\n");
            }
        } else {
            sb.append("No Sku");
        }
        debugLog("querySkuDetailsAsync complete! : mySkuDetailsList=" + sb.toString());
    }

    /* ####################################################################################### */

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * <p>Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     * </p>
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        String base64Key = "";
        try {
            // The key is the manifest meta-data entry "android.publickey". It is handed with the
            // purchase JSON and signature to Security.verifyPurchase, whose result chooses the ERR
            // branch in handlePurchase.
            base64Key = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("android.publickey"
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return Security.verifyPurchase(base64Key, signedData, signature);
    }

    /* ####################################################################################### */

    /**
     * 課金に関するエラーハンドラ
     */
    public void ErrorChenk(int code) {
        // Codes the switch does not list map to null, and that null is passed to biillingError as
        // is.
        biillingError(ResponseCodeCheck(code));
    }

    /*
    各エラーコード判定・文字列登録？
     */
    public String ResponseCodeCheck(int code) {
        // DEVELOPER_ERROR and ERROR keep this default.
        String result = "BILLINGERRORNOT_SERVER";
        switch (code) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                result = "BILLINGERROR_USER_CANCELED";
                break;
            // update google play service
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                result = "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE";
                break;
            // cannot charge
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                result = "BILLINGERROR_RESULT_BILLING_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                result = "BILLINGERROR_RESULT_ITEM_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                // cannot charge
                result = "BILLINGERROR_NOTSUPPORTED";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                // 初期値のまま返す
                break;
            case BillingClient.BillingResponseCode.OK:
                // ok
                result = "OK";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                result = "BILLINGERROR_ITEM_ALREADY_OWNED";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                result = "BILLINGERROR_ITEM_NOT_OWNED";
                break;
            // Any code not listed above gives null.
            default:
                result = null;
                break;
        }
        return result;
    }

    /* ####################################################################################### */

    /**
     * 画面側でオーバーライドするメソッド
     */

    public void biillingError(String error_confg) {
    }

    /**
     * Called once, after both the SKU query and the server list succeed.
     */
    public void initComplete(SyronorInventory mInventory, List<SkuDetails> skuDetailsList) {
    }

    /**
     * 購入完了処理後に呼び出される
     */
    public void item_Get(int nPointCount, String dlItem, String exInfo) {
    }

    /**
     * 購入完了処理後に呼び出される
     */
    public void purchaseComplete(List<String> res) {
    }


    /* ####################################################################################### */

    /**
     * 課金クライアントとの接続を終了する
     */
    public void billingClientEndConnection() {
        // Nulling the client makes repeated calls harmless; no request may follow.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /* ####################################################################################### */

    /**
     * 購入処理開始
     * BillingFlowParams：課金ダイアログ制御
     *
     * @param item_id　購入したい商品ID
     */
    public void billingRequest(String item_id) {
        // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
        SkuDetails skuDetails = getSkuDetails(item_id);
        // Unknown ids, and ids asked for before SKU details load, launch nothing and produce no
        // callback.
        if (skuDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // The purchase result arrives later in onPurchasesUpdated.
            billingClient.launchBillingFlow(activity, billingFlowParams);
        }

    }

    /* ####################################################################################### */

    /**
     * 現在の商品リストに商品を含んでいるかの確認
     * 指定した商品のSkuDetails取得
     *
     * @param skuId 調べたい商品ID
     */
    public SkuDetails getSkuDetails(String skuId) {
        // Linear scan; if several details share the id, the last wins.
        SkuDetails rt = null;
        if (mySkuDetailsList != null) {
            for (SkuDetails skudt : mySkuDetailsList) {
                if (skudt.getSku().equals(skuId)) {
                    rt = skudt;
                }
            }
        }
        return rt;
    }

    /* ####################################################################################### */

    /**
     * 購入結果のコールバック処理
     * Google Playへの購入リクエスト後の結果を処理する
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        debugLog("onPurchasesUpdated call");
        StringBuffer sb = new StringBuffer("");
        int responseCode = billingResult.getResponseCode();
        // A cancel arrives with USER_CANCELED and becomes "BILLINGERROR_USER_CANCELED". An OK code
        // with a null list also takes the error path and yields "OK".
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchaseList(purchases);
        } else {
            ErrorChenk(responseCode);
        }

    }

    /* ####################################################################################### */

    // 規約未同意など？のエラーメッセージが返る場合、ここでエラーチェックしてる？
    public void handlePurchase(Purchase purchase) {

        purchase.getOriginalJson();
        // Only the first SKU of a purchase is used. Each outcome below records exactly one
        // handlePurchaseCallback, which is what advances the queue to the next purchase.
        if (syronorInventory.exists(purchase.getSkus().get(0))) {
            debugLog(purchase.getSkus().get(0));

            // 署名の検証
            if (verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {

                int purchaseState = purchase.getPurchaseState();

                debugLog("purchase.itemid=" + purchase.getSkus().get(0) + ":Token=" + purchase.getPurchaseToken());

                // PURCHASED
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // Above 0 the purchase is consumed, 0 means a non-consumable to acknowledge,
                    // and below 0 is recorded as NON_PROCESS without any Play call.
                    if (syronorInventory.getConsumablePoint(purchase.getSkus().get(0)) > 0) {

                        // 消費したことを通知しないと再度購入できない
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        // 消費(ConsumeParams)通知
                        debugLog("consumeAsync");
                        billingClient.consumeAsync(consumeParams, new ConsumeResponseSkuListener(purchase.getSkus().get(0)) {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String ItemId, String token) {
                                debugLog("onConsumeResponse:" + ItemId + ":token=" + token);
                                int responseCode = billingResult.getResponseCode();
                                if (responseCode == BillingClient.BillingResponseCode.OK) {
                                    // Consumables deliver only points with an empty id; for
                                    // example, a 100-point SKU calls item_Get(100, "", ""). A
                                    // failed consume delivers nothing but still records its mapped
                                    // status.
                                    item_Get(syronorInventory.getConsumablePoint(ItemId), "", "");
                                }
                                handlePurchaseCallback(ItemId, ResponseCodeCheck(responseCode));
                            }
                        });
                    } else if (syronorInventory.getConsumablePoint(purchase.getSkus().get(0)) == 0) {
                        // 非消耗品の場合
                        debugLog("acknowledgePurchase");
                        // Purchases already acknowledged, such as owned items returned by
                        // restoreRequest, are delivered again without a Play call.
                        if (!purchase.isAcknowledged()) {
                            // APPROVEが実行されていないので確認を行う
                            debugLog("購入が非承認");
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                            // 確認(ACK)通知
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseSkuIDListener(purchase.getSkus().get(0)) {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult, String item_id) {
                                    debugLog("onAcknowledgePurchaseResponse:" + item_id);
                                    int responseCode = billingResult.getResponseCode();
                                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                                        // Non-consumables deliver their id with 0 points, leaving
                                        // BillingV3Main's dlItemCheck to decide whether it is new.
                                        item_Get(0, item_id, "");
                                    }
                                    handlePurchaseCallback(item_id, ResponseCodeCheck(responseCode));
                                }
                            });
                        } else {
                            item_Get(0, purchase.getSkus().get(0), "");
                            handlePurchaseCallback(purchase.getSkus().get(0), "OK");
                        }
                    } else {
                        handlePurchaseCallback(purchase.getSkus().get(0), "NON_PROCESS");
                    }
                } else if (purchaseState == Purchase.PurchaseState.PENDING) {
                    // Pending purchases are neither consumed, acknowledged nor delivered; only
                    // their status is recorded.
                    debugLog("PENDING");
                    // 遅延決済
                    handlePurchaseCallback(purchase.getSkus().get(0), "PENDING");
                } else if (purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                    debugLog("UNSPECIFIED_STATE");
                    // 未定義
                    handlePurchaseCallback(purchase.getSkus().get(0), "UNSPECIFIED_STATE");
                }

            } else {
                // A failed signature check is recorded as "ERR".
                debugLog("Not purchase id");
                handlePurchaseCallback(purchase.getSkus().get(0), "ERR");
            }
        } else {
            // handle invalid purchase
            debugLog("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            // A SKU absent from the inventory is recorded as "VERIFYERR".
            handlePurchaseCallback(purchase.getSkus().get(0), "VERIFYERR");
        }

    }

    /* ####################################################################################### */

    /**
     * handlePurchaseのコールバック処理
     * 　各消費等の実行に対するエラー通知をハンドラにて処理する
     * <p>
     * 全処理が終わったことを通知
     */
    public void handlePurchaseCallback(String purchase_serk, String status) {
        if (purchaseErrMessage == null) {
            purchaseErrMessage = new ArrayList<>();
        }
        // For example, "coin:OK:100" or "sword:PENDING:0". A SKU absent from the inventory shows
        // "null", because the null Integer is concatenated.
        purchaseErrMessage.add(purchase_serk + ":" + status + ":" + syronorInventory.getConsumablePoint(purchase_serk));
        // Posting lets the current consume or acknowledge callback return first. The runnable
        // reads the purchaseQueue field when it runs, so a batch started meanwhile is the one
        // continued.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handlePurchaseQueueCheck(purchaseQueue);
            }
        }, 0L);

    }

    /* ####################################################################################### */

    /**
     * 購入アイテムが送られてくるので消費するかしないかの処理を呼び出し
     */
    public void handlePurchaseList(List<Purchase> lst) {
        // A new batch discards any unfinished queue and earlier status lines.
        purchaseQueue = null;

        purchaseQueue = getQueuePurchaseList(lst);
        purchaseErrMessage = null;
        handlePurchaseQueueCheck(purchaseQueue);
    }

    /* ####################################################################################### */

    public void handlePurchaseQueueCheck(Queue<Purchase> queue) {
        Purchase nextData = queue.poll();
        if (nextData != null) {
            handlePurchase(nextData);
        } else {
            // An empty batch, for example an OK update with an empty list, passes null.
            purchaseComplete(purchaseErrMessage);
        }
    }

    /* ####################################################################################### */

    public void getGplayUserUnlockItem(List<Purchase> purchaseList) {
    }

    /**
     * 問い合わせ戻り
     */
    public void restoreRequest(final String saveDlItem) {

        debugLog("restoreRequest call:saveDlItem=" + saveDlItem);
        // saveDlItem is only logged; the query returns the INAPP purchases Play reports for the
        // user.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Transaction successful.
                    List<Purchase> purchaseList = new ArrayList<>(purchases);
                    // An OK answer with no purchases becomes "NOTPAY" on biillingError instead of
                    // an empty purchaseComplete.
                    if (!purchaseList.isEmpty()) {
                        // The hook runs before handling, so BillingV3Main clears its entitlement
                        // state before any item_Get arrives.
                        getGplayUserUnlockItem(purchaseList);
                        // ユーザの課金済み状況を確認して上書き
                        if (!purchaseList.isEmpty()) {
                            // 課金アイテムを購入済みだったものに完了通知を出す
                            userPurchaselist = new ArrayList<>(purchaseList);
                            handlePurchaseList(userPurchaselist);
                        } else {
                            // Google Play側からの返事から課金がない場合
                            // ユーザの課金状況に未入金のアイテムがある
                            biillingError("NOTPAY");
                        }
                    } else {
                        // Google Play側からの返事から課金がない場合
                        // ユーザの課金状況に未入金のアイテムがある
                        biillingError("NOTPAY");
                    }
                } else {
                    ErrorChenk(responseCode);
                }
            }
        });
    }


    /**
     * restoreRequest
     */
    public void restoreRequest() {
        restoreRequest("");
    }

    public String getGplayItemList(String[] itemlist) {


        StringBuffer sbResult = new StringBuffer("");

        sbResult.append("GET_ITEM_LIST:");
        // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync()
        if (mySkuDetailsList != null) {

            for (int idx = 0; idx < itemlist.length; idx++) {
                SkuDetails setmySkuDetailsList = getSkuDetails(itemlist[idx]);
                if (setmySkuDetailsList != null) {
                    // For example, ids {"coin","gem"} with only coin known at "$0.99" give
                    // "GET_ITEM_LIST:coin=$0.99,". The trailing comma stays, and unknown ids are
                    // skipped.
                    sbResult.append(setmySkuDetailsList.getSku() + "=" + setmySkuDetailsList.getPrice() + ",");
                }

            }
        }
        return sbResult.toString();

    }
}
