/*
 * Performs one GET or POST request as an AsyncTask and passes the response text to subclass hooks.
 * The constructor opens the connection and sets timeouts and a WebView user agent on the calling
 * thread. postData_set must be called before execute, because the parameters are encoded in
 * doInBackground. doInBackground runs dataLoad_start, the request chosen by postFlag and the
 * disconnect on the background thread. onPostExecute then delivers returnStr to dataLoad on the
 * main thread.
 */
package game.syronor.billing.common.http;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebSettings;
import android.webkit.WebView;

import game.syronor.billing.HttpUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class httpres extends AsyncTask<String, Integer, Long> {

    HttpURLConnection httpConn;

    String url;
    HashMap<String, String> nameValuePair;
    boolean postFlag;
    private static final String TAG = "httpres";

    Context context;

    public String returnStr = "";

    public httpres(Context context, String url, boolean postFlag) {
        this.postFlag = postFlag;
        this.context = context;
        this.url = url;

        // The map has no initializer, so it is always created here; postData_set also creates it
        // lazily.
        if (nameValuePair == null) {
            nameValuePair = new HashMap<String, String>();
        }
        httpClient_set();
    }

    // ここにデータ送受信完了後に実行する処理を書く
    public void dataLoad(String str) {

    }

    // ここにデータ送受信開始前に実行する処理を書く
    public void dataLoad_start() {

    }

    @Override
    protected Long doInBackground(String... params) {
        // dataLoad_start runs here on the background thread, unlike dataLoad, which runs on the
        // main thread.
        dataLoad_start();
        if (postFlag) {
            returnStr = postData();
        } else {
            returnStr = getData();
        }
        httpClient_stop();
        return null;
    }

    /**
     * Cancels the task. It is called from onPostExecute, after doInBackground has already
     * returned.
     */
    public void free_httpres() {

        this.cancel(true);

    }

    // URLにアクセスして値を取得する
    public String getData() {

        String result = "";
        try {

            // リクエストの種類
            httpConn.setRequestMethod("GET");
            httpConn.connect();

            int status = httpConn.getResponseCode();
            // Only statuses below 400 are read. Other statuses and an IOException return the
            // empty-string literal, which itemcodeGet reports as ACCESSERROR.
            if (status < 400) {

                InputStream in = httpConn.getInputStream();
                InputStreamReader inReader = new InputStreamReader(in);
                BufferedReader bufReader = new BufferedReader(inReader);
                StringBuilder strBul = new StringBuilder();
                String line = null;

                while ((line = bufReader.readLine()) != null) {
                    strBul.append(line);

                }
                result = strBul.toString();

                in.close();

            }
        } catch (IOException e) {

        }

        return result;
    }

    // クライアントの開始
    public void httpClient_set() {
        // 読み込み途中を考え停止状態に
        httpClient_stop();
        try {
            httpConn = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // タイムアウト時間
        httpConn.setConnectTimeout(10000);
        httpConn.setReadTimeout(10000);

        // A WebView is created only to read its default user-agent string, so requests carry the
        // same User-Agent as the device's web view.
        WebView webview = new WebView(context);
        WebSettings settings = webview.getSettings();
        String useragent = settings.getUserAgentString();

        httpConn.setRequestProperty("User-Agent", useragent);

    }

    // クライアントの停止
    public void httpClient_stop() {
        if (httpConn != null) {
            httpConn.disconnect();
            httpConn = null;
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        free_httpres();
        dataLoad(returnStr);
    }

    // POSTで値渡しをする場合のメソッド
    public String postData() {

        String result = "";
        try {

            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);

            // The request body is the encoded map, written as UTF-8 bytes. On an IOException the
            // literal string IOException is returned, instead of the empty string that getData
            // returns.
            String parameters = HttpUtil.encodePostParam(nameValuePair);

            byte[] outputInBytes = parameters.getBytes("UTF-8");

            DataOutputStream os = new DataOutputStream(
                    httpConn.getOutputStream());

            os.write(outputInBytes);
            os.close();

            httpConn.connect();

            int status = httpConn.getResponseCode();
            if (status < 400) {

                InputStream in = httpConn.getInputStream();
                InputStreamReader inReader = new InputStreamReader(in);
                BufferedReader bufReader = new BufferedReader(inReader);
                StringBuilder strBul = new StringBuilder();
                String line = null;

                while ((line = bufReader.readLine()) != null) {
                    strBul.append(line);

                }
                result = strBul.toString();

                in.close();

            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "IOException";
        }

        return result;

    }

    public void postData_set(String key, String value) {

        if (nameValuePair == null) {
            nameValuePair = new HashMap<String, String>();
        }
        nameValuePair.put(key, value);
    }

}
