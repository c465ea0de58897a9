/*
 * Keeps a point balance, a comma-joined list of owned item IDs, a market choice, a debug flag, a
 * maximum balance and monthly totals in one private SharedPreferences file. After each change to
 * the balance or the item list, a SHA-256 hash over both plus the package name is stored, and
 * reads of either first recompute it and refuse, returning 0 or null, when it no longer matches.
 * Point reads and writes first run a one-time migration that folds older stored forms into the
 * current key. Billing and restore screens are opened by intents that carry the item IDs, the
 * caller's class name and the resolved market, while results go to one static callback.
 */
package game.syronor.billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SyronorBilling {
    /**
     * TAG
     */
    public static final String TAG = "SyronorBilling";

    /**
     * 保存先のファイル名(プリファレンスの名前）
     */
    public static final String PREFERENCE_NAME = "SyronorBilling";
    /**
     * Used for every preference read and write and to start the billing activity, so it must be
     * set before any other call.
     */
    protected Context context;

    /**
     * Returned by getMaxPoint whenever no MAX_POINT value has been stored.
     */
    public static final int DEFAULT_MAX_POINT = 13000;

    /**
     * ポイント残高を記録する値を記録するキー。
     */
    public static final String POINT_KEY = "POINT_NOW";
    /**
     * パッケージ名からマーケットを自動判定します。
     */
    public static final int MARKET_PACKAGE_AUTO = 0;

    /**
     * Google Play
     */
    public static final int MARKET_GOOGLE_PLAY = 1;
    /**
     * KEMCOマーケット
     */
    public static final int MARKET_SYRONOR = 2;

    /**
     * Amazonマーケット
     */
    public static final int MARKET_AMAZON = 3;
    /**
     * Preference key under which the integrity hash from getItemHash is stored.
     */
    public static final String HASH_KEY = "256HASH_SYRONOR";
    /**
     * Static and shared by all instances; setOrientation admits only landscape, portrait or
     * unspecified.
     */
    private static int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * Static, so setting it from any instance or constructor changes it for all of them.
     */
    private static boolean enforceEncrypt = false;
    /**
     * Set to false by requestBilling and requestRestore and to true by requestRestoreAppStart.
     */
    private static boolean dialog_rock = false;
    /**
     * AES key bytes that decrypt uses to read the older encrypted form of the point balance.
     */
    final public static byte[] SECRET_KEY = "kotobukikotobuki".getBytes();


    /**
     * リスナ登録（追加）メソッド.<br>
     *
     * @param l SyronorBillingCallback
     */
    public static void setCallback(SyronorBillingCallback l) {
        // The field is static, so each call replaces the listener for every instance.
        callback = l;
    }

    /**
     * イベントリスナ(インターフェース).<br>
     *
     * SyronorBillingから課金処理のイベントを受け取るためのリスナ
     */
    public interface SyronorBillingCallback {
        /**
         * 課金成功時に呼び出されるリスナ.
         *
         * @param itemID 購入されたアイテムのアイテムID
         */
        public void onBillingSuccess(String itemID);

        /**
         * 課金失敗時に呼び出されるリスナ.
         *
         * @param message エラーメッセージを受け取ります。
         */
        public void onBillingFailed(String message);

        /**
         * 課金処理の開始時に呼び出されるリスナ.
         */
        public void onBillingStart();

        /**
         * 課金処理の終了時に呼び出されるリスナ.
         */
        public void onClose();
    }

    /**
     * 課金イベントの通知先
     */
    static SyronorBilling.SyronorBillingCallback callback;

    /**
     * game.syronor.billing.SyronorBillingのコンストラクタ。
     */
    public SyronorBilling(Context c) {
        // Only the context is set here, so market, maximum point and debug flag keep whatever
        // values are already saved.
        context = c;
    }


    /**
     * KEMCO用おさいふ操作＆マーケットごとのアイテムIDを使い分けるヘルパークラス.<br>
     *
     * @param context Activityであれば、このクラスでthisを受け取ります。
     * @param market MARKET_GOOGLE_PLAYなどでマーケットを指定します。
     * @param maxPoint 最大ポイント残高を設定します。
     * @param debug デバッグモードにする場合true
     */
    public SyronorBilling(Context context, int market, int maxPoint, boolean debug) {
        this(context, market, maxPoint, debug, false);
    }

    /**
     * KEMCO用おさいふ操作＆マーケットごとのアイテムIDを使い分けるヘルパークラス.<br>
     *
     * @param context    Activityであれば、このクラスでthisを受け取ります。
     * @param market     MARKET_GOOGLE_PLAYなどでマーケットを指定します。
     * @param maxPoint   最大ポイント残高を設定します。
     * @param debug      デバッグモードにする場合true
     * @param encrypt    暗号化を強制する場合true
     */
    public SyronorBilling(Context context, int market, int maxPoint, boolean debug, boolean encrypt) {
        // The context is assigned first because setMarket, setMaxPoint and setIsDebug all reach
        // the preferences through it; their values are persisted and outlive this object.
        this.context = context;
        setMarket(market);
        setMaxPoint(maxPoint);
        setIsDebug(debug, context);
        SyronorBilling.enforceEncrypt = encrypt;
    }


    /**
     * Returns false when the flag has never been saved.
     */
    protected static boolean getIsDebug(Context context) {
        SharedPreferences prefer = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return prefer.getBoolean("KB_IS_DEBUG", false);
    }


    /**
     * デバッグモードを保存します。
     *
     * @param debug デバッグモードにする場合true
     * @param context Activityであれば、このクラスでthisを受け取ります。
     */
    protected static void setIsDebug(boolean debug, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("KB_IS_DEBUG", debug);
        // commit writes synchronously, so the flag is on disk before the constructor goes on.
        editor.commit();
    }


    protected static boolean checkBlacklistPackage(Context context) {
        // Returns true as soon as any listed package name is among the installed applications, and
        // false otherwise.
        String[] blacklist = {"cc.madkite.freedom"};
        List<String> blist = Arrays.asList(blacklist);
        HashSet<String> installedPkg = getInstalledPackage(context);
        for (String s : blist) {
            if (installedPkg.contains(s)) {
                return true;
            }
        }
        return false;
    }

    private static HashSet<String> getInstalledPackage(Context pContext) {
        HashSet<String> packageSet = new HashSet<>();
        PackageManager pm = pContext.getPackageManager();
        // Package names are collected into a HashSet so that each blacklist lookup is a
        // constant-time contains.
        for (ApplicationInfo pi : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            packageSet.add(pi.packageName);
        }
        return packageSet;
    }

    public static int getOrientation() {
        return SyronorBilling.orientation;
    }

    public static void setOrientation(int orientation) {
        // Any other value is ignored and the previous orientation is kept.
        if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED){
            SyronorBilling.orientation = orientation;
        }
    }

    protected static int getMonthlyLimit(Context context) {
        SharedPreferences prefer = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        // Returns 0 when no limit has been stored.
        return prefer.getInt("MONTHLY_LIMIT", 0);
    }

    public static int getMonthlyPoint(Context context) {
        SharedPreferences prefer = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return prefer.getInt("MONTHLY_POINT", 0);
    }

    // 前回のサーバー時刻と月が変わっていれば月間ポイントをリセットする
    protected static void handleServerTime(Date d, Context context) {
        SharedPreferences pref = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        // With no saved time this is 0, the epoch, so the first call resets the monthly point
        // unless d falls in the epoch's month and year.
        long sHours = pref.getLong("SERVER_TIME", 0);

        Calendar oldCal = Calendar.getInstance();
        oldCal.setTime(new Date(sHours));

        Calendar newCal = Calendar.getInstance();
        newCal.setTime(d);

        SharedPreferences.Editor editor = pref.edit();

        // Both fields are compared because month 3 of one year and month 3 of the next share MONTH
        // yet must still trigger a reset.
        if (oldCal.get(Calendar.MONTH) != newCal.get(Calendar.MONTH) ||
                oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR)) {
            // setMonthlyPoint commits through its own editor, so the reset is saved before
            // SERVER_TIME is committed below.
            setMonthlyPoint(0, context);
        }

        // サーバー時刻を保存
        editor.putLong("SERVER_TIME", d.getTime());
        // The new time is saved whether or not a reset happened, so the next call compares against
        // d.
        editor.commit();
    }

    protected static void setMonthlyLimit(int limit, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME,
                Context.MODE_PRIVATE).edit();
        editor.putInt("MONTHLY_LIMIT", limit);
        editor.commit();
    }

    protected static void setMonthlyPoint(int point, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME,
                Context.MODE_PRIVATE).edit();
        editor.putInt("MONTHLY_POINT", point);
        editor.commit();
    }

    /**
     * Reads and rewrites the stored total, e.g. 300 stored plus 500 saves 800; a negative argument
     * lowers it.
     */
    protected static void appendMonthlyPoint(int point, Context context) {
        setMonthlyPoint(getMonthlyPoint(context) + point, context);
    }

    /**
     * 旧保存形式で残っていた値を移行し、今後は新形式で保存します。
     */
    protected static synchronized void migratePointValue(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Legacy values are summed, e.g. an old POINT of 40 and an encrypted value decrypting to
        // "60" give 100, which then replaces, rather than adds to, whatever POINT_KEY holds.
        int point = 0;
        // 旧形式の残り
        if (pref.contains("POINT")) {
            int posPoint = pref.getInt("POINT", 0);
            point += posPoint;
            editor.remove("POINT");
            editor.commit();
        }
        // 暗号形式の残り
        if (pref.contains("G3cRiLpIf8Xfd+WsSOtj9w==")) {
            String secPoint = pref.getString("G3cRiLpIf8Xfd+WsSOtj9w==", "");
            if (!secPoint.equals("")) {
                // If decryption fails, decrypt returns "Error" and parseInt throws
                // NumberFormatException before the key is removed.
                point += Integer.parseInt(decrypt(secPoint));
            }
            editor.remove("G3cRiLpIf8Xfd+WsSOtj9w==");
            editor.commit();
        }
        if (point > 0) { // どれかに値が入っている場合、０と上書きしてはいけない
            SharedPreferences.Editor editor2 = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME,
                    Context.MODE_PRIVATE).edit();
            editor2.putInt(POINT_KEY, point);
            editor2.commit();
            // The hash must be recomputed after POINT_KEY changes, or the next dataRestoreCheck
            // would fail.
            updateHash(context);
        }

        // ハッシュが無い場合、生成
        if (pref.getString(HASH_KEY, "non").equals("non")) {
            updateHash(context);
        }
    }

    /**
     * 暗号化の強制を設定します。
     *
     * @param encrypt true or false
     */
    public void setEnforceEncrypt(boolean encrypt) {
        // Writes the static field, so the change applies to all instances.
        enforceEncrypt = encrypt;
    }


    /**
     * 新しいアイテムを追加します。
     *
     * @param itemIds  (例) new String[]{"item1","item2"};
     *
     * @param context Activityで利用する場合、Activityのインスタンスを渡して下さい。
     */
    public static void appendEntitledItem(String[] itemIds, Context context) {
        // Null means the integrity check failed; nothing is added and the stored hash stays as it
        // is.
        HashSet<String> current = getEntitledItem(context);
        // 取得失敗の場合
        if (current == null) {
            return;
        }
        // The set drops duplicates, so adding an ID that is already owned changes nothing.
        for (String s : itemIds) {
            current.add(s);
        }
        StringBuffer itemBuf = new StringBuffer();
        int index = 0;
        // Joins with commas and breaks before the last comma, e.g. {"a","b"} gives "a,b" in set
        // iteration order; a set from empty storage already holds "" and can yield ",item1".
        for (String key : current) {
            itemBuf.append(key);
            if (++index == current.size()) {
                break;
            }
            itemBuf.append(",");
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME,
                Context.MODE_PRIVATE).edit();
        editor.putString("ENTITLED_ITEM", itemBuf.toString());
        editor.commit();
        // Rehashing after the write keeps the stored hash in step with the new item list.
        updateHash(context);
    }


    /**
     * アイテムの所持確認を行います。
     *
     * @param context Activityで利用する場合、Activityのインスタンスを渡して下さい。
     *
     * @return アイテム名が入ったハッシュセットを返す、失敗した場合はnullを返す。
     */
    public static HashSet<String> getEntitledItem(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        Log.d("getEntitledItem","dataRestoreCheck="+dataRestoreCheck(context));
        // On a hash mismatch the caller gets null, not an empty set, so callers must check for
        // null.
        if (!dataRestoreCheck(context)) {
            return null;
        }
        String itemList = pref.getString("ENTITLED_ITEM", "");
        HashSet<String> set = new HashSet<>();
        // 配列の分解
        String[] itemList2 = itemList.split(",");
        for (String anItemList : itemList2) {
            set.add(anItemList);
        }
        return set;
    }

    /**
     * アイテムの所持状況をすべて削除します。
     *
     * @param context Activityで利用する場合、Activityのインスタンスを渡して下さい。
     */
    public static void clearEntitledItem(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME,
                Context.MODE_PRIVATE).edit();
        editor.putString("ENTITLED_ITEM", "");
        editor.commit();
        // The hash is refreshed so later item and point reads still pass dataRestoreCheck.
        updateHash(context);
    }

    /**
     * 未実装です。呼び出すと例外が発生します。
     *
     * @param context Activityで利用する場合、Activityのインスタンスを渡して下さい。
     */
    public static final void clearAllData(Context context) {
        throw new RuntimeException("まだ実装してません");
    }

    public static boolean dataRestoreCheck(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String hash = pref.getString(HASH_KEY, "");
        // ハッシュが無い場合、そのまま値をかえす
        if (hash.equals("")) {
            return true;
        } else {
            // The hash is recomputed from the current balance, item string and package name, so
            // changing any of them without updateHash leads here.
            if (!hash.equals(getItemHash(context))) {
                Log.d("dataRestoreCheck","hash="+hash+":getItemHash(context)="+getItemHash(context));
                Toast.makeText(context, "エラーを検知しました。", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    private static String decrypt(String str) {
        try {
            // Input is NO_WRAP Base64; the "AES" transformation uses the provider's default mode
            // and padding.
            byte[] newSrcts = Base64.decode(str.getBytes(), Base64.NO_WRAP);
            SecretKeySpec key = new SecretKeySpec(SECRET_KEY, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] srcts = cipher.doFinal(newSrcts);
            return new String(srcts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception ends here, and callers get the literal "Error" instead of a number string.
        return "Error";
    }

    public static String getItemHash(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        int point = pref.getInt(POINT_KEY, 0);
        String items = pref.getString("ENTITLED_ITEM", "");
        Log.d("syronorBilling","point="+point);
        Log.d("syronorBilling","getEntitledItem="+items);
        Log.d("syronorBilling","getPackageName="+context.getPackageName());
        // The input is point, a colon, the item string and then the package name with no
        // separator, e.g. 50, "a,b" and package p hash "50:a,bp".
        return sha256HashCode(point + ":" + items +context.getPackageName());
    }

    // SHA-256のハッシュ値を返す
    public static String sha256HashCode(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] digest = messageDigest.digest(str.getBytes());
            // Signum 1 keeps the digest non-negative, and %040x writes it as lowercase hex
            // zero-padded to at least 40 characters; both storing and checking use this method, so
            // the format matches on both sides.
            BigInteger bi = new BigInteger(1, digest);
            String result = String.format("%040x", bi);
            return result;
        } catch (Exception e) {
            // On failure the fixed string is returned and is stored or compared like any other
            // hash.
            return "HASH_ERR";
        }
    }

    /**
     * Must follow every change to POINT_KEY or ENTITLED_ITEM, since dataRestoreCheck compares the
     * stored value with a fresh getItemHash.
     */
    public static void updateHash(Context context) {
        String hash = getItemHash(context);
        Log.d("updateHash","update="+hash);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(HASH_KEY, hash);
        editor.commit();
    }

    /**
     * 残りポイント数を直接上書きします。
     *
     * @param point 例 50ポイントと保存したい場合 50を入力します。
     */
    public void setPoint(int point) {
        // Migration runs first so that a later migration of leftover values cannot replace the
        // balance written here; no integrity check is made before overwriting.
        migratePointValue(context);
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(POINT_KEY, point);
        editor.commit();
        updateHash(context);
    }

    /**
     * 課金画面を開きます。
     *
     * @param itemIDs (例) new String[]{"item1","item2"};
     */
    public void requestBilling(final String[] itemIDs) {
        // checkMarket resolves and saves a concrete market first, so the MARKET extra never
        // carries MARKET_PACKAGE_AUTO.
        dialog_rock = false;
        checkMarket();
        Intent intent = new Intent(context, SyronorBillingBaseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ITEM_ID", itemIDs);
        // The extra is the class name of the context given to this helper.
        intent.putExtra("CLASS_NAME", context.getClass().getName());
        intent.putExtra("MARKET", getMarket());
        context.startActivity(intent);
    }

    /**
     * 購入済みアイテムの復元を行います。
     */
    public void requestRestore() {
        dialog_rock = false;
        checkMarket();
        Intent intent = new Intent(context, SyronorBillingBaseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CLASS_NAME", context.getClass().getName());
        intent.putExtra("MARKET", getMarket());
        context.startActivity(intent);
    }


    /**
     * アプリ起動時の復元を行います。
     */
    public void requestRestoreAppStart() {
        // Differs from requestRestore only in setting the static flag to true and adding the
        // APPSTART extra.
        dialog_rock = true;
        checkMarket();
        Intent intent = new Intent(context, SyronorBillingBaseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CLASS_NAME", context.getClass().getName());
        intent.putExtra("MARKET", getMarket());
        intent.putExtra("APPSTART", true);
        context.startActivity(intent);
    }

    /**
     * ポイントを加算します。
     *
     * @param point 加算するポイント数
     * @return 加算後のポイント残高。失敗した場合は 0が返ります。
     */
    protected static int appendPoint(int point, Context context) {
        // Adding is done by negating, e.g. appendPoint(30) calls usePoint(-30), which computes
        // point - (-30).
        return usePoint(-point, context);
    }

    /**
     * ポイントを加算します。
     *
     * @param point 加算するポイント数
     * @return 加算後のポイント残高。失敗した場合は 0が返ります。
     */
    public int appendPoint(int point) {
        return usePoint(-point);
    }

    /**
     * Static synchronized, so it shares the class lock with migratePointValue and point updates do
     * not interleave.
     */
    protected static synchronized int usePoint(int payment, Context context) {
        migratePointValue(context);
        // A failed check returns 0, which callers cannot tell from a real zero balance.
        if (!dataRestoreCheck(context))
            return 0;
        SharedPreferences pref = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        int point = pref.getInt(POINT_KEY, 0);
        // No clamping is applied, e.g. 100 minus 30 saves 70, and 20 minus 30 saves -10.
        point = point - payment;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(POINT_KEY, point);
        editor.commit();
        updateHash(context);
        return point;
    }

    /**
     * ポイントを使用します。
     *
     * @param payment 使用するポイント数。例えば -5とすることで5ポイント得られます。
     * @return 減らした結果のポイント数が返ります。失敗した場合は 0が返ります。
     */
    public int usePoint(int payment) {
        return usePoint(payment, context);
    }

    /**
     * 「ポイント残高」を数値で返します。
     *
     * @return ポイントの残高が返ります。
     */
    public int getPoint() {
        // Migration may write POINT_KEY and rehash before the check, so leftover older values are
        // counted.
        migratePointValue(context);
        if (!dataRestoreCheck(context))
            return 0;
        SharedPreferences pref = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return pref.getInt(POINT_KEY, 0);
    }


    /**
     * 最大残高値を保存します。
     * デフォルトは13000に設定されています。
     *
     * @param point 最大値にするポイント。
     * @return 保存後に読み出した最大ポイントが返ります。
     */
    public synchronized int setMaxPoint(int point) {
        // Synchronized on this instance only, not on the class lock used by the static point
        // methods.
        SharedPreferences pref = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("MAX_POINT", point);
        editor.commit();
        // Reading back right after commit returns the value just written.
        return pref.getInt("MAX_POINT", DEFAULT_MAX_POINT);
    }

    /**
     * 保存された値を読み出し、最大ポイントを返します。
     * 保存されていない場合はデフォルトの値が返ります。
     *
     * @return 最大ポイント残高が返ります。
     */
    public synchronized int getMaxPoint() {
        SharedPreferences pref = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return pref.getInt("MAX_POINT", DEFAULT_MAX_POINT);
    }

    /**
     * 保存された値を読み出し、マーケットを返します。
     * 保存されていない場合はMARKET_PACKAGE_AUTOが返ります。
     *
     * @return MARKET_GOOGLE_PLAYなどこのクラスで定義された定数が返ります。
     */
    public synchronized int getMarket() {
        SharedPreferences pref = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return pref.getInt("MARKET", MARKET_PACKAGE_AUTO);
    }

    /**
     * マーケットを保存します。
     *
     * @param value MARKET_GOOGLE_PLAYなどこのクラスで定義された定数を指定します。
     * @return 保存後に読み出したマーケットが返ります。
     */
    public synchronized int setMarket(int value) {
        SharedPreferences pref = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("MARKET", value);
        editor.commit();
        return pref.getInt("MARKET", MARKET_PACKAGE_AUTO);
    }

    /**
     * An explicit choice of the second or third market is kept, MARKET_PACKAGE_AUTO is resolved by
     * fixed substrings of the package name with the first test winning, and every other case,
     * including unknown values, is saved as MARKET_GOOGLE_PLAY.
     */
    public void checkMarket() {
        int m = getMarket();
        if ((m == MARKET_PACKAGE_AUTO && context.getPackageName().contains("teikoku")) || m == MARKET_SYRONOR) {
            setMarket(MARKET_SYRONOR);
        } else if ((m == MARKET_PACKAGE_AUTO && context.getPackageName().contains("amazon")) || m == MARKET_AMAZON) {
            setMarket(MARKET_AMAZON);
        } else {
            setMarket(MARKET_GOOGLE_PLAY);
        }
    }
}
