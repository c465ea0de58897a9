/*
 * Tests SyronorBilling's stored state on the Robolectric application context. It covers points and
 * max point, entitled items, tamper detection with dataRestoreCheck, migration of old point
 * entries, monthly totals tied to the server month, and the choice of market. prefs opens the same
 * preferences file the wallet uses, so the tests can write entries by hand.
 */
package game.syronor.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SyronorBillingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void walletKeepsPointsMaxPointAndItems() {
        // The third constructor argument comes back from getMaxPoint.
        SyronorBilling billing = new SyronorBilling(context, SyronorBilling.MARKET_GOOGLE_PLAY, 5000, false);
        assertEquals(5000, billing.getMaxPoint());
        billing.setPoint(100);
        // appendPoint and usePoint return the new balance: 100 + 50 = 150, then 150 - 30 = 120.
        assertEquals(150, billing.appendPoint(50));
        assertEquals(120, billing.usePoint(30));
        // A new instance reads 120 back, so the balance is stored rather than held in the object.
        assertEquals(120, new SyronorBilling(context).getPoint());

        SyronorBilling.appendEntitledItem(new String[]{"item_a", "item_b"}, context);
        assertTrue(SyronorBilling.getEntitledItem(context).containsAll(Arrays.asList("item_a", "item_b")));
        SyronorBilling.clearEntitledItem(context);
        // After clearing, the set holds one empty string rather than nothing.
        assertEquals(new HashSet<>(Arrays.asList("")), SyronorBilling.getEntitledItem(context));
        assertEquals(SyronorBilling.MARKET_GOOGLE_PLAY, billing.getMarket());
    }

    @Test
    public void handEditedPointFailsTheRestoreCheck() {
        SyronorBilling billing = new SyronorBilling(context, SyronorBilling.MARKET_GOOGLE_PLAY, 13000, false);
        billing.setPoint(10);
        // Writing POINT_KEY directly, without setPoint, is the edit the check must catch.
        prefs().edit().putInt(SyronorBilling.POINT_KEY, 9999).commit();

        // A failed check also resets the wallet: the balance becomes 0, entitled items become
        // null, usePoint(1) returns 0, and an error toast is shown.
        assertFalse(SyronorBilling.dataRestoreCheck(context));
        assertEquals(0, billing.getPoint());
        assertNull(SyronorBilling.getEntitledItem(context));
        assertEquals(0, billing.usePoint(1));
        assertEquals("エラーを検知しました。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void legacyAndEncryptedPointsMigrate() throws Exception {
        // Builds an entry the way an encrypted point is stored: AES with SECRET_KEY, then Base64
        // without line breaks.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SyronorBilling.SECRET_KEY, "AES"));
        String encrypted = Base64.encodeToString(cipher.doFinal("40".getBytes()), Base64.NO_WRAP);
        // Two old entries: a plain int POINT of 25, and the encrypted 40 under its fixed key name.
        prefs().edit().putInt("POINT", 25).putString("G3cRiLpIf8Xfd+WsSOtj9w==", encrypted).commit();

        SyronorBilling billing = new SyronorBilling(context, SyronorBilling.MARKET_GOOGLE_PLAY, 13000, false);
        // The constructor adds both, 25 + 40 = 65, removes the old entries, and leaves data that
        // passes dataRestoreCheck.
        assertEquals(65, billing.getPoint());
        assertFalse(prefs().contains("POINT"));
        assertFalse(prefs().contains("G3cRiLpIf8Xfd+WsSOtj9w=="));
        assertTrue(SyronorBilling.dataRestoreCheck(context));
    }

    @Test
    public void monthlyPointsResetWhenTheServerMonthChanges() {
        // The first server time sets the month; a later date in March keeps the 300, and the first
        // of April resets it to 0.
        SyronorBilling.handleServerTime(new GregorianCalendar(2026, Calendar.MARCH, 1).getTime(), context);
        SyronorBilling.appendMonthlyPoint(300, context);
        SyronorBilling.handleServerTime(new GregorianCalendar(2026, Calendar.MARCH, 31).getTime(), context);
        assertEquals(300, SyronorBilling.getMonthlyPoint(context));
        SyronorBilling.handleServerTime(new GregorianCalendar(2026, Calendar.APRIL, 1).getTime(), context);
        assertEquals(0, SyronorBilling.getMonthlyPoint(context));
    }

    @Test
    public void checkMarketFollowsTheSetMarketElseGooglePlay() {
        SyronorBilling billing = new SyronorBilling(context, SyronorBilling.MARKET_PACKAGE_AUTO, 13000, false);
        // MARKET_PACKAGE_AUTO resolves from the package name; with neither word in it, the result
        // is Google Play.
        billing.checkMarket();
        // the package name holds neither "teikoku" nor "amazon"
        assertEquals(SyronorBilling.MARKET_GOOGLE_PLAY, billing.getMarket());
        // An explicitly set market is left unchanged by checkMarket.
        billing.setMarket(SyronorBilling.MARKET_AMAZON);
        billing.checkMarket();
        assertEquals(SyronorBilling.MARKET_AMAZON, billing.getMarket());
        billing.setMarket(SyronorBilling.MARKET_SYRONOR);
        billing.checkMarket();
        assertEquals(SyronorBilling.MARKET_SYRONOR, billing.getMarket());

        // A package name containing "teikoku" makes auto-detection pick MARKET_SYRONOR.
        Context teikoku = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "jp.teikoku.game";
            }
        };
        SyronorBilling auto = new SyronorBilling(teikoku, SyronorBilling.MARKET_PACKAGE_AUTO, 13000, false);
        auto.checkMarket();
        assertEquals(SyronorBilling.MARKET_SYRONOR, auto.getMarket());
    }
}
