/*
 * Base for the market-specific billing code that the billing screen drives. The screen calls
 * initializeBilling from onCreate, forwards its onResume and onActivityResult, calls startBilling
 * on a row tap, and calls startRestore when a restore is pending. Subclasses get the screen in
 * activity, plus helpers over the shared preferences file and the kb_item_code resource.
 */
package game.syronor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

/**
 * 課金画面からマーケットごとの課金処理を呼び出すための基底クラス
 */
public abstract class BillingObserverBase {
    private static final String DL_RESPONSE_KEY = "DL_RESPONSE";

    protected SyronorBillingBaseActivity activity;

    public BillingObserverBase(SyronorBillingBaseActivity activity) {
        this.activity = activity;
    }

    public abstract void initializeBilling();

    public abstract void onResume();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent intentData);

    public abstract void startBilling(String listItemCode);

    public abstract void startRestore();

    /**
     * 前回受け取ったアイテムの文字列
     */
    protected String getDlResponse() {
        // Empty string when nothing has been saved yet.
        return activity.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString(DL_RESPONSE_KEY, "");
    }

    protected void saveDlResponse(String response) {
        // commit writes synchronously, so the value is stored when this returns;
        // SyronorBillingBaseActivityTest reads it straight after a delivered purchase.
        activity.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString(DL_RESPONSE_KEY, response).commit();
    }

    /**
     * 商品IDの一覧（kb_item_code）
     */
    protected List<String> getPurchaseID(Activity activity) {
        // Uses the parameter, not the activity field; Arrays.asList gives a fixed-size list, so
        // callers cannot add or remove entries.
        return Arrays.asList(activity.getResources().getStringArray(
                syronor.hitpoint.armdgolem.resources.R.array.kb_item_code));
    }
}
