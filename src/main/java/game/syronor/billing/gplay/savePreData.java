/*
 * Keeps the billing and launch-notify state in a private SharedPreferences file named after the
 * package. savBackup appends to three parallel comma-joined lists (backup, date, notify), which
 * BillingV3Main.pay_result() replays and notBilling clears. A separate history holds up to 20
 * notify entries. Each save method commits the single editor synchronously.
 */
package game.syronor.billing.gplay;

import android.content.Context;
import android.content.SharedPreferences;

public class savePreData {
	SharedPreferences pref;
	SharedPreferences.Editor e;

	//---------------------------------------------------
	//課金用
	private static final String UNLOCKED_ITEMS = "DLDATA";
	//入金未完了用フラグ
	private static final String DATA = "SYRONOR_DAY";
	private static final String BACKUP = "SYRONOR_BACKUP";
	private static final String FLAG = "SYRONOR_FALG";
	//起動通知用
	private static final String NOTIFY = "SYRONOR_NOTIFY";
	private static final String OLD_NOTIFY = "SYRONOR_OLDNOTIFY";
	// UUID
	private static final String UID = "SYRONOR_UUID";
	private static final String BILLING_PURCHASE = "PURCHASE_DAT";

	public savePreData(Context con, String pacName) {
		pref = con.getSharedPreferences(pacName, Context.MODE_PRIVATE);
		e = pref.edit();
	}

	// 課金用 -------------------------------------------------------------------
	public String getUnlockedItems(){
		return pref.getString(UNLOCKED_ITEMS, "");
	}

	//入金未完了のアイテムをバックアップ
	public String resBackup(){
        return pref.getString(BACKUP, "");
    }
    //保存
    public void savBackup(String back,String day,String notify){

        // Each argument is appended to its own list, so the nth entries of BACKUP, DATA and NOTIFY
        // come from the same call. For example, stored "a" plus back "b" becomes "a,b".
        String new_back=resBackup();
        if( new_back.equals("") || new_back==null ){
            new_back="" + back;
        } else {
	        new_back=new_back+","+back;
        }

        String new_day=resData();
        if( new_day.equals("") || new_day==null ){
            new_day=day;
        } else {
            new_day=new_day+","+day;
        }

        String new_notify=resNotify();
        if( new_notify.equals("") || new_notify==null ){
            new_notify=notify;
        } else {
            new_notify=new_notify+","+notify;
        }

        // notify also enters the history, which savBackClear leaves untouched.
        if(notify!=null){
            savNotify(notify);
        }

        e.putString(BACKUP, new_back);
        e.putString(DATA, new_day);
        e.putString(NOTIFY, new_notify);
        e.commit();
    }

    //日付
    public String resData(){
        return pref.getString(DATA, "");
    }

	//起動通知
	public String resNotify(){
		return pref.getString(NOTIFY, "");
	}

	//入金フラグ
	public boolean resChackFlag(){
        return pref.getBoolean(FLAG, false);
    }
    //保存
    public void savChackFlag(boolean flag){
        e.putBoolean(FLAG, flag);
        e.commit();
    }

	// 起動通知情報のリセット
	public void savBackClear(){
		// Clears only the three lists; FLAG, the notify history, the UUID and the purchase flag
		// keep their values.
		e.putString(BACKUP, "");
		e.putString(DATA, "");
		e.putString(NOTIFY, "");
		e.commit();
	}

	// アプリ起動通知済み情報
	public String resOldnotify(){
		return pref.getString(OLD_NOTIFY, "");
	}
	// アプリ起動通知済み情報の存在確認
	public boolean NotifyChack(String notify){

		// This is a substring test on the joined history, so "1" counts as present when "11" is
		// stored. True means not yet recorded.
		if( resOldnotify().indexOf(notify) == -1 ){
			return true;
		} else {
			return false;
		}
	}
	// アプリ起動通知済み情報を保存（２０個を超えた分は削除する）
	public void savNotify(String notify){

		String savedata="";
		savedata = resOldnotify();
		if( savedata.equals("") || savedata==null ){
			savedata=notify;
		} else {
			savedata=savedata+","+notify;
		}

		int dat=savedata.split(",", 0).length;

		int WRITE=20;
		// Keeps the newest 20 by cutting from the front. For example, 22 entries make two cuts,
		// each after the first comma, dropping the two oldest.
		if(dat > WRITE){
			//二十個になるまで古いものを削除する
			int index=dat-WRITE;
			String datawork="";
			for (int i = 0; i < index; i++) {
				datawork = savedata.substring(savedata.indexOf(",")+1);
				savedata=datawork;
			}
		}

		e.putString(OLD_NOTIFY, savedata);
		e.commit();
	}

	// UUID
	public String resUuid(){
		return pref.getString(UID, "");
	}
	//保存
	public void savUuid(String uuid){
		e.putString(UID, uuid);
		e.commit();
	}

	// 購入完了済み
	public boolean resPurchaseCompleteFlag(){
		return pref.getBoolean(BILLING_PURCHASE, false);
	}
	//保存
	public void savPurchaseCompleteFlag(boolean flag){
		e.putBoolean(BILLING_PURCHASE, flag);
		e.commit();
	}
}
