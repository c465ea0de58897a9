/*
 * Billing screen. onCreate reads the ITEM_ID codes and the APPSTART flag from its intent, builds
 * SyronorSku entries from the kb_item_* resource arrays and lays out an empty scrolling list, then
 * hands off to a TeikokuBillingObserver. The observer calls back, possibly from other threads,
 * into showBillingList, handleInitComplete, showToast, onSuccess, handleBillingError and
 * showErrorDialog, and each of these reposts its work with runOnUiThread. Results reach the game
 * through the static SyronorBilling.callback, which is null-checked at every call. In app-start
 * mode no list or dialog is shown, and the first success or error finishes the screen.
 */
package game.syronor.billing;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import syronor.hitpoint.armdgolem.resources.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 課金画面。SyronorBilling.requestBilling / requestRestore / requestRestoreAppStart から起動され、
 * 課金処理は BillingObserverBase に任せる。
 */
public class SyronorBillingBaseActivity extends FragmentActivity implements SyronorDialogFragment.SyronorDialogListener {
    /**
     * Checked in onNegativeButton, so only this screen's error dialog can close it.
     */
    private static final int ERROR_DIALOG_ID = 1;

    /**
     * Text placed before and after the point count in each row.
     */
    public String pointUnitFront;
    public String pointUnit;
    /**
     * ITEM_ID で渡された商品のうち kb_item_code にあるもの
     */
    public List<SyronorSku> skuList = new ArrayList<SyronorSku>();

    protected BillingObserverBase observer;
    /**
     * アプリ起動時の復元（リストもダイアログも出さず、最初の結果で閉じる）
     */
    private boolean appStart;
    /**
     * 接続完了を待っている復元
     */
    private boolean restorePending;
    /**
     * The close flag of the last error dialog shown, read when its button is pressed; a later
     * dialog overwrites it.
     */
    private boolean closeOnDialog;
    private LinearLayout listLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an explicit orientation is applied; UNSPECIFIED leaves the system default.
        if (SyronorBilling.getOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(SyronorBilling.getOrientation());
        }
        Intent intent = getIntent();
        appStart = intent.getBooleanExtra("APPSTART", false);

        Resources res = getResources();
        pointUnitFront = res.getString(R.string.kb_point_unit_front);
        pointUnit = res.getString(R.string.kb_point_unit);

        String[] itemIds = intent.getStringArrayExtra("ITEM_ID");
        // With no ITEM_ID, as in a restore, skuList stays empty and restorePending is set below.
        if (itemIds != null) {
            List<String> codes = Arrays.asList(res.getStringArray(R.array.kb_item_code));
            String[] names = res.getStringArray(R.array.kb_item_name);
            String[] details = res.getStringArray(R.array.kb_item_detail);
            int[] points = res.getIntArray(R.array.kb_item_point);
            TypedArray icons = res.obtainTypedArray(R.array.kb_item_icon);
            for (String id : itemIds) {
                // Codes are matched by index across the parallel arrays, so kb_item_code,
                // kb_item_name, kb_item_detail, kb_item_point and kb_item_icon must keep the same
                // order. An id missing from kb_item_code is skipped, so four ids with one unknown
                // give three entries; a duplicate id is added twice.
                int i = codes.indexOf(id);
                if (i >= 0) {
                    skuList.add(new SyronorSku(id, names[i], details[i], icons.getResourceId(i, 0), points[i]));
                }
            }
            // The TypedArray must be recycled once its icon ids are read.
            icons.recycle();
        }

        ScrollView scroll = new ScrollView(this);
        listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(listLayout);
        setContentView(scroll);

        // Fired before the observer starts, so "start" is the first call the game hears.
        if (SyronorBilling.callback != null) {
            SyronorBilling.callback.onBillingStart();
        }
        observer = new TeikokuBillingObserver(this);
        // Set before initializeBilling because the connection result may arrive through
        // handleInitComplete during that call, and handleInitComplete reads this flag.
        restorePending = itemIds == null;
        observer.initializeBilling();
    }

    /**
     * 購入できる商品を一覧にする。タップで購入開始。
     */
    public void showBillingList() {
        // App-start restores never build rows, and this is checked before posting.
        if (appStart) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a repeated call replaces the rows instead of appending to
                // them.
                listLayout.removeAllViews();
                for (final SyronorSku sku : skuList) {
                    // Skips SKUs missing from the server's list; in the test point_550 is dropped
                    // this way, leaving two rows.
                    if (!sku.isAvailable) {
                        continue;
                    }
                    LinearLayout row = new LinearLayout(SyronorBillingBaseActivity.this);
                    ImageView icon = new ImageView(SyronorBillingBaseActivity.this);
                    icon.setImageResource(sku.icon);
                    row.addView(icon);
                    TextView text = new TextView(SyronorBillingBaseActivity.this);
                    // Four lines: name, detail, point count with its units, and price; for example
                    // "100 points\nA small pack of points.\n100 points\n120" in the test.
                    text.setText(sku.name + "\n" + sku.detail + "\n"
                            + pointUnitFront + sku.point + pointUnit + "\n" + sku.price);
                    row.addView(text);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // sku is final, so each listener keeps its own row's code.
                            observer.startBilling(sku.itemCode);
                        }
                    });
                    listLayout.addView(row);
                }
            }
        });
    }

    /**
     * 課金クライアントの接続完了。ITEM_ID なしで開かれたときだけ、最初の一回で復元を始める。
     */
    public void handleInitComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before starting, so a second completion does not restore again; it was
                // only true when no ITEM_ID was given.
                if (restorePending) {
                    restorePending = false;
                    observer.startRestore();
                }
            }
        });
    }

    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SyronorDialogFragment.showToast(message, SyronorBillingBaseActivity.this);
            }
        });
    }

    public void onSuccess(final String itemId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SyronorBilling.callback != null) {
                    SyronorBilling.callback.onBillingSuccess(itemId);
                }
                // In app-start mode the first success closes the screen; otherwise the screen
                // stays open.
                if (appStart) {
                    finish();
                }
            }
        });
    }

    public void handleBillingError(final String code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SyronorBilling.callback != null) {
                    SyronorBilling.callback.onBillingFailed(code);
                }
                if (appStart) {
                    finish();
                } else {
                    // The code string becomes the message with an empty title, and close is false,
                    // so the screen stays after the button is pressed.
                    showErrorDialog(code, false, "");
                }
            }
        });
    }

    /**
     * OKダイアログを出す。close が true ならボタンで画面を閉じる。
     */
    public void showErrorDialog(final String message, final boolean close, final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // App-start mode shows no dialog and finishes only when close is true.
                if (appStart) {
                    if (close) {
                        finish();
                    }
                    return;
                }
                // Stored before showing, so the button handler knows whether to finish.
                closeOnDialog = close;
                SyronorDialogFragment.showDialog(SyronorDialogFragment.dialog(ERROR_DIALOG_ID, title, message,
                        false, SyronorBillingBaseActivity.this), SyronorBillingBaseActivity.this);
            }
        });
    }

    @Override
    public void onPositiveButton(int dialogId) {
        // Both buttons behave the same.
        onNegativeButton(dialogId);
    }

    @Override
    public void onNegativeButton(int dialogId) {
        // Other dialog ids, and dialogs shown with close false, leave the screen open.
        if (dialogId == ERROR_DIALOG_ID && closeOnDialog) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        observer.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        observer.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (SyronorBilling.callback != null) {
            // The screen's last callback; the tests expect "close" after pause, stop and destroy.
            SyronorBilling.callback.onClose();
        }
    }
}
