/*
 * Fetches a URL with a GET request on a one-off background thread and hands the body to
 * overridable hooks. start creates a single-thread executor whose task runs dataLoad_start,
 * getData and dataLoad in that order. The task then disconnects and discards the executor, so both
 * hooks run on the worker thread, not on the caller's.
 */
package game.syronor.billing.common.http;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetUrlconnect {

	private static final String TAG = "Urlconnect";

	private Activity activity;
	HttpURLConnection httpURLConnection;

	public String url;
	public String returnStr;

	private HashMap<String, String> nameValuePair;
	boolean postFlag;

	public GetUrlconnect(Activity activity, String url, boolean postFlag) {

		this.activity = activity;

		this.url = url;

		this.postFlag = postFlag;
	}
	
	ExecutorService executor;

	// ここにデータ送受信完了後に実行する処理を書く
	public void dataLoad(String str) {

	}

	;

	// ここにデータ送受信開始前に実行する処理を書く
	public void dataLoad_start() {

	}

	// URLにアクセスして値を取得する
	private String getData() {
		// Returns the body only for status codes below 400. Lines are joined without separators,
		// so two lines "a" and "b" yield "ab". Any other status, or an IOException, yields the
		// empty string.
		String result = "";

		try {
			httpURLConnection = (HttpURLConnection) new URL(url)
					.openConnection();
			// タイムアウト時間
			httpURLConnection.setConnectTimeout(10000);
			httpURLConnection.setReadTimeout(10000);

			// リクエストの種類
			httpURLConnection.setRequestMethod("GET");

			httpURLConnection.connect();

			int status = httpURLConnection.getResponseCode();
			if (status < 400) {

				InputStream in = httpURLConnection.getInputStream();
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

	// 開始時に呼び出す
	public void start() {
		// A call made while a request is still running is ignored, because the executor is created
		// only when the field is null. Clearing it at the end of the task allows a later start.
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
			executor.execute(new Runnable() {

				@Override
				public void run() {
					dataLoad_start();

					returnStr = getData();

					dataLoad(returnStr);

					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
						httpURLConnection = null;
					}
					executor.shutdown();
					executor = null;
				}
			});

		}
	}
}
