/*
 * Connects the game to Play billing by building a googleBilling whose callbacks are forwarded,
 * through the public wrappers Error, init, pay_result and Complete, to this class's hooks
 * biillingError, initComplete, item_Get and purchaseComplete, which a subclass overrides. Each
 * delivered purchase goes through pay_result. It compares the delivered ids with dlContent, the
 * ids delivered last time. A new delivery reaches item_Get with the ids split apart. Otherwise
 * notBilling clears the saved backup. start_Billing does nothing until googleBilling has cached
 * its SKU details after setup.
 */
package game.syronor.billing.gplay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import game.syronor.billing.SyronorBilling;
import game.syronor.billing.common.http.httpres;

import java.util.ArrayList;
import java.util.List;

public class BillingV3Main {


    static final String TAG = "BillingV3Main";
    private httpres http;
    private Activity act;

    public boolean http_flag;
    /**
     * Comma-separated ids last handed to item_Get. It is seeded from the constructor's items,
     * replaced in pay_result and emptied when a restore starts.
     */
    private String dlContent;
    private String item = "";
    private List<String> app_itemlist;
    private String pacName;

    public googleBilling googleBilling;

    // コンストラクタ
    public BillingV3Main( Activity a,String items, List<String> app_itemlist ){

        act=a;
        http_flag=true;
        dlContent=items;
        this.app_itemlist = new ArrayList<String>( app_itemlist );
        pacName= act.getPackageName();
        // Each override only forwards to a wrapper on this object, so overriding the hooks on
        // BillingV3Main is enough to receive every billing event.
        googleBilling = new googleBilling( a,app_itemlist ) {

            @Override
            public void biillingError(String error_confg) {
                Log.d("v3 biillingError","err_code="+error_confg);
                Error(error_confg);
            }

            @Override
            public void getGplayUserUnlockItem(List<Purchase> userItemlist) {
                // Runs before restored purchases are handled. Entitlements are cleared and
                // dlContent emptied, so every restored non-consumable counts as new. For example,
                // dlItemCheck("", "sword") returns false.
                SyronorBilling.clearEntitledItem(act.getApplicationContext());
                dlContent ="";
            }

            @Override
            public void initComplete( SyronorInventory mInventory, List<SkuDetails> skuDetailsList ) {
                init(mInventory,skuDetailsList);
            }

            /**
             * 購入完了処理後に呼び出される
             */
            @Override
            public void item_Get(int nPointCount, String dlItem, String exInfo) {
                pay_result(nPointCount,dlItem,exInfo);
            }

            /**
             * 購入完了処理後に呼び出される
             *
             * @param res エラー文字列
             */
            @Override
            public void purchaseComplete(List<String> res){
                Complete(res);
            }

        };
    }

    /**
     *
     * 補助メソッド
     */

    // 文字列か数値に変換
    public int payPoint_re( String payPoint ){

        try {
            // Integer.parseInt rejects null, empty and non-numeric text alike, so all of these
            // give -1 rather than 0.
            return Integer.parseInt( payPoint );
        }
        catch( NumberFormatException e ) {
            return -1;
        }
    }

    // 前回ダウンロードしたものを検証
    public boolean dlItemCheck( String dlrescontent, String dlChermcontent ){

        // Returns true when every non-empty id in dlChermcontent also appears in dlrescontent. An
        // empty dlChermcontent counts as already downloaded. An empty dlrescontent with a
        // non-empty dlChermcontent does not.
        boolean flag=true;
        String mysplit[];       // 前回ダウンロードしたもの
        String splits[];        // 今回ダウンロードするもの（検証中のもの）


        if(dlChermcontent.equals("") || dlChermcontent==null){
            flag=true;
            return flag;
        } else if(dlrescontent.equals("") || dlrescontent==null){
            flag=false;
            return flag;
        }

        mysplit=dlrescontent.split(",", 0);
        splits=dlChermcontent.split(",", 0);

        String my="";
        String check="";
        for (int i = 0; i < splits.length; i++) {
            check = splits[i];          // 今回ダウンロードするもの
            if(check.equals("")){       // 無ければ次の検証へ
                continue;
            }

            // 過去にダウンロードしたものと比較
            flag=true;
            // flag is reset per new id and a match breaks the loop. Example: previous "a,b", new
            // "b": "a" sets false, then "b" matches and leaves true. With new "c", both
            // comparisons miss, flag stays false and the outer loop stops.
            for (int i2 = 0; i2 < mysplit.length; i2++) {
                my=mysplit[i2]; // 過去ダウンロードしたもの
                if(my.equals("")){          // 無ければ次の検証へ
                    continue;
                }
                if(check.equals(my)){      // －過去にダウンロード済み
                    flag=true;
                    break;
                } else {                   // －過去にダウンロードしていないもの発見
                    flag=false;
                }
            }

            // 過去にダウンロードしていないものがあった場合
            if(flag==false) break;

        }
        // 全部検証済み
        return flag;

    }


    /**
     *
     * オーバーライドで実装する
     */
    // エラーが発生した場合
    public void biillingError(String error_confg){ }

    public void initComplete( SyronorInventory mInventory, List<SkuDetails> skuDetailsList ){ }
    /**
     * Called from the googleBilling setup callback; it only delegates, so an override of
     * initComplete receives the inventory and SKU details.
     */
    public void init(SyronorInventory mInventory, List<SkuDetails> skuDetailsList ){
        this.initComplete(mInventory,skuDetailsList);
    }


    // 購入処理後に呼び出される
    public void item_Get(int nPointCount, String[] itemid, String dlItem, String[] exInfo){

        // Default when item_Get is not overridden: the same reset as notBilling.
        savePreData prefdata = new savePreData(act,pacName);

        // フラグをfalseにして全消ししておく
        prefdata.savChackFlag(false);
        prefdata.savBackClear();
    }
    public void get(int nPointCount, String[] itemid, String dlItem, String[] exInfo){
        this.item_Get(nPointCount,itemid,dlItem,exInfo);
    }

    // 購入完了後処理後に呼び出される
    public void purchaseComplete(List<String> res){ }
    public void Complete(List<String> res){
        this.purchaseComplete(res);
    }

    /**
     *
     * 参照系
     */
    // エラーの場合
    public void Error(String error_confg){
        this.biillingError(error_confg);
    }

    public void start_Restore() {
        googleBilling.restoreRequest();
    }

    public void start_Billing(String item) {
        this.item = item;
        // If the id has no cached SKU details, no dialog opens and no callback follows.
        googleBilling.billingRequest(item);
    }
    public String getGplayItemList(String[] itemlist) {

        return(googleBilling.getGplayItemList(itemlist));
    }

    // 未入金の場合
    public void payInfo(){ }
    public void payInfo_error(String error_confg){
        http_flag=true;
        this.biillingError(error_confg);
    }

    // 入金確認後
    public void notBilling(){

        // Clears the pay flag and the backup, date and notify lists. A later pay_result() then
        // rebuilds (0, "", "") and ends here again.
        savePreData prefdata = new savePreData(act,pacName);

        // フラグをfalseにして全消ししておく
        prefdata.savChackFlag(false);
        prefdata.savBackClear();
    }

    public void not(){
        this.notBilling();
    }

    /**
     *
     * 参照系
     */
    public void pay_result(int nPointCount, String dlItem, String exInfo){

        // A delivery counts as new when it has points, when dlItemCheck finds an id missing from
        // dlContent, or when exInfo is non-empty. Consumables arrive as (points, "", ""), so a
        // positive count alone reaches item_Get.
        if(nPointCount!=0 || dlItemCheck(dlContent,dlItem)==false || !exInfo.equals("")){

            // dlContent is replaced, not merged, so the next comparison is only against this
            // delivery.
            dlContent=dlItem;
            String[] itemid=dlContent.split(",", 0);
            String[] exinfo=exInfo.split(",", 0);
            http_flag=true;
            this.item_Get(nPointCount,itemid,dlContent,exinfo);
        } else {
            notBilling();
        }
    }
    /**
     * Replays the saved backup. Entries with '=' add the number after it to the point count, and
     * other entries are joined as ids. For example, "p=100,q=50,sword" gives 150 points and dlItem
     * "sword".
     */
    public void pay_result(){

        int nPointCount=0;
        String dlItem="";
        String exInfo="";

        savePreData prefdata = new savePreData(act,pacName);
        String work=prefdata.resBackup();
        String[] splits= work.split(",", 0);
        for (int i = 0; i < splits.length; i++) {
            work=splits[i];
            if(work.indexOf("=")!=-1){
                String[] worksp=work.split("=", 0);
                int point=0;
                try {
                    point=Integer.parseInt(worksp[1]);
                } catch( NumberFormatException e ) {
                    // 数値でなければ0として扱う
                }
                nPointCount=nPointCount+point;
            } else {
                if(dlItem.equals("")){
                    dlItem=dlItem+ work;
                } else {
                    dlItem=dlItem+","+ work;
                }
            }
        }

        this.pay_result(nPointCount,dlItem,exInfo);
    }

    public void googlebillingClientDisconnect(){

        // googleBilling nulls its client, so a second call does nothing. No billing or restore
        // request should follow.
        if( googleBilling != null ){

            googleBilling.billingClientEndConnection();
        }
    }


}
