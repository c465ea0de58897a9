/*
 * Tests the HTTP helpers in this package. GetUrlconnect fetches the item list. httpres posts
 * form-encoded parameters and sets returnStr on an HTTP error or a refused connection. itemcodeGet
 * splits the item list into all items and point items and reports errors. Before each test a local
 * com.sun HttpServer starts on a free port; its /post handler records the request body in posted
 * and answers "ok", and the server stops after the test. Callbacks arrive off the test thread, so
 * the tests wait with Await.until.
 */
package game.syronor.billing.common.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import game.syronor.Await;

@RunWith(RobolectricTestRunner.class)
public class httpTest {
    /**
     * Comma-separated entries of code=price=point; point_100, for example, costs 120 and gives 100
     * points, while item_unlock gives 0.
     */
    private static final String ITEMS = "point_100=120=100,item_unlock=480=0,point_1200=980=1200";

    private Activity activity;
    private HttpServer server;
    /**
     * AtomicReference, because the server handler writes it on the server's thread while the test
     * thread reads it.
     */
    private final AtomicReference<String> posted = new AtomicReference<>();

    /**
     * Its package name is one the item list lookup answers with "ERR".
     */
    public static class OtherGame extends Activity {
        @Override
        public String getPackageName() {
            return "game.example.without.items";
        }
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Port 0 lets the system pick a free port, and url() reads the port that was actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/post", exchange -> {
            posted.set(new String(exchange.getRequestBody().readAllBytes()));
            // A length of 2 matches the two bytes of "ok" written below.
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes());
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void getUrlconnectFetchesTheItemListOnAWorker() {
        AtomicReference<String> body = new AtomicReference<>();
        new GetUrlconnect(activity, "https://android.vendor.example/app/item/getitemlist.php?pname=game.syronor.billing", false) {
            @Override
            public void dataLoad(String str) {
                body.set(str);
            }
        }.start();
        // dataLoad runs off the test thread, so the test polls until the body arrives.
        Await.until(() -> body.get() != null);
        assertEquals(ITEMS, body.get());
    }

    @Test
    public void httpresPostsTheParametersAndGivesEmptyOrIOExceptionOnFailure() throws Exception {
        List<String> loaded = new ArrayList<>();
        httpres post = new httpres(activity, url("/post"), true) {
            @Override
            public void dataLoad(String str) {
                loaded.add(str);
            }
        };
        // The value "a b&c" is sent form-encoded as a+b%26c, so its & does not split it into two
        // parameters.
        post.postData_set("name", "a b&c");
        post.postData_set("lang", "ja");
        post.execute("start");
        Await.until(() -> !loaded.isEmpty());
        assertEquals(List.of("ok"), loaded);
        // The parameters are sorted, so the check does not depend on the order httpres writes
        // them.
        assertEquals(Arrays.asList("lang=ja", "name=a+b%26c"), sorted(posted.get().split("&")));

        // No context is registered for /missing, so the server answers 404, and httpres leaves
        // returnStr as an empty string.
        httpres missing = new httpres(activity, url("/missing"), false);
        missing.execute("start");
        Await.until(() -> missing.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("", missing.returnStr);

        int closed;
        // The socket is opened and closed only to get a port with nothing listening, so the
        // connection below is refused and returnStr becomes "IOException".
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        httpres refused = new httpres(activity, "http://127.0.0.1:" + closed + "/post", true);
        refused.execute("start");
        Await.until(() -> refused.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("IOException", refused.returnStr);
    }

    private static List<String> sorted(String[] parts) {
        List<String> list = new ArrayList<>(Arrays.asList(parts));
        list.sort(null);
        return list;
    }

    /**
     * On success this records two entries, itemList and then itemPointList; on failure it records
     * one "error" entry, and the wait condition accepts either outcome.
     */
    private static List<String> itemCodes(Activity activity) {
        List<String> seen = new ArrayList<>();
        new itemcodeGet(activity) {
            @Override
            public void itemList(int count, String[] itemcode, int[] price, int[] point) {
                seen.add("all " + count + " " + String.join(",", itemcode) + " " + Arrays.toString(price));
            }

            @Override
            public void itemPointList(int pointcount, String[] pointcode, int[] price, int[] point) {
                seen.add("points " + pointcount + " " + pointcode[0] + "," + pointcode[1] + " " + point[1]);
            }

            @Override
            public void itemListError(String error) {
                seen.add("error " + error);
            }
        }.listGet_start();
        Await.until(() -> !seen.isEmpty() && (seen.size() == 2 || seen.get(0).startsWith("error")));
        return seen;
    }

    @Test
    public void itemcodeGetSplitsAllItemsFromPointItems() {
        // With ITEMS this gives 3 items priced 120, 480 and 980, and 2 point items, point_100 and
        // point_1200; item_unlock, with point 0, is left out of the point list, and point[1] is
        // 1200.
        assertEquals(List.of("all 3 point_100,item_unlock,point_1200 [120, 480, 980]", "points 2 point_100,point_1200 1200"),
                itemCodes(activity));
        assertEquals(List.of("error ERR"), itemCodes(Robolectric.buildActivity(OtherGame.class).setup().get()));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, itemcodeGet reports "NOTACCESS".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(List.of("error NOTACCESS"), itemCodes(activity));
    }
}
