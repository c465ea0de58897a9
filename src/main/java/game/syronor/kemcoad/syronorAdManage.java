/*
 * Loads and keeps a weighted list of cross-promotion ads parsed from a JSON document, and answers
 * display queries about them. On first use it reads a bundled asset chosen by language and test
 * mode, loads one bitmap per entry from assets, and saves both the JSON and the images. Later runs
 * rebuild the ad data from what was saved. updateParse and jsonImgList accept new JSON only when
 * its 8-character adid is numerically greater than the current one. randomAdIndex picks an entry
 * by weight, and endDayCheck tells whether the campaign's end time is still ahead.
 */
package game.syronor.kemcoad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class syronorAdManage {

    private static final String DEFAULT_EN_JSON = "androiden.json";
    private static final String DEFAULT_EN_TEST_JSON = "kemcoad_en_test.json";
    private static final String DEFAULT_JA_JSON = "androidja.json";
    private static final String DEFAULT_JA_TEST_JSON = "kemcoad_ja_test.json";

    /**
     * Preference keys inside the per-language store: the raw JSON is kept under SAVE_KEY and the
     * Base64 image array under KEY_img.
     */
    private static final String SAVE_KEY = "ADJSON";
    private static final String KEY_AD_BASE = "KEY_AD";
    private static final String KEY_img = "ADIMAGE";
    /**
     * Set to KEY_AD_BASE plus the language by init, so each language gets its own preferences
     * file.
     */
    private String KEY_AD = "";
    private SharedPreferences jsondata;
    private syronorAdData addata;

    private static final String KEY_adid = "adid";
    private static final String KEY_adplatform = "adplatform";
    private static final String KEY_end = "end";
    private static final String KEY_jumpurl = "jumpurl";
    private static final String KEY_utmsource = "utmsource";
    private static final String KEY_utmcampaign = "utmcampaign";

    private static final String KEY_adsource = "adsource";
    private static final String KEY_packagename = "packagename";
    private static final String KEY_imgurl = "imgurl";
    private static final String KEY_displaytime = "displaytime";
    private static final String KEY_closebtn = "closebtn";
    private static final String KEY_backgroundcolor = "backgroundcolor";
    private static final String KEY_weight = "weight";

    private String language = "";
    public static final String LANGUAGE_JA = "ja";
    public static final String LANGUAGE_EN = "en";

    /**
     * Last JSON string that Parse accepted. Parse sets it as a side effect, including the trial
     * parse in jsonImgList.
     */
    private String tmpJson;
    private String myPacname = "";
    /**
     * Package name of the ad the caller chose; getJumpurl appends it to the link.
     */
    private String selectPacname = "";

    public syronorAdManage(Activity activity, String language) {
        init(activity, false, language);
    }

    public syronorAdManage(Activity activity,String language, boolean testMode){
        init(activity, testMode, language);
    }


    public void init(Activity activity, boolean testMode, String language){
        this.language = language;
        KEY_AD = KEY_AD_BASE + language;
        // The preferences file name joins KEY_AD with the package name, so "ja" and "en" data are
        // stored apart.
        jsondata = activity.getSharedPreferences( KEY_AD + activity.getPackageName(), Context.MODE_PRIVATE);
        // Parse uses this to drop the app's own entry from the ad list.
        myPacname = activity.getPackageName();

        String json;
        String initJsonName;
        List<Bitmap> bitlist;

        // The asset branch runs only when nothing has been saved yet.
        json = getJson();
        if(!hasContent(json)){
            // Any language other than LANGUAGE_JA falls back to the English asset. Test mode only
            // changes which asset is read.
            String defaultName = DEFAULT_EN_JSON;
            if(testMode){
                defaultName = DEFAULT_EN_TEST_JSON;
            }

            if (this.language.equals(LANGUAGE_JA) ) {
                defaultName = DEFAULT_JA_JSON;
                if(testMode){
                    defaultName = DEFAULT_JA_TEST_JSON;
                }
            }
            // default jsonデータを使う
            initJsonName = defaultName;

            InputStream is = null;
            BufferedReader br = null;
            StringBuilder sd = null;
            try {
                is = activity.getResources().getAssets().open(initJsonName);
                br = new BufferedReader(new InputStreamReader(is));
                sd = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are joined with no separator, which still gives valid JSON because
                    // whitespace between tokens does not matter.
                    sd.append(line);
                }

                String jsonStr = sd.toString();
                br.close();

                // An empty lastAdid skips the "must be newer" check, so any well-formed asset is
                // accepted.
                addata = Parse(jsonStr, "");
                if (addata != null) {
                    for (int i = 0; i < getAdDataLength(); i++) {
                        // Image file names are taken from the URL text after the last '/' and
                        // loaded from assets. setAdImg is called once per entry, in entry order,
                        // so the image order matches the ad index.
                        String url = getImageUrl(i);
                        int pos = url.lastIndexOf("/");
                        String filename = url.substring(pos + 1);

                        Bitmap bit = BitmapLoader.getBitmapFromAsset(activity, filename);
                        addata.setAdImg(bit);
                    }
                    // Persisting here makes the else branch run on later launches.
                    saveData(jsonStr);
                }

            } catch (IOException e) {
            }
        }else {
            addata = Parse(json, "");
            bitlist = loadAdImageList();
            // Restores the images saved by saveData. loadAdImageList returns null when no image
            // array was stored.
            addata.setAdImgList(bitlist);
        }

    }

    /**
     * Picks an index with probability proportional to its weight. Example: weights 3 and 1 give a
     * total of 4. A draw of 0 to 2 falls in [0,3) and returns 0, and a draw of 3 falls in [3,4)
     * and returns 1. Returns 0 when the total is not positive.
     */
    public int randomAdIndex() {

        if(0< addata.weighttotal) {
            Random rdob = new Random();
            int randob = rdob.nextInt(addata.weighttotal);

            int weight = 0;
            int totalweight = 0;
            for (int i = 0; i < getAdDataLength(); i++) {
                weight = getWeight(i);
                if (randob >= totalweight && randob < totalweight + weight) {
                    return  i;
                }
                totalweight = weight + totalweight;
            }
        }
        return  0;
    }

    /**
     * Builds a new syronorAdData from jstr, or returns null when the adid, end, or any required
     * field fails validation or a JSONException is thrown. When lastAdid is given, the new adid
     * must be numerically greater.
     */
    public syronorAdData Parse(String jstr, String lastAdid) {
        syronorAdData tmpData;
        try {

            tmpData = new syronorAdData();
            JSONObject jObj = new JSONObject(jstr);

            String adid = jObj.getString(KEY_adid);
            // Rejects a missing or empty adid.
            if (!hasContent(adid)) {
                return null;
            }
            // The adid must be exactly 8 characters, which also makes the numeric comparison below
            // work on equal-length ids.
            if (adid.length() != 8) {
                return null;
            }

            // 前回のIDより新しくなければ採用しない
            if (hasContent(lastAdid)) {
                if (Integer.parseInt(adid) <= Integer.parseInt(lastAdid)) {
                    return null;
                }
            }

            String end = jObj.getString(KEY_end);
            if (end == null) {
                return null;
            }
            if (end.equals("")) {
                return null;
            }
            //　YYYY-MM-DD HH:MM:SSでチェック
            String Year = "[0-9]{4}";
            String Month = "[0-9]{2}";
            String Date = "[0-9]{2}";
            String Hour = "[0-9]{2}";
            String Minute = "[0-9]{2}";
            String Second = "[0-9]{2}";
            String mS = "-";
            Pattern p = Pattern.compile(Year + mS + Month + mS + Date + " " + Hour +
                    ":" + Minute + ":" + Second);
            // end must fully match "YYYY-MM-DD HH:MM:SS" with digits only. This keeps
            // endDayCheck's fixed offsets valid.
            if (!p.matcher(end).matches() ) {
                return null;
            }

            tmpData.setAppid(adid);

            String platform = jObj.getString(KEY_adplatform);

            tmpData.setPlatform(platform);
            tmpData.setEndDay(end);
            tmpData.setJumpurl(jObj.getString(KEY_jumpurl));
            tmpData.setUtmsource(jObj.getString(KEY_utmsource));
            tmpData.setUtmcampaign(jObj.getString(KEY_utmcampaign));

            JSONArray jsonarary = jObj.getJSONArray(KEY_adsource);

            int weight = 0;
            tmpData.weighttotal = 0;
            for (int i = 0, len = jsonarary.length(); i < len; i++) {

                JSONObject resultObjects = jsonarary.getJSONObject(i);
                String pakname = resultObjects.getString(KEY_packagename);
                // 自分のは登録しない
                if (!pakname.equals(myPacname)) {
                    Map<String, Object> map = new HashMap<String, Object>();

                    map.put(KEY_packagename, pakname);
                    map.put(KEY_imgurl, resultObjects.getString(KEY_imgurl));
                    map.put(KEY_displaytime, resultObjects.getInt(KEY_displaytime));
                    map.put(KEY_closebtn, resultObjects.getString(KEY_closebtn));
                    map.put(KEY_backgroundcolor, resultObjects.getString(KEY_backgroundcolor));
                    weight = resultObjects.getInt(KEY_weight);
                    // weighttotal is the sum used as the random bound in randomAdIndex.
                    tmpData.weighttotal = weight + tmpData.weighttotal;
                    map.put(KEY_weight, weight);
                    tmpData.setAddata(map);

                }
            }

            tmpJson = jstr;
        } catch (JSONException e) {
            return null;
        }

        return tmpData;
    }

    /**
     * Returns true while the stored end time is still in the future. After stripping non-digits,
     * both strings are 14 digits, compared as year (0–4), then month and day (4–8), then time
     * (8–14). An equal value at every level returns false, and a length mismatch returns true.
     */
    public boolean endDayCheck() {
        String NowYearMonthDay = getNowDate();

        String strFuture = addata.getEndDay();
        strFuture = strFuture.replaceAll("[^0-9]", ""); //9999-99-99 99:99:99形式からnumberのみにする

        // A mismatch can only come from data that skipped Parse's pattern check. It is treated as
        // not yet ended.
        if (strFuture.length() != NowYearMonthDay.length()) {
            // 形式が違う場合
            return true;
        }

        int year1 = integerSubString(strFuture,0,4);
        int year2 = integerSubString(NowYearMonthDay,0,4);
        if (year1 > year2) {
            // 未来
            return true;
        } else if (year1 == year2) {
            int MonthDay1 = integerSubString(strFuture,4,8);
            int MonthDay2 = integerSubString(NowYearMonthDay,4,8);

            if (MonthDay1 > MonthDay2) {
                return true;
            } else if (MonthDay1 == MonthDay2) {
                int Time1 = integerSubString(strFuture,8,14);
                int Time2 = integerSubString(NowYearMonthDay,8,14);

                if (Time1 > Time2) {
                    return true;
                }
            }
        }
        return false;
    }

    // 中身がある場合にtrueを返す
    private boolean hasContent(String str) {
        if (str == null) {
            return false;
        } else {
            return str.length() != 0;
        }
    }


    /**
     * The 14-digit format matches the digits-only end time in endDayCheck.
     */
    public String getNowDate() {
        final DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        final Date date = new Date(System.currentTimeMillis());
        return df.format(date);
    }

    //================================================================
    // front
    //================================================================
    public int getAdDataLength() {

        // Returns 0 when no entry list exists, so loops over the ads do nothing.
        if(addata.getAddataList() != null) {
            return addata.getAddataList().size();
        }
        return  0;
    }


    public Bitmap getAdImage(int i) {
        return addata.getAdImg(i) ;
    }

    public List<Bitmap> getAdImageList() {
        return addata.getAdImgList();
    }

    /**
     * Returns "" instead of null when there is no id, so callers can pass it to Parse as lastAdid.
     */
    public String  getAdid() {
        String a = addata.getAppid();
        if(hasContent(a)){
            a = addata.getAppid();
        }else {
            a = "";
        }
        return a;
    }


    /**
     * The weight and display time were stored as Integer boxes by Parse, so these casts unbox
     * them.
     */
    public int getWeight(int i) {
        return  (int)addata.getAddata(i).get(KEY_weight);
    }


    public String getImagePacname(int i) {
        return (String)addata.getAddata(i).get(KEY_packagename);
    }

    public String getImageUrl(int i) {
        return (String)addata.getAddata(i).get(KEY_imgurl);
    }

    private static void saveArrayList(SharedPreferences pref, String key, List<Bitmap> list) {
        JSONArray jsonArray = new JSONArray();
        // Each bitmap is written as a JPEG at quality 100, Base64-encoded, and stored in one JSON
        // array string under the given key.
        for (int i = 0; i < list.size(); i++) {
            Bitmap bmp = list.get(i);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            String baseStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            jsonArray.put(baseStr);
        }
        Editor editor = pref.edit();
        editor.putString(key, jsonArray.toString());
        editor.apply();
    }

    public void saveAdImageList( List<Bitmap> bitlist){
        String fileName = KEY_img ;

        saveArrayList(jsondata,fileName,bitlist);
    }

    /**
     * Writes only non-empty JSON, then saves the current images with it so the two stay in step.
     */
    public void saveData(String str) {
        if (hasContent(str)) { //ロードしていたらいったんセーブ
            saveJson(str);
            saveAdImageList(getAdImageList());
        }
    }

    public void saveJson(String ds) {
        Editor objEditor = jsondata.edit();
        objEditor.putString(SAVE_KEY, ds);
        objEditor.apply();
    }

    public String getJson() {
        String dt = jsondata.getString(SAVE_KEY,"");
        return dt;
    }

    /**
     * Returns null when nothing is stored. If decoding fails partway, the exception is swallowed
     * and the images decoded so far are returned.
     */
    private static List<Bitmap> getArrayList(SharedPreferences pref, String key) {
        String json = pref.getString(key,"");
        List<Bitmap> list = null;
        if (!json.equals("")) {
            try {
                list = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    String baseStr = jsonArray.getString(i);
                    byte[] array = Base64.decode(baseStr, Base64.DEFAULT);
                    Bitmap bmp = BitmapFactory.decodeByteArray(array, 0, array.length);

                    // A mutable ARGB_8888 copy is stored in place of the decoded bitmap.
                    Bitmap tmpBit = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    list.add(tmpBit);
                }
            } catch (Exception e) {
            }

        }
        return list;
    }

    /**
     * イメージファイル取り出し
     */
    public List<Bitmap> loadAdImageList( ){
        return getArrayList(jsondata,KEY_img);
    }

    /**
     * Replaces the ad data only when json parses and carries a newer adid. Otherwise the current
     * data stays. The result is true in both cases, and saving is left to saveData.
     */
    public boolean updateParse(String json) {

        //そもそもあたらしいのが取れるか
        syronorAdData tmpData = Parse(json, addata.getAppid());

        if(tmpData != null){
            addata = null;
            addata = tmpData;
        }
        return  true;
    }

    /**********************************
     * 表示を設定させる
     * ***********************************/
    public void setSelectAdPacname(String adpac) {
        selectPacname = adpac;
    }

    /**
     * UTMパラメーター設定して返す
     */
    public String getJumpurl() {
        String jumpurl = addata.getJumpurl() + "?";
        jumpurl += "utmsource=" + addata.getUtmsource();

        jumpurl += "&utmcampaign=" + addata.getUtmcampaign();
        jumpurl += "&packagename=" + selectPacname;
        jumpurl += "&adplatform=" + addata.getPlatform();

        return jumpurl;
    }

    public void setAdImageList(List<Bitmap> list) {
        addata.setAdImgList(list);
    }

    public void setAdimage(Bitmap bit) {
        addata.setAdImg(bit);
    }

    public int getDisplayTime(int i) {
       return (int)addata.getAddata(i).get(KEY_displaytime);
    }


    public String getCloseBtn(int i) {
        return (String)addata.getAddata(i).get(KEY_closebtn);
    }

    public String getBackGroundColor(int i) {
        return (String)addata.getAddata(i).get(KEY_backgroundcolor);
    }

    /**
     * Lists the image URLs of a candidate JSON without replacing the current data. Returns null
     * when the JSON is not newer or has no entries besides this app's own.
     */
    public List<String> jsonImgList(String nowjson) {
        List<String> rtnary = new ArrayList<String>();

        syronorAdData tmp = null;
        tmp = Parse(nowjson, getAdid());

        if(tmp == null){
            return null;
        }

        List<Map<String, Object>> alist = tmp.getAddataList();
        for (int i = 0;i < alist.size();i++){
            rtnary.add((String)alist.get(i).get(KEY_imgurl));
        }

        if(0<rtnary.size()){
            return rtnary;
        }else{
            return null;
        }
    }

    /**
     * Returns 0 when the slice cannot be cut or parsed, so a bad value is treated as the earliest
     * time.
     */
    private int integerSubString(String str,int start,int end){
        int reterr = 0;
        try {
            reterr = Integer.parseInt(str.substring(start,end));
        }catch(Exception e){
        }
        return  reterr;
    }


}
