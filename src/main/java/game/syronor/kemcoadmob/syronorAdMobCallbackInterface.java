/*
 * Listener the app sets on syronorAdMobBanner; the example implements each method only to print
 * the event.
 */
package game.syronor.kemcoadmob;

/**
 * AdMob 広告のイベントを受け取るインターフェース（ライブラリの利用側が実装する）
 */
public interface syronorAdMobCallbackInterface {
    void adLoad();

    void adError(int errorCode);

    void adErrorMessage(int errorCode, String message);

    void adOpen();

    void adClick();

    void adClose();

    void adUserEarnedReward();
}
