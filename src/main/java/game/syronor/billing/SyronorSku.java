/*
 * Data for one billing row: code, texts, icon resource and point count, plus a price and an
 * availability flag that are set after construction.
 */
package game.syronor.billing;

/**
 * 課金画面に並べる商品1つ分
 */
public class SyronorSku {
    public String itemCode;
    public String name;
    public String detail;
    public int icon;
    /**
     * The constructor does not set this, so it stays 0 until assigned.
     */
    public int price;
    public int point;
    /**
     * サーバーの商品リストに無い場合false
     */
    public boolean isAvailable = true;

    public SyronorSku(String itemCode, String name, String detail, int icon, int point) {
        this.itemCode = itemCode;
        this.name = name;
        this.detail = detail;
        this.icon = icon;
        this.point = point;
    }
}
