package game.syronor.kemcoad;

/**
 * syronorAd からの通知を受け取るインターフェース（ライブラリの利用側が実装する）
 */
public interface syronorAdCallbackInterface {
    /**
     * 広告データの更新完了
     *
     * @param language 更新が終わった言語（0:英語 1:日本語）
     */
    void adUpLoad(int language);
}
