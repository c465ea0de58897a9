/*
 * Stores consent data for the app in one private SharedPreferences file, named after the package
 * plus a fixed suffix. The file holds version strings for the consent form and the privacy policy,
 * page URLs per key code, a reset flag, and a '#'-separated list of "key:value" consent entries.
 * Static methods open the file from an Activity for each read or write. An instance loads the
 * consent-entry string once and rewrites all of it on every change. The language helpers start
 * from the OS locale and fall back to "en", then "ja", based on what is stored.
 */
package game.syronor.eula2;

import android.app.Activity;
import android.content.SharedPreferences;

import game.syronor.utility.DebugLog;
import game.syronor.utility.system;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class consentSaveData {
    static private final String TAG                  = "consentSaveData";

    static private final String VERSION              = "CONSENT_VERSION";          //同意書バージョン
    static private final String HTML                 = "CONSENT_HTML";             //同意書データにつける名前
    static private final String STATUS               = "CONSENT_STATUS";           //同意状況
    /**
     * Appended to the package name to form the preferences file name, so every method here opens
     * the same file, for example "com.example.app.CONSENT_PARAMETERS".
     */
    static private final String PARAMETERS           = ".CONSENT_PARAMETERS";      //name of SharedPreference
    /**
     * The full reset-flag key is this prefix plus the package name, built the same way in
     * GetResetFlag and SaveResetFlag.
     */
    static private final String RESETKEY             = "CONSENT_RESET_";           //reset情報を入れるkeyにつける名前
    static private final String PP_HTML              = "PP_HTML";             //PrivacyPolicyデータにつける名前
    static private final String PP_VERSION           = "PP_VERSION";          //PrivacyPolicyバージョン

    private SharedPreferences consentStatus;
    private Activity activity;
    /**
     * In-memory copy of the STATUS string, read once in the constructor. Instance methods read and
     * rebuild this copy and then store all of it, so changes made to STATUS through the static
     * methods after construction are not seen here.
     */
    private String  consentState;

    public consentSaveData(Activity activity) {
        this.activity       =   activity;
        this.consentStatus  =   activity.getSharedPreferences(this.activity.getPackageName() + PARAMETERS , Activity.MODE_PRIVATE);
        // A missing key gives "", which split("#") turns into one empty entry that the later loops
        // skip.
        this.consentState   =   this.consentStatus.getString(STATUS , "");
    }

    static public String GetConsentData(Activity activity)   {  //同意状況を取得する
        String  consentDate     =   "";

        SharedPreferences   preferences =   activity.getSharedPreferences(activity.getPackageName() + PARAMETERS , Activity.MODE_PRIVATE);
        consentDate             =   preferences.getString(STATUS  , "");

        return consentDate;
    }

    /**
     * Returns the first entry that starts with key, or "" when none does. Because the match is on
     * a prefix, key "ja" also matches an entry "jaX:1" if that entry comes first.
     */
    static public String GetConsentData(Activity activity , String key)   {  //同意状況を取得する
        String  consentDate     =   GetConsentData(activity);

        // For example, "en:1#ja:0#" splits into ["en:1", "ja:0"], because split drops the trailing
        // empty string.
        String[]consentDatas    =   consentDate.split("#");
        for (int i = 0 ; i < consentDatas.length ; i++)  {
            if (consentDatas[i].indexOf(key) == 0)  {
                DebugLog.Log(TAG , "BINGO!! -->" + consentDatas[i]);
                return consentDatas[i];
            }
        }
        return "";
    }

    static public String GetConsentVersionData(Activity activity)   {   //同意バージョンを獲得する
        String  consentDate     =   "";

        SharedPreferences   preferences =   activity.getSharedPreferences(activity.getPackageName() + PARAMETERS , Activity.MODE_PRIVATE);
        consentDate             =   preferences.getString(VERSION  , "");

        return consentDate;
    }

    static public String GetConsentPPVersionData(Activity activity)   {//PrivacyPolicyバージョンを獲得する
        String  consentDate     =   "";

        SharedPreferences   preferences =   activity.getSharedPreferences(activity.getPackageName() + PARAMETERS , Activity.MODE_PRIVATE);
        consentDate             =   preferences.getString(PP_VERSION  , "");

        return consentDate;
    }

    static public String GetLanguageData(Activity activity) {
        Locale locale = system.getSystemLocal(activity);
        // OSの言語設定にあわせる
        String language = locale.getLanguage();
        // "zh" becomes "zh-Hant" only for the TW and HK countries; other Chinese locales stay
        // "zh".
        if (language.equals("zh")) {
            String country = locale.getCountry();
            if (country.equals("TW") || country.equals("HK"))
                language += "-Hant";
        }
        DebugLog.Log(TAG, "1-language=" + language);

        {
            //保存したデータのどの言語があるか調べる
            SharedPreferences   preferences =   activity.getSharedPreferences(activity.getPackageName() + PARAMETERS , Activity.MODE_PRIVATE);
            String              data        =   preferences.getString(STATUS  , "");
            // データが無い場合は、OSの言語設定のまま返す。
            if (data.equals("")) {

            }
            // システム言語のものがなければ英語、英語もなければ日本語で
            else {
                // Example: with OS language "fr" and status "en:1#ja:1#", no entry starts with
                // "fr", but "en:1" starts with "en", so "en" is returned. A plain "zh" also
                // matches a stored "zh-Hant:1" entry.
                String[] languages = data.split("#");
                if (consentArrCheck(languages, language)) {
                    //保持データにシステム言語がふくまれているのでそのまま表示
                }
                else if (consentArrCheck(languages, "en")) {
                    language = "en";    //保持データに英語がふくまれているので英語表示。
                }
                else {
                    //　どちらもない場合は日本語を表示
                    language = "ja";
                }
            }
        }
        DebugLog.Log(TAG, "2-language=" + language);
        return language;
    }

    /**
     * True if any element starts with item; an empty array gives false.
     */
    static private boolean consentArrCheck( String[] targetArr, String item ) {
        for (int i = 0; i < targetArr.length; i++) {
            if ( targetArr[i].startsWith( item ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same locale rule as GetLanguageData, but it searches the stored consent version
     * string for a substring at any position instead of checking the consent entries.
     */
    static public String getLanguage(Activity activity)
    {
        Locale systemLocal = system.getSystemLocal(activity);

        String language = systemLocal.getLanguage();

        if (language.equals("zh")) {
            String country = systemLocal.getCountry();
            if (country.equals("TW") || country.equals("HK"))
                language +=  "-Hant";
        }


        String  setting_langs   =   GetConsentVersion(activity);

        // Example: with version "ja,en" and OS language "de", "de" is not found but "en" is, so
        // "en" is returned. An empty version string gives "ja".
        if (setting_langs.indexOf(language) == -1) {
            language    =   "en";
            if (setting_langs.indexOf("en") == -1)
                language    =   "ja";  //set to japanese
        }
        return  language;
    }

    /**
     * Clears only the stored STATUS value. An existing instance keeps its cached consentState, and
     * its next save writes that copy back to the file.
     */
    static public void consentStateReset(Activity activity)   {
        SharedPreferences.Editor    consentStatusEdit   =   activity.getSharedPreferences(activity.getPackageName() + PARAMETERS , Activity.MODE_PRIVATE).edit();
        consentStatusEdit.putString(STATUS , "");
        // commit writes synchronously; its boolean result is not checked.
        consentStatusEdit.commit();
    }

    static public String GetConsentPage(Activity activity , String key_code)    {   //同意書のurlを取得する
        String  consentHTML     =   "";
        // For key_code "ja" the key is "CONSENT_HTML_ja". The method returns "" when nothing was
        // saved under that key.
        String  KEY_CODE        =   HTML + "_" + key_code;

        SharedPreferences   preferences =   activity.getSharedPreferences(activity.getPackageName() + PARAMETERS , Activity.MODE_PRIVATE);
        consentHTML             =   preferences.getString(KEY_CODE  , "");

        return consentHTML;
    }

    static public String GetPPPage(Activity activity , String key_code)    {   //プライバシーポリシー同意書のurlを取得する
        String  consentHTML     =   "";
        // Same scheme as GetConsentPage, with the "PP_HTML_" prefix.
        String  KEY_CODE        =   PP_HTML + "_" + key_code;

        SharedPreferences   preferences =   activity.getSharedPreferences(activity.getPackageName() + PARAMETERS , Activity.MODE_PRIVATE);
        consentHTML             =   preferences.getString(KEY_CODE  , "");

        return consentHTML;
    }

    static public Boolean GetResetFlag(Activity activity)   {   //同意書のresetフラグを取得する
        Boolean consentReset;
        String  KEY_CODE        =   RESETKEY + activity.getPackageName();

        SharedPreferences   preferences =   activity.getSharedPreferences(activity.getPackageName() + PARAMETERS , Activity.MODE_PRIVATE);
        // Defaults to false when the flag has never been saved.
        consentReset            =   preferences.getBoolean(KEY_CODE  , false);

        return consentReset;
    }

    static public String GetConsentVersion(Activity activity)   {   //同意書のバージョンを取得する
        String  consentVersion     =   "";

        SharedPreferences   preferences =   activity.getSharedPreferences(activity.getPackageName() + PARAMETERS , Activity.MODE_PRIVATE);
        consentVersion             =   preferences.getString(VERSION  , "");

        return consentVersion;
    }

    static public String GetPPVersion(Activity activity)   {   //PrivacyPolicyバージョンを取得する
        String  consentVersion     =   "";

        SharedPreferences   preferences =   activity.getSharedPreferences(activity.getPackageName() + PARAMETERS , Activity.MODE_PRIVATE);
        consentVersion             =   preferences.getString(PP_VERSION  , "");

        return consentVersion;
    }

    public void SaveConsentFormVersion(String version)  {           //同意書バージョンを保存する
        DebugLog.Log(TAG , "SaveConsentFormVersion=" + version);
        // Writes through the preferences opened in the constructor, which is the same file the
        // static getters read.
        SharedPreferences.Editor    consentStatusEdit   =   this.consentStatus.edit();
        consentStatusEdit.putString(VERSION , version);
        consentStatusEdit.commit();
    }

    public void SavePPFormVersion(String version)  { //PrivacyPolicyバージョンを保存する
        DebugLog.Log(TAG , "SavePPFormVersion=" + version);
        SharedPreferences.Editor    consentStatusEdit   =   this.consentStatus.edit();
        consentStatusEdit.putString(PP_VERSION , version);
        consentStatusEdit.commit();
    }

    public void SaveConsentFormPage(String url , String key_code)    {   //同意書を保存する
        String  KEY_CODE        =   HTML + "_" + key_code;
        DebugLog.Log(TAG , "KEY_CODE=" + KEY_CODE);
        DebugLog.Log(TAG , "SaveConsentFormPage=" + url);
        SharedPreferences.Editor    consentStatusEdit   =   this.consentStatus.edit();
        consentStatusEdit.putString(KEY_CODE , url);
        consentStatusEdit.commit();
    }

    public void SavePPFormPage(String url , String key_code)    {   //Privacy同意書を保存する
        String  KEY_CODE        =   PP_HTML + "_" + key_code;
        DebugLog.Log(TAG , "KEY_CODE=" + KEY_CODE);
        DebugLog.Log(TAG , "SavePPFormPage=" + url);
        SharedPreferences.Editor    consentStatusEdit   =   this.consentStatus.edit();
        consentStatusEdit.putString(KEY_CODE , url);
        consentStatusEdit.commit();
    }

    static public void SaveResetFlag(Activity activity , Boolean flag)  {           //同意書のresetフラグを保存する
        SharedPreferences.Editor    consentStatusEdit   =   activity.getSharedPreferences(activity.getPackageName() + PARAMETERS , Activity.MODE_PRIVATE).edit();
        consentStatusEdit.putBoolean(RESETKEY + activity.getPackageName() , flag);
        consentStatusEdit.commit();
    }
    static public void SaveResetFlagON (Activity activity)  {  SaveResetFlag(activity , true);  }
    static public void SaveResetFlagOFF(Activity activity)  {  SaveResetFlag(activity , false); }

    /**
     * Example: with state "en:1#ja:0#", calling SaveConsentState("ja", "1") first removes "ja:0",
     * leaving "en:1#", then appends the new entry, which gives "en:1#ja:1#".
     */
    public void SaveConsentState(String key_code , String consent)  {   //同意状態を保存する
        // Must run first, so that an older entry for this key is dropped before the new one is
        // added, and the key never appears twice.
        delConsentState(key_code);
        String[] consentDatas   =   this.consentState.split("#");

        List<String>        list        =   new ArrayList<>(Arrays.asList(consentDatas));
        list.add(key_code + ":" + consent);
        DebugLog.Log(TAG , "save -->" + key_code + ":" + consent);

        String  state           =   "";
        for (int i = 0 ; i < list.size() ; i++)  {
            // Drops empty pieces, such as the single "" that split gives for an empty state, and
            // ends each kept entry with '#'.
            if ( ! list.get(i).equals(""))  state = state + list.get(i) + "#";
        }
        DebugLog.Log(TAG , "update -->" + state);
        // The cache is updated before the write, so later calls on this instance see the new state
        // even if the commit fails.
        this.consentState = state;
        SaveConsentState(this.consentState);
    }

    private void SaveConsentState(String state)  {
        DebugLog.Log(TAG , "update -->" + state);
        SharedPreferences.Editor    consentStateEdit    =   this.consentStatus.edit();
        consentStateEdit.putString(STATUS , state);
        consentStateEdit.commit();
    }

    public void consentStateUpdate(String state)  {

    }

    /**
     * True when an entry starting with key_code exists. GetConsentState returns "" otherwise, and
     * "" does not start with a non-empty key.
     */
    public Boolean GetConsent(String key_code)    {   //同意書の内容を取得する
        Boolean consent   =   false;
        if (GetConsentState(key_code).indexOf(key_code) == 0) consent = true;
        return consent;
    }

    /**
     * Reads the cached string, not the file, and returns the first entry whose prefix is key_code,
     * or "".
     */
    public String GetConsentState(String key_code)  {   //同意状態の取得
        String[] consentDatas   =   this.consentState.split("#");

        for (int i = 0 ; i < consentDatas.length ; i++)  {
            if (consentDatas[i].indexOf(key_code) == 0)  {
                DebugLog.Log(TAG , "BINGO!! -->" + consentDatas[i]);
                return consentDatas[i];
            }
        }
        return "";
    }

    /**
     * Removes every entry starting with key_code, not only the first, and reports whether any was
     * removed. It rebuilds and saves the state even when nothing matched.
     */
    public Boolean delConsentState(String key_code) {
        String[] consentDatas   =   this.consentState.split("#");
        Boolean  bRet           =   false;
        for (int i = 0 ; i < consentDatas.length ; i++)  {
            DebugLog.Log(TAG , "consentState[" + i + "]=" + consentDatas[i]);
            if (consentDatas[i].indexOf(key_code) == 0)  {
                DebugLog.Log(TAG , "BING!! -->" + consentDatas[i]);
                consentDatas[i]  =  "";
                bRet = true;
            }
        }

        String  state           =   "";
        for (int i = 0 ; i < consentDatas.length ; i++)  {
            if ( ! consentDatas[i].equals(""))  state = state + consentDatas[i] + "#";
        }
        this.consentState = state;
        SaveConsentState(this.consentState);
        return  bRet;
    }
}
