/*
 * Shows a full-screen popup advertisement over an Activity and keeps separate English and Japanese
 * ad sets. adUpdate() fetches the ad JSON for English and downloads each image it lists, one at a
 * time. It then stores that set and repeats the process for Japanese, reporting each finished
 * language through the callback. show() picks an ad, lays out the popup and starts a
 * once-per-second countdown that reveals the close button when it ends. Tapping the image opens
 * the ad's jump URL, and del() stops the countdown and closes the popup; init must build the popup
 * before show, isshowing or del are called.
 */
package game.syronor.kemcoad;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class syronorAd {
	/**
	 * Default display time in seconds, used whenever an ad's own time is zero or less.
	 */
	private static final int AD_TIMER = 3;
	private final static int LANGUAGE_EN = 0;
	private final static int LANGUAGE_JA = 1;
	private final static int VIEW_VISIBLE = 0;
	private final static int VIEW_START = 1;
	/**
	 * Base request endpoints: adUpdate appends OS and a language part, so the query becomes
	 * p=android&lang=en or p=android&lang=ja, and the test endpoint is used when test mode is on.
	 */
	private static final String UPDATE = "https://ads.example/ad/rectangle/get_ad.php?";
	private static final String UPDATE_TEST = "https://ads.example/ad/rectangle_test/get_ad.php?";
    private static final String OS = "p=android";
    private static final String LANG_JA = "&lang=ja";
    private static final String LANG_EN = "&lang=en";

	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private static final int FP = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * Half-transparent backdrop colours (alpha 0x80) picked by the ad's background setting; GRAY
     * is used for any value other than white or black.
     */
    private static final int GRAY = Color.argb(0x80, 0x80, 0x80, 0x80);
    private static final int BLACK = Color.argb(0x80, 0x00, 0x00, 0x00);
    private static final int WHITE = Color.argb(0x80, 0xFF, 0xFF, 0xFF);

    private static final String tag = "syronorAd";
	private PopupWindow popupWindow;
    /**
     * Set to this in init; the download callbacks reach the object through it.
     */
    private syronorAd instance;
	/**
	 * Language currently being downloaded; the update chain moves it from English to Japanese.
	 */
	private int loadlanguage = LANGUAGE_EN;
	private int viewmode = VIEW_START;

    private Activity mainActivity;
	private String jsonstr;
	private syronorAdManage adData_en;
	private syronorAdManage adData_ja;
	private syronorAdCallbackInterface callbackInterface;

	final Handler handler = new Handler();
	/**
	 * Seconds the current ad must run before the close button appears; countdown counts the ticks
	 * closeRunnable has already done.
	 */
	private int limitcount = AD_TIMER;
	private int countdown = 0;

	/**
	 * Bitmaps gathered for the language being downloaded; they are handed to that language's data
	 * and cleared once all arrive, or cleared when any image fails.
	 */
	private List<Bitmap> advImage = new ArrayList<Bitmap>();
	String tmpjson;
	private int imgdlCnt;
	/**
	 * Image URLs from the last parsed JSON; imgdlCnt is the index of the next one to download.
	 */
	List<String> urllist;

	/**
	 * Jump URL of the ad last shown, opened by adClick.
	 */
	public String jumpurl = "";

	private boolean test = false;
	/**
	 * Forced ad indexes for test mode, one per language; -1 means the ad is chosen at random.
	 */
	private int testIdCnt_en = -1;
	private int testIdCnt_ja = -1;

	/**
	 * Language of the popup being shown, read by the UI-thread runnable in show.
	 */
	private int showlocalno = 0;
	final Runnable CountDownRunnable = new Runnable(){
		@Override
		public void run() {
			if (mainActivity != null){
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}
	};

	/**
	 * Countdown tick: shows the seconds left, then hides the progress bar and count and fades in
	 * the close button. With limitcount 3 it shows 2, 1 and 0 a second apart, and the next run
	 * clears the text and reveals the button.
	 */
	final Runnable closeRunnable = new Runnable(){
		@Override
		public void run() {
			if (mainActivity != null){
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						View popview = popupWindow.getContentView();
						ProgressBar progressbar = (ProgressBar) popupWindow.getContentView().findViewById(R.id.progresscount);
						TextView limittext = (TextView) popview.findViewById( R.id.counttext );
						limittext.setVisibility(View.VISIBLE);
						// Seconds still to run; it is negative only on the last run, which blanks
						// the text.
						int limit = limitcount - countdown -1;
						if ((limit)>=0){
							limittext.setText(""+limit);
						}
						else{
							limittext.setText("");
						}
						// Reposts itself until countdown reaches limitcount, so the chain runs
						// limitcount + 1 times.
						if (countdown<limitcount){
							countdown++;
							handler.postDelayed(closeRunnable, 1000);
						}
						else{
							progressbar.setVisibility(View.GONE);
							limittext.setVisibility(View.GONE);
							ImageButton closebtn = (ImageButton) popview.findViewById(R.id.closebtn);
							closebtn.setVisibility(View.VISIBLE);
							animateAlpha(closebtn);
						}
					}
				});
			}
		}
	};

	public syronorAd(Activity act){
		init(act, false);
	}

    public syronorAd(Activity act, Boolean bTestMode) {
        init(act, bTestMode);
    }

    /**
     * Stores the Activity, builds both language ad sets (passing the test flag when testMode is
     * true) and then builds the popup; a null testMode throws on unboxing.
     */
    public void init(Activity act, Boolean testMode){
        mainActivity = act;
        instance = this;

		if (testMode){
			test = testMode;
			debugLog("testMode Init");
			adData_en = new syronorAdManage(mainActivity, "en", testMode);
			adData_ja = new syronorAdManage(mainActivity, "ja", testMode);
		}
		else{
			adData_en = new syronorAdManage(mainActivity, "en");
			adData_ja = new syronorAdManage(mainActivity, "ja");
		}

        createPopupWindow(mainActivity);
    }

    /**
     * Japanese ads are used only when the default locale's language is Japanese; every other
     * language gets English.
     */
    public void show(){
        Locale locale = Locale.getDefault();
        int viewLocaleNo = LANGUAGE_EN;
        if (locale.getLanguage().equals(Locale.JAPANESE.getLanguage())){
            viewLocaleNo = LANGUAGE_JA;
        }
        show(viewLocaleNo);
    }

    public void setCallbackInterface(syronorAdCallbackInterface callbackInterface) {
        this.callbackInterface = callbackInterface;
    }

	/**
	 * Runs on the UI thread and builds the request from the loadlanguage field; parsing also reads
	 * that field, so the language stays the same through the whole pass.
	 */
	private void adUpdate(int loadLocaleNo){
		if (mainActivity != null){
		    mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//	JSON取得
					jsonGet jsndl = new jsonGet( new jsonGet.jsonGetCallback() {
						@Override
						public void onPostExecute(String result) {
							//	取得したjsonをアップデートにかける
							if ((result != null) && !(instance==null)){
								instance.jsonParse(result, loadlanguage);
							}
						}

						@Override
						public void onCancelled() {
						}
					});

					//	言語設定
					String loadLanguageSetting;
					if (loadlanguage==LANGUAGE_JA){
						loadLanguageSetting = LANG_JA;
					}
					else{
						loadLanguageSetting = LANG_EN;
					}

					String link = UPDATE+OS+loadLanguageSetting;
					if (test){
						link = UPDATE_TEST+OS+loadLanguageSetting;
					}
					debugLog("testMode link=" + link);
					jsndl.execute(link);
				}
			});
		}
	}
	/**
	 * Always restarts the chain from English; the Japanese pass follows only after every English
	 * image has downloaded.
	 */
	public void adUpdate(){
		loadlanguage = LANGUAGE_EN;
		adUpdate(loadlanguage);
	}

	/**
	 * Fades the view between 20% and full opacity over 800 ms, back and forth without end.
	 */
	private void animateAlpha(View view){
		AlphaAnimation alpha = new AlphaAnimation(0.2F, 1.0F);
		alpha.setDuration(800);
		alpha.setRepeatCount(Animation.INFINITE);
		alpha.setRepeatMode(Animation.REVERSE);
		view.startAnimation(alpha);
	}

	/**
	 * Resets the image counter and keeps the JSON for the final save. Downloading starts only if
	 * the URL list is non-null and non-empty, so any other result ends the chain for this
	 * language.
	 */
	private void jsonParse(String jsonstring, int loadLocaleNo){
		//	画像取得カウンタ初期化
		imgdlCnt = 0;
		tmpjson = jsonstring;

		//	jsonから画像ＵＲＬを読み出し
		if (loadlanguage==LANGUAGE_JA){
			urllist =adData_ja.jsonImgList(tmpjson);
		}
		else{
			urllist = adData_en.jsonImgList(tmpjson);
		}
		if (urllist!=null){
			if (0<urllist.size()){
				imgUpdate(loadlanguage);
			}
		}
	}

    /**
     * Downloads urllist[imgdlCnt], and each success calls this again for the next index, so images
     * arrive in list order one after another. After the last one the JSON and images are saved
     * into the language's data and the callback is told. A null or undecodable image clears the
     * gathered bitmaps and stops without a callback.
     */
    private void imgUpdate(int loadLocaleNo){
		if (mainActivity != null){
		    mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//	画像取得
					imageDL dl = new imageDL( new imageDL.imageGetCallback() {
						@Override
						public void onPostExecute(byte[] result) {
							//	Bitmap 化
							Bitmap tmpimg = null;
							if (result!=null){
								try {
									// Both a null return and the caught exception leave tmpimg
									// null, which counts as a failed download.
									tmpimg = BitmapFactory.decodeByteArray(result, 0 , result.length);
								}
								catch (IllegalArgumentException e){
								}
							}
							if (tmpimg!=null){
								instance.advImage.add(tmpimg);
								imgdlCnt+=1;
								//	次のＤＬ
								if (imgdlCnt<urllist.size()){
									imgUpdate(loadlanguage);
								}
								else{
									debugLog("imgUpdate OK:"+loadlanguage);
									// Captured before the English branch moves loadlanguage to
									// Japanese.
									int updatedlanguage = loadlanguage;
									if (loadlanguage==LANGUAGE_JA){
										adData_ja.updateParse(tmpjson);
										adData_ja.setAdImageList(instance.advImage);
										adData_ja.saveData(tmpjson);
										// Emptied so the next language starts with no leftover
										// bitmaps.
										advImage.clear();
										debugLog("adid_ja="+adData_ja.getAdid());
									}
									else{
										adData_en.updateParse(tmpjson);
										adData_en.setAdImageList(instance.advImage);
										adData_en.saveData(tmpjson);
										advImage.clear();
										//	英語ＯＫなら、次は日本語
										loadlanguage = LANGUAGE_JA;
										adUpdate(loadlanguage);
										debugLog("adid_en="+adData_en.getAdid());
									}
									// Reports the language just saved; loadlanguage has already
									// moved to Japanese after an English pass.
									if (callbackInterface!=null){
										callbackInterface.adUpLoad(updatedlanguage);
									}
								}
							}
							else{
								advImage.clear();
							}
						}

						@Override
						public void onCancelled() {
						}
					});
					dl.execute(urllist.get(imgdlCnt));
				}
			});
		}
    }

	/**
	 * Animates the bar from its current value to cur over dur seconds; show passes 0 and
	 * limitcount, so the bar drains during the countdown.
	 */
	private void animateProgress(ProgressBar progressbar, int cur, int dur)
	{
		ObjectAnimator anim = ObjectAnimator.ofInt(progressbar, "progress", cur);
		anim.setDuration(dur*1000);
		anim.start();
	}

	//	表示・非表示
    private void show(int language){
		if (!isshowing()){
			if (language==LANGUAGE_JA){
				if (! adData_ja.endDayCheck()){
					return;
				}
			}
			else{
				if (! adData_en.endDayCheck()){
					return;
				}
			}
		}
		else{
			return;
		}
		showlocalno = language;
		if (mainActivity != null){
			// Reset before posting, so the new countdown starts from zero.
			countdown = 0;
            mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//	表示時間の初期値
					limitcount = AD_TIMER;
					//	ADデータを選択
					syronorAdManage tmpadMange;
					if (showlocalno==LANGUAGE_JA){
						tmpadMange = adData_ja;
					}
					else{
						tmpadMange = adData_en;
					}

					//	表示されるADデータの選定
					int adselect = tmpadMange.randomAdIndex();
                    if (test){
                        //  言語ごとにテスト抽出
                        if (showlocalno==LANGUAGE_JA){
                            if (testIdCnt_ja>=0){
                                if (testIdCnt_ja< tmpadMange.getAdDataLength()){
                                    debugLog("testMode view adId_ja="+testIdCnt_ja);
                                    adselect = testIdCnt_ja;
                                }
                            }
                        }
                        else{
                            if (testIdCnt_en>=0){
                                if (testIdCnt_en< tmpadMange.getAdDataLength()){
                                    debugLog("testMode view adId_en="+testIdCnt_en);
                                    adselect = testIdCnt_en;
                                }
                            }
                        }
                    }
					//	表示される広告の表示時間を取得
					limitcount = tmpadMange.getDisplayTime(adselect);

					//	閉じるボタンの配置を取得
					String result = tmpadMange.getCloseBtn(adselect);

                    String backgroundstr = "";
                    backgroundstr = tmpadMange.getBackGroundColor(adselect);

                    //	ターゲットパッケージ名も更新
					tmpadMange.setSelectAdPacname(tmpadMange.getImagePacname(adselect));

					//	ジャンプ先URLも同時に保存
					jumpurl = tmpadMange.getJumpurl();

					// Copies the Activity's system UI flags so the popup keeps the same bar
					// visibility.
					popupWindow.getContentView().setSystemUiVisibility(mainActivity.getWindow().getDecorView().getSystemUiVisibility());
					View popview = popupWindow.getContentView();

                    // An empty setting leaves the backdrop colour as it was.
                    if (!backgroundstr.equals("")){
                        ImageView alphaView = (ImageView) popview.findViewById(R.id.kemcoad_back);
                        int alphacolor = GRAY;
                        if (backgroundstr.equals("white")){
                            alphacolor = WHITE;
                        }
                        else if (backgroundstr.equals("black")){
                            alphacolor = BLACK;
                        }
                        alphaView.setBackgroundColor(alphacolor);
                    }

					//	閉じるボタン・X の配置に関する変更
					if (result.equals("left")){
						FrameLayout.LayoutParams newLp = new FrameLayout.LayoutParams(WC, WC, Gravity.TOP | Gravity.LEFT);
						FrameLayout adframe = (FrameLayout) popview.findViewById(R.id.adframe);
						adframe.setLayoutParams(newLp);
					}

					//	閉じるボタンを消す・プログレスバーとカウント表示を表示する
					ImageButton closebtn = (ImageButton) popview.findViewById(R.id.closebtn);
					closebtn.setVisibility(View.GONE);
					TextView limittext = (TextView) popview.findViewById( R.id.counttext );
					limittext.setVisibility(View.VISIBLE);
					limittext.setText("");
					//	表示限界カウントが 0以下の場合は３にする
					if (limitcount<=0){
						limitcount=AD_TIMER;
					}

					//	プログレスバーの設定
					ProgressBar progressbar = (ProgressBar) popupWindow.getContentView().findViewById(R.id.progresscount);
					// Example: a display time of 5 sets max and progress to 5000, and
					// animateProgress drains it to 0 over 5000 ms.
					progressbar.setMax(limitcount*1000);
					progressbar.setProgress(limitcount*1000);
					progressbar.setVisibility(View.VISIBLE);
					animateProgress(progressbar,0,limitcount);

					//	画像表示情報を取得・表示
					ImageView imageview = (ImageView) popview.findViewById(R.id.rectangle);
					imageview.setImageBitmap(tmpadMange.getAdImage(adselect));

					//	表示
					popupWindow.getContentView().setFocusable(true);
					popupWindow.showAtLocation(mainActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

					//	終了タイマー開始
					handler.postDelayed(closeRunnable, 100);
				}
			});
		}
    }

	public boolean isshowing(){
		return popupWindow.isShowing();
	}

	/**
	 * Closes the ad only when the close button is already visible, so it cannot be dismissed this
	 * way before the countdown ends or the ad is tapped.
	 */
	public void Dismiss(){
		View popview = popupWindow.getContentView();
		if (popview != null){
			ImageButton closebtn = (ImageButton) popview.findViewById(R.id.closebtn);
			if (closebtn != null) {
				if (closebtn.getVisibility() == View.VISIBLE) {
					del();
				}
			}
		}
	}
	/**
	 * Also called by the close button and the Back key.
	 */
	public void del(){
		// Stops the countdown, so a later show() runs a single chain.
		handler.removeCallbacks(closeRunnable);
		if (isshowing()){
			popupWindow.dismiss();
		}
	}

    /**
     * Does nothing without a connected Wi-Fi or mobile network. Otherwise it stops the countdown,
     * shows the close button at once and opens jumpurl with an ACTION_VIEW intent.
     */
    public void adClick(){
		if (mainActivity != null){
		    mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ConnectNetwork(mainActivity.getApplicationContext())){
						if (handler != null){
							//	終了タイマーストップ・プログレスバーと表示とっぱらい & ×ボタンはセット
							handler.removeCallbacks(closeRunnable);
							View popview = popupWindow.getContentView();
							ProgressBar progressbar = (ProgressBar) popupWindow.getContentView().findViewById(R.id.progresscount);
							progressbar.setVisibility(View.GONE);
							TextView limittext = (TextView) popview.findViewById( R.id.counttext );
							limittext.setVisibility(View.GONE);
							ImageButton closebtn = (ImageButton) popview.findViewById(R.id.closebtn);
							closebtn.setVisibility(View.VISIBLE);
						}
						Uri uri = Uri.parse(jumpurl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						mainActivity.startActivity(intent);
					}
				}
			});
		}
    }

    // 画面作成
	public void createPopupWindow(Activity act){

		//	横幅･高さを取得
		Display d = act.getWindowManager().getDefaultDisplay();
		Point size = new Point(0,0);
		d.getRealSize(size);

		int w = size.x;
		int h = size.y;
        Log.d("createPopupWindow","w="+w+":h="+h);


        //	Viewを作成する
		int viewno = act.getResources().getIdentifier("kemcoad", "layout", act.getPackageName());

		LayoutInflater inflater = act.getLayoutInflater();
        View popView = inflater.inflate(viewno, null);

		FrameLayout popContent = (FrameLayout) popView.findViewById( R.id.kemcoad );
		popContent.setLayoutParams(new ViewGroup.LayoutParams(FP,FP));
		popContent.setBackgroundColor( Color.argb(0,0,0,0) );

		//	縦長画面では広告枠のサイズを固定する
		if (h>w){
			FrameLayout imgFrame = (FrameLayout) popView.findViewById(R.id.rectangle_frame);
			float scale = act.getResources().getDisplayMetrics().density;
			imgFrame.getLayoutParams().width = (int) ( 300 * scale );
			imgFrame.getLayoutParams().height = (int) ( 200 * scale );
		}

		//	指定画像のクリックイベント定義
        final ImageView imgview = (ImageView) popView.findViewById( R.id.rectangle );
        imgview.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				adClick();
				// Returning false leaves the touch event unconsumed.
				return false;
			}
        } );

        //	初期状態でプログレスバーは見えなくする
        ProgressBar progressbar = (ProgressBar) popView.findViewById(R.id.progresscount);
        progressbar.setVisibility(View.GONE);
        //	残り時間表示も
		TextView limittext = (TextView) popView.findViewById( R.id.counttext );
		limittext.setVisibility(View.GONE);

		//	バツボタンクリックイベント定義
		ImageButton closebtn= (ImageButton) popView.findViewById(R.id.closebtn);
		closebtn.setVisibility(View.GONE);
		closebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                del();
			}
		});

		//  Viewを設定しなおす
		popupWindow = new PopupWindow(act);
		// Turning clipping off lets the popup cover the full display area given by getRealSize.
		popupWindow.setClippingEnabled(false);
		popupWindow.setContentView(popView);
		popupWindow.setWidth(w);
		popupWindow.setHeight(h);

		Drawable alpha = act.getResources().getDrawable(R.drawable.alphaback);
		popupWindow.setBackgroundDrawable(alpha);

		//	閉じた時にフォーカスを外す
        popupWindow.setOnDismissListener( new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Drops focus so keys go back to the Activity after the ad closes.
				popupWindow.getContentView().setFocusable(false);
			}
		} );

        popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event){
                // Back closes the ad and is consumed; other keys pass through.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)){
                    del();
                    return true;
                }
                return false;
            }
        });
    }

	/**
	 * On API 21 and above, returns true if any Wi-Fi or mobile network reports connected; older
	 * versions check only the active network. A null context returns false.
	 */
	public static boolean ConnectNetwork(final Context context){
        boolean connected = false;
        if (context != null) {
            // 接続の確認
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				//	sdk21以上
				Network[] networks = cm.getAllNetworks();
				for (Network network : networks) {
					NetworkInfo netInfo = cm.getNetworkInfo(network);
					if (netInfo == null) {
						continue;
					}
					if(netInfo.getType() == ConnectivityManager.TYPE_WIFI   ) {
						connected |= netInfo.isConnected();
					}
					if(netInfo.getType() == ConnectivityManager.TYPE_MOBILE ) {
						connected |= netInfo.isConnected();
					}
				}
			}
			else{
				//	sdk21未満
				NetworkInfo nInfo = cm.getActiveNetworkInfo();
				if (nInfo != null) {
					connected = nInfo.isConnected();
				}
			}
        }
        return connected;
    }
	
	//	英語広告IDを返す
	public String getAdid_en(){
		return adData_en.getAdid();
	}
	//	日本語広告IDを返す
	public String getAdid_ja(){
		return adData_ja.getAdid();
	}
	//	英語広告データ数
	public int getAdSize_en(){
		return adData_en.getAdDataLength();
	}
	//	日本語広告データ数
	public int getAdSize_ja(){
		return adData_ja.getAdDataLength();
	}

	/**
	 * Logs only in test mode.
	 */
	public void debugLog(String debugstr){
		if (test){
			Log.d(tag, debugstr);
		}
	}

	//	テスト用
    public void setId_en(int id){
        testIdCnt_en = -1;
        if (0<=id){
            if (id<adData_en.getAdDataLength()){
                testIdCnt_en = id;
            }
        }
    }
    /**
     * Same rule as setId_en, checked against the Japanese ad count.
     */
    public void setId_ja(int id){
        testIdCnt_ja = -1;
        if (0<=id){
            if (id<adData_ja.getAdDataLength()){
                testIdCnt_ja = id;
            }
        }
    }
}
