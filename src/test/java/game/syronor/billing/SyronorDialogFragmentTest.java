/*
 * Robolectric tests for SyronorDialogFragment. They check that yes/no dialogs send button presses
 * and the back key to a listener, which can be an activity or a target fragment. They also check
 * that the OK button of a plain message dialog reaches no listener, that showToast shows its text,
 * and that opening a second dialog with the same id closes the first without a callback. Host and
 * Target both append to the static calls list. The show and click helpers idle the main looper, so
 * the fragment work and click handlers finish before each assertion.
 */
package game.syronor.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyronorDialogFragmentTest {
    /**
     * Static, so it outlives each test; every test clears it first, or it would still hold the
     * entries of an earlier test.
     */
    static final List<String> calls = new ArrayList<>();

    /**
     * Listener activity; its "activity" prefix tells its calls apart from the Target fragment's
     * "fragment" ones.
     */
    public static class Host extends FragmentActivity implements SyronorDialogFragment.SyronorDialogListener {
        public void onPositiveButton(int dialogId) { calls.add("activity yes " + dialogId); }
        public void onNegativeButton(int dialogId) { calls.add("activity no " + dialogId); }
    }

    public static class Target extends Fragment implements SyronorDialogFragment.SyronorDialogListener {
        public void onPositiveButton(int dialogId) { calls.add("fragment yes " + dialogId); }
        public void onNegativeButton(int dialogId) { calls.add("fragment no " + dialogId); }
    }

    private static AlertDialog show(SyronorDialogFragment dialog, Host host) {
        SyronorDialogFragment.showDialog(dialog, host);
        // Idling runs the queued fragment transaction, so getLatestAlertDialog returns this dialog
        // and not the earlier one or null.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void yesNoDialogReachesTheActivityAndOkDialogShowsTheMessage() {
        calls.clear();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The positive button label comes from the kb_yes string resource, and the message is
        // shown as given.
        AlertDialog dialog = show(SyronorDialogFragment.dialog(3, "Title", "Buy it?", true, host), host);
        assertEquals("Buy it?", shadowOf(dialog).getMessage().toString());
        assertEquals(host.getString(R.string.kb_yes), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        dialog = show(SyronorDialogFragment.dialog(4, "", "Sure?", true, host), host);
        // On a yes/no dialog the back key counts as a negative answer, so this records "activity
        // no 4"; the empty title is accepted.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("activity yes 3", "activity no 4"), calls);

        // This overload builds a message dialog whose only button, labelled "OK", sits in the
        // negative slot.
        SyronorDialogFragment.showDialog(5, "Done", host);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // The count stays at 2, so closing the message dialog reached no listener.
        assertEquals(2, calls.size());

        SyronorDialogFragment.showToast("hello", host);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sameIdClosesTheOpenDialogWithoutItsCallback() {
        calls.clear();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Target target = new Target();
        // commitNow attaches the fragment at once, so it is in place before it is passed as the
        // dialog's listener.
        host.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();

        // Both dialogs use id 7, so showing the second closes the first, and that close sends no
        // negative callback.
        AlertDialog first = show(SyronorDialogFragment.dialog(7, "", "first", true, target), host);
        AlertDialog second = show(SyronorDialogFragment.dialog(7, "", "second", true, target), host);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertTrue(calls.isEmpty());

        click(second, DialogInterface.BUTTON_NEGATIVE);
        // The answer goes to the target fragment, not to the host activity.
        assertEquals(List.of("fragment no 7"), calls);
    }
}
