/*
 * Builds AlertDialog-based DialogFragments whose title, message, button labels and ID travel in
 * the arguments bundle, so they survive recreation. The listener is not stored in the bundle: an
 * activity listener is taken in onAttach and a fragment listener is read back from the target
 * fragment in onCreateDialog, chosen by the TARGET_IS_FRAGMENT flag that dialog() sets. Creating a
 * dialog first dismisses any dialog already showing with the same ID. Each button and the back key
 * report to the listener with that ID, and a dialog with no listener reports nothing.
 */
package game.syronor.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * ダイアログ表示用のクラス
 */
public class SyronorDialogFragment extends DialogFragment {

    /**
     * Argument flag: 1 means the listener is the target fragment and 2 means the hosting activity;
     * when absent it reads as 0, and no listener is wired.
     */
    public static final String TARGET_IS_FRAGMENT = "TARGET_IS_FRAGMENT";
    public static final String DIALOG_ID = "DIALOG_ID";
    public static final String TITLE = "TITLE";
    public static final String MESSAGE = "MESSAGE";
    public static final String POSITIVE_TEXT = "POSITIVE_TEXT";
    public static final String NEGATIVE_TEXT = "NEGATIVE_TEXT";
    public static final String HAS_YES_NO = "HAS_YES_NO";

    /**
     * Not saved in the arguments; it is set again after each attach, by onAttach or
     * onCreateDialog.
     */
    private SyronorDialogListener listener;
    /**
     * 同じIDのダイアログを重複して開かないためのID。
     */
    private int dialogId = 0;

    /**
     * 同じIDのダイアログを一旦閉じる(コールバックは呼ばない。)
     */
    private static void deleteDialog(FragmentManager manager, int DialogId) {
        List<Fragment> list = manager.getFragments();
        // Guards against a null list so the loop below is skipped.
        if (list == null) {
            return;
        }
        for (Fragment f : list) {
            if (f instanceof SyronorDialogFragment) {
                SyronorDialogFragment syronorDialog = (SyronorDialogFragment) f;
                Dialog dialog = syronorDialog.getDialog();
                // Called from onCreateDialog before this fragment's own dialog exists, so only
                // earlier dialogs with the same ID match.
                if (dialog != null && dialog.isShowing() && DialogId == syronorDialog.dialogId) {
                    // The hook runs before dismissal, and the listener's button callbacks are not
                    // called; dismissAllowingStateLoss also works after state has been saved.
                    syronorDialog.onDismissExclusiveDialog();
                    syronorDialog.dismissAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Yes/Noダイアログ の作成 作成済みのDFを返す。
     *
     * @param dialogId ダイアログを識別する為のID
     * @param title    ダイアログのタイトル
     * @param message  ダイアログのメッセージ
     * @param isYesNo  Yes/Noの2ボタンにする場合true
     * @param listener ボタン押下を受け取るリスナ。
     * @return 作成したDF
     */
    public static SyronorDialogFragment dialog(final int dialogId, String title, String message, boolean isYesNo, SyronorDialogListener listener) {
        return dialog(dialogId, title, message, isYesNo, listener, null, null);
    }

    /**
     * Yes/Noダイアログ の作成 作成済みのKDFを返す。
     *
     * @param dialogId    ダイアログを識別する為のID
     * @param title       ダイアログのタイトル
     * @param message     ダイアログのメッセージ
     * @param isYesNo     Yes/Noの2ボタンにする場合true
     * @param listener    ボタン押下を受け取るリスナ。
     * @param positiveTxt Yesなどのボタン上の文字をかえる
     * @param negativeTxt Noなどのボタン上の文字をかえる
     * @return 作成したKDF
     */
    public static SyronorDialogFragment dialog(final int dialogId, String title, String message,
                                             boolean isYesNo, SyronorDialogListener listener, String positiveTxt,
                                             String negativeTxt) {
        SyronorDialogFragment kddf = new SyronorDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putInt(DIALOG_ID, dialogId);
        args.putBoolean(HAS_YES_NO, isYesNo);
        args.putString(POSITIVE_TEXT, positiveTxt);
        args.putString(NEGATIVE_TEXT, negativeTxt);

        // A fragment listener is kept as the target fragment with dialogId as the request code,
        // while an activity listener only sets flag 2; a listener of any other type is dropped and
        // never called.
        if (listener instanceof Fragment) {
            args.putInt(TARGET_IS_FRAGMENT, 1);
            // FragmentはTargetFragmentを使う
            kddf.setTargetFragment((Fragment) listener, dialogId);
        } else if (listener instanceof FragmentActivity) {
            args.putInt(TARGET_IS_FRAGMENT, 2);
        }

        // Also set directly, so showDialog can build its tag before onCreateDialog reads the ID
        // from the arguments.
        kddf.dialogId = dialogId;

        kddf.setArguments(args);
        return kddf;
    }

    /**
     * ダイアログを表示する
     *
     * @param dialogId ダイアログを識別する為のID
     * @param message  ダイアログに表示するメッセージ
     * @param act      ダイアログ表示元のFragmentActivity
     */
    public static void showDialog(int dialogId, String message, FragmentActivity act) {
        // Uses no listener and no tag, so the dialog sends no callbacks and cannot be found by
        // tag.
        SyronorDialogFragment kddf = SyronorDialogFragment.dialog(dialogId, "", message, false, null);
        FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
        ft.add(kddf, null);
        ft.commitAllowingStateLoss();
    }

    /**
     * ダイアログを表示する
     *
     * @param kddf 作成済みのKemcoDialogFragment
     * @param act  ダイアログ表示元のFragmentActivity
     */
    public static void showDialog(SyronorDialogFragment kddf, FragmentActivity act) {
        FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
        // The tag joins a prefix and the ID, e.g. ID 7 gives "DIALOG7".
        ft.add(kddf, "DIALOG" + kddf.dialogId);
        ft.commitAllowingStateLoss();
    }

    /**
     * Toastを出すだけ
     *
     * @param str      Toastに出す値
     * @param activity Toastを出す元のActivity
     */

    public static void showToast(String str, Activity activity) {
        Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
    }

    /**
     * アタッチ時にアクティビティをリスナーに設定する
     *
     * @param activity アタッチ先のActivity
     */
    @Override
    public void onAttach(Activity activity) {
        // 活動中のアクティビティをリスナーに設定する
        if (activity instanceof SyronorDialogListener && getArguments().getInt(TARGET_IS_FRAGMENT) == 2) {
            // An activity that implements the listener is used only when the dialog was built with
            // flag 2; the arguments must be set, as dialog() always does.
            this.listener = (SyronorDialogListener) activity;
        }
        super.onAttach(activity);
    }

    /**
     * 同じIDのダイアログが開かれて、このダイアログが閉じられる時に呼ばれる
     */
    protected void onDismissExclusiveDialog() {
    }

    /**
     * SyronorDialogListener(インターフェース)定義.<br>
     * ダイアログのボタン押下を受け取るリスナ
     */
    public interface SyronorDialogListener {
        /**
         * Each callback gets the dialog's ID, so one listener can tell several dialogs apart.
         */
        public void onPositiveButton(int dialogId);

        public void onNegativeButton(int dialogId);
    }

    /**
     * DialogFragmentでダイアログ作成を行う。
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // 引数からダイアログIDを取得
        dialogId = getArguments().getInt(DIALOG_ID);

        // 同じIDのダイアログを閉じる
        deleteDialog(getFragmentManager(), dialogId);

        // ヘッダ
        String title = getArguments().getString(TITLE);
        if (title == null)
            title = "";
        // 情報（内訳）を受け取り
        String message = getArguments().getString(MESSAGE);
        if (message == null)
            message = "";
        // ポジティブ
        String positiveTxt = getArguments().getString(POSITIVE_TEXT);
        if (positiveTxt == null) {
            // Button labels not given fall back to the library's string resources.
            positiveTxt = getString(R.string.kb_yes);
        }
        // ネガティブ
        String negativeTxt = getArguments().getString(NEGATIVE_TEXT);
        if (negativeTxt == null) {
            negativeTxt = getString(R.string.kb_no);
        }
        // 単体OKダイアログのボタン文字
        String okTxt = null;
        // A single-button dialog reuses POSITIVE_TEXT as its label and shows "OK" when none was
        // given.
        if (null == (okTxt = getArguments().getString(POSITIVE_TEXT))) {
            okTxt = "OK";
        }
        boolean isYesNo = getArguments().getBoolean(HAS_YES_NO);

        // フラグメントの場合のリスナを設定
        if (!(this.listener instanceof SyronorDialogListener) && getArguments().getInt(TARGET_IS_FRAGMENT) == 1
                && getTargetFragment() instanceof SyronorDialogListener) {
            // Checked here rather than in onAttach, and only when no activity listener was already
            // set.
            this.listener = (SyronorDialogListener) getTargetFragment();
        }

        // ビルダー
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message);

        // ボタン
        if (isYesNo) {
            // In Yes/No mode the negative button reports onNegativeButton and the positive one
            // reports onPositiveButton.
            builder.setNegativeButton(negativeTxt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int position) {
                    if (listener != null) {
                        listener.onNegativeButton(dialogId);
                    }
                }
            });
            builder.setPositiveButton(positiveTxt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int position) {
                    if (listener != null) {
                        listener.onPositiveButton(dialogId);
                    }
                }
            });
        } else {
            // The lone button is placed as the negative button, so a plain notice reports
            // onNegativeButton.
            builder.setNegativeButton(okTxt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int position) {
                    if (listener != null) {
                        listener.onNegativeButton(dialogId);
                    }
                }
            });
        }

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dia, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP gives one callback per back press instead of one for
                // down and one for up.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (listener != null) {
                                listener.onNegativeButton(dialogId);
                            }
                            break;

                        default:
                            break;
                    }
                }
                // Returning false leaves the key unconsumed, so the dialog's own back handling
                // still runs after the listener is told.
                return false;
            }
        });

        AlertDialog dialog = builder.create();
        // A touch outside does not close the dialog, so it closes only through a button or the
        // back key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
