/*
 * Tests BillingV3Main and its gplay helpers when no Play Store is present: connection and restore
 * errors, the mapping of BillingClient response codes to error strings, checks for items already
 * delivered, pay_result delivery with the saved flag and backup, SyronorInventory parsing,
 * savePreData's notification history, and Security signature checks. Each test builds a new
 * activity and a BillingV3Main subclass that records biillingError, item_Get and notBilling in
 * events, passing item_Get and notBilling on to the superclass.
 */
package game.syronor.billing.gplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingV3MainTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private BillingV3Main billing;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Building the object already tries to connect and fails, so events always starts with
        // that error; later checks skip index 0.
        billing = new BillingV3Main(activity, "", Arrays.asList("point_100", "item_unlock")) {
            @Override
            public void biillingError(String error) {
                events.add("error " + error);
            }

            @Override
            public void item_Get(int point, String[] itemid, String dlItem, String[] exInfo) {
                events.add("get " + point + " " + dlItem + " " + exInfo.length);
                super.item_Get(point, itemid, dlItem, exInfo);
            }

            @Override
            public void notBilling() {
                events.add("not");
                super.notBilling();
            }
        };
    }

    @Test
    public void withoutAPlayStoreConnectAndRestoreEndInErrors() {
        assertEquals(List.of("error BILLINGERROR_RESULT_BILLING_UNAVAILABLE"), events);
        // With no connection, the item list string carries only its "GET_ITEM_LIST:" prefix.
        assertEquals("GET_ITEM_LIST:", billing.getGplayItemList(new String[]{"point_100"}));
        billing.start_Restore();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error BILLINGERROR_RESULT_SERVICE_UNAVAILABLE", events.get(events.size() - 1));
        // Disconnecting twice must not throw.
        billing.googlebillingClientDisconnect();
        billing.googlebillingClientDisconnect();
    }

    @Test
    public void responseCodesMapToErrorStrings() {
        googleBilling g = billing.googleBilling;
        assertEquals("OK", g.ResponseCodeCheck(BillingResponseCode.OK));
        assertEquals("BILLINGERROR_USER_CANCELED", g.ResponseCodeCheck(BillingResponseCode.USER_CANCELED));
        assertEquals("BILLINGERROR_RESULT_SERVICE_UNAVAILABLE", g.ResponseCodeCheck(BillingResponseCode.SERVICE_DISCONNECTED));
        assertEquals("BILLINGERROR_ITEM_ALREADY_OWNED", g.ResponseCodeCheck(BillingResponseCode.ITEM_ALREADY_OWNED));
        assertEquals("BILLINGERRORNOT_SERVER", g.ResponseCodeCheck(BillingResponseCode.DEVELOPER_ERROR));
        // A code with no mapping gives null.
        assertNull(g.ResponseCodeCheck(99));
    }

    @Test
    public void dlItemCheckTellsDeliveredItemsFromNewOnes() {
        // True when each comma-separated code of the second argument appears in the first: "b,c"
        // fails on c, an empty second argument passes, and "a" against an empty list fails.
        assertTrue(billing.dlItemCheck("a,b", "b"));
        assertFalse(billing.dlItemCheck("a,b", "b,c"));
        assertTrue(billing.dlItemCheck("a", ""));
        assertFalse(billing.dlItemCheck("", "a"));
        // Text that is not a number gives -1.
        assertEquals(-1, billing.payPoint_re("abc"));
    }

    @Test
    public void payResultDeliversNewItemsOnceAndClearsTheBackup() {
        savePreData pref = new savePreData(activity, activity.getPackageName());
        pref.savChackFlag(true);
        // The same item twice: the first call delivers it with 0 points, the second calls
        // notBilling. Then 100 points with no item gives "get 100  1", the double space coming
        // from the empty item.
        billing.pay_result(0, "item_unlock", "");
        billing.pay_result(0, "item_unlock", "");
        billing.pay_result(100, "", "");
        assertEquals(List.of("get 0 item_unlock 1", "not", "get 100  1"), events.subList(1, 4));
        // Delivery clears the flag that was set before it.
        assertFalse(pref.resChackFlag());

        // The no-argument pay_result reads this backup: x=100 and z=50 add up to 150, w=abc adds
        // nothing, and y, which has no value, becomes the delivered item; the backup is then
        // emptied.
        pref.savBackup("x=100,y,z=50,w=abc", "20260101", "n1");
        billing.pay_result();
        assertEquals("get 150 y 1", events.get(4));
        assertEquals("", pref.resBackup());
    }

    @Test
    public void inventoryParsesTheServerItemTable() {
        // Same code=price=point format: point_100 gives 100 points and is consumable, while
        // item_unlock, with point 0, is not.
        SyronorInventory inventory = new SyronorInventory("point_100=120=100,item_unlock=480=0");
        assertTrue(inventory.exists("item_unlock"));
        assertEquals(Integer.valueOf(100), inventory.getConsumablePoint("point_100"));
        assertTrue(inventory.isConsumable("point_100"));
        assertFalse(inventory.isConsumable("item_unlock"));
        assertArrayEquals(new String[]{"point_100"}, inventory.getConsumableItems());
        assertEquals(List.of("point_100", "item_unlock"), inventory.syronorItemList());
        // Both "ERR" and an empty string give an empty inventory.
        assertTrue(new SyronorInventory("ERR").isEmpty());
        assertTrue(new SyronorInventory("").isEmpty());
    }

    @Test
    public void notifyHistoryKeepsTheNewestTwenty() {
        savePreData pref = new savePreData(activity, "notify");
        // After 22 saves only the newest 20 remain, so n1 and n2 are dropped and the list starts
        // at n3.
        for (int i = 1; i <= 22; i++) {
            pref.savNotify("n" + i);
        }
        String[] kept = pref.resOldnotify().split(",");
        assertEquals(20, kept.length);
        assertEquals("n3", kept[0]);
        // NotifyChack returns false for a stored id and true for an unknown one.
        assertFalse(pref.NotifyChack("n22"));
        assertTrue(pref.NotifyChack("n99"));
    }

    @Test
    public void securityAcceptsOnlyTheKeysOwnSignature() throws Exception {
        // A fresh RSA pair signs the data with SHA1withRSA; verifyPurchase accepts only this exact
        // data, signature and key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"productId\":\"point_100\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(Security.verifyPurchase(key, data, signature));
        // Changed data, an empty key, a key string that is not the generated key, and a null
        // signature are all rejected.
        assertFalse(Security.verifyPurchase(key, data.replace("100", "999"), signature));
        assertFalse(Security.verifyPurchase("", data, signature));
        assertFalse(Security.verifyPurchase("bm90IGEga2V5", data, signature));
        assertFalse(Security.verifyPurchase(key, data, null));
    }
}
