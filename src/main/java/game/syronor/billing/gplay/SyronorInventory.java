/*
 * Holds the server's item table as item id to point count, where 0 marks a non-consumable and any
 * other value a consumable. It also keeps the ids in response order. googleBilling builds it once
 * from the item-list response and reads it while handling each purchase.
 */
package game.syronor.billing.gplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SyronorInventory
 *
 * 目的 ：課金商品の値を在庫情報として保持する
 * データ ：各onPurchasesUpdatedResponseを処理するハンドラへデータ授受を行う
 *
 */
public class SyronorInventory {
    private static final String TAG = "SyronorInventory";
    private static final int NOT_CONSUMABLE = 0;
    /*
    課金に関するデータをマップから管理する
     */
    private Map<String, Integer> mInventory = new HashMap<String, Integer>();
    private List<String> itemList = new ArrayList<String>();

    /*
    引数データをパースしてマップにserk/valueを追加する
     */
    public SyronorInventory(String data) {
        // Entries are comma-separated, with '='-separated fields. The first field is the key and
        // the third is parsed as the count, so "coin=x=100" maps "coin" to 100. Empty input, or a
        // first entry containing "ERR", leaves the table empty.
        String[] split = data.split(",");
        if (split.length > 0&&!split[0].equals("")&&!split[0].contains("ERR")) {
            for (String str : split) {
                String[] value = str.split("=");
                if (value.length > 0&&!value[0].equals("")) {
                	mInventory.put(value[0], Integer.parseInt(value[2]));
                    // A repeated key overwrites its map value but is appended to itemList again.
                    itemList.add(value[0]);
                }
            }
        }
    }

    /*
    在庫情報にserkとして存在するかを確認する
     */
    public boolean exists(String serk) {
        return mInventory.containsKey(serk);
    }

    /*
    在庫情報のキーを一覧で返す
     */
    public String[] getAllItems() {
        // Order follows the HashMap, not the response; syronorItemList keeps response order.
        ArrayList<String> rt = new ArrayList<>();
        Set<Map.Entry<String,Integer>> entrySet = mInventory.entrySet();
        Iterator<Map.Entry<String,Integer>> it = entrySet.iterator();
        while(it.hasNext()){
            Map.Entry<String,Integer> e=it.next();
            rt.add(e.getKey());
        }
        return rt.toArray(new String[0]);
    }
    /*
    在庫情報から消耗品のキーのみを抽出して返す
     */
    public String[] getConsumableItems() {
        ArrayList<String> rt = new ArrayList<>();
        Set<Map.Entry<String,Integer>> entrySet = mInventory.entrySet();
        Iterator<Map.Entry<String,Integer>> it = entrySet.iterator();
        while(it.hasNext()){
            Map.Entry<String,Integer> e=it.next();
            // Every non-zero count is included, negative ones too.
            if (e.getValue() != NOT_CONSUMABLE) {
                rt.add(e.getKey());
            }
        }
        return rt.toArray(new String[0]);
    }
    /*
    在庫情報を取得して返す
     */
    public Integer getConsumablePoint(String serk) {
        // Returns null for an absent key; check exists before unboxing.
        return mInventory.get(serk);
    }

    /*
    在庫情報がその対象が消耗品かどうかを確認する
     */
    public boolean isConsumable(String serk) {
        // Unboxing an absent key throws NullPointerException, so exists must be true first.
        int rt = mInventory.get(serk);
        return rt != NOT_CONSUMABLE;
    }

    /*
    在庫情報が0かどうかを確認する
     */
    public boolean isEmpty() {
        return mInventory.size() == 0;
    }

    /* syronor item list */
    public List<String> syronorItemList() {
        // Returns the internal list itself, so a caller's changes alter it.
        return itemList;
    }

}
