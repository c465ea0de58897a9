/*
 * Acts as a thread's uncaught-exception handler: it builds a text report of the device, OS, app
 * version and stack trace, writes it to a timestamped file, shows toasts and ends the process with
 * exit status 2. uncaughtException hands the exception to reportCrash, which calls writeToFile. If
 * reportCrash throws, control passes to the handler kept in CrashHandlerHolder, or the process
 * exits. The only shared state is the Context from the constructor, used for the package manager,
 * the external files directory and the toasts.
 */
package app.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.nin.Ds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Needed for package info, the pre-R log directory and both toasts; a null here makes
     * reportCrash throw, which sends control to the fallback path in uncaughtException.
     */
    public final Context context;

    public CrashHandler(Context context) {
        this.context = context;
    }

    /**
     * On the normal path this never returns, because reportCrash ends with System.exit. Any
     * Throwable raised while reporting is printed, and the original exception, not the reporting
     * failure, is what the fallback handler receives.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        Ds.dS("0d6a020eba91ebded96ebc494066137559e5143e33722cdfa6b44e24d438f2f2");
        Log.e(Ds.dS("f4fef59774761a04ce5341574b1fb53d"), Ds.dS("56d71ed001be236f6d81d3e8f858167cac5f4555ffb2069b15938e63bb64d1e2"));
        try {
            reportCrash(exception);
        } catch (Throwable t) {
            t.printStackTrace();
            // fall back to the original handler
            if (CrashHandlerHolder.originalHandler != null)
                CrashHandlerHolder.originalHandler.uncaughtException(thread, exception);
            else System.exit(2);
        }
    }

    public final void reportCrash(Throwable exception) {
        Ds.dS("3de44a555814c26adf3ab3c74059a699");
        String tag = Ds.dS("f4fef59774761a04ce5341574b1fb53d");
        Ds.dS("15b1014e706dc736ec2bc58b9bb42600");
        Log.e(tag, Ds.dS("caa93bcdbbb29bc96e51b54a523ed7e8"));
        // The same timestamp goes into both the file name and the report header, so a log file can
        // be matched to its contents.
        String timeStamp = new SimpleDateFormat(Ds.dS("2ae3594856e3af0e5f1db503823b0a74c56c6b81ed0356a55bc977c0d290709e")).format(new Date());
        String filePrefix = Ds.dS("e9db04424cf0c2acd42c652d9134da0a");
        Ds.dS("d7fa24cd8d9bcff12be9922567446d9d");
        String fileName = filePrefix + timeStamp + Ds.dS("f4d160114a52e73c94791c2fa994caed");

        // From API 30 (R) the directory is a fixed path; below that it is the app-specific
        // external files directory.
        String logDir = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? Ds.dS("e5d9f7893e8704cc5182dedbb43e734dfa2d714570c41cca92f601c50e7409ac") : String.valueOf(context.getExternalFilesDir(null));
        File file = new File(logDir, fileName);

        // App version info
        String appVer = Ds.dS("d976cf73a6368f01744185537360af60");
        // These defaults remain if the package lookup throws NameNotFoundException: the constant
        // name string and a version code of 0.
        long appVerCode = 0L;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVer = info.versionName;
            // getLongVersionCode exists only from API 28 (P); older releases fall back to the int
            // versionCode, widened to long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) appVerCode = info.getLongVersionCode();
            else appVerCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {}

        // Stacktrace
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The trace is rendered into the StringWriter through the PrintWriter and read out before
        // the writer is closed.
        exception.printStackTrace(pw);
        String stack = sw.toString();
        pw.close();

        Ds.dS("c164fe532745d36ba29649165080f5daaac9f35c2ddab400a7115b00a3d02dfdfab3710b80a7118baa088f7ef964bb90");
        String divider = Ds.dS("8fdfe678ee38bf0b9dadd97c90dd4f7e60346f7634afe44f3fad9d1228239d679adbf7ad5328af984741261c38d6a720");
        Ds.dS("9cae3179be25644c60331c7bedc78b66850334e2f3dfc38e52d18e9e77db4a77");
        // The header is built in this order: divider, timestamp, manufacturer, model, OS release,
        // SDK level, version name, version code, divider, then the full stack trace, with
        // separator between fields.
        String header = divider + Ds.dS("ad03a8ff170bfbfb52138398841e021a7ffb3130df9c502ac25d556b8b8f03b3") + timeStamp;
        Ds.dS("224810b13b3ce0f2e62b120267d37d18");
        String separator = Ds.dS("00a337cea53d1999e11e6b735e38f3b9");
        Ds.dS("9425a6e7f147f8ad93f659fbfadadd6a7ee0338396bda1b262d5a5ad77d3020c");
        header = header + separator +
                Ds.dS("aab1e8acf6dd7537358079658932cb58299087b50736f7f583cf0d2262be5cfb") + Build.MANUFACTURER + separator;
        Ds.dS("afddb66b3104832d489f0d40b3812e0bdb34a54c246b161c9b0cd679f7ed5339");
        header = header +
                Ds.dS("9d540d1e0a99d02c381f868e4cf784467ffb3130df9c502ac25d556b8b8f03b3") + Build.MODEL + separator +
                Ds.dS("c40da10c3e90af9a8c062e37df21d5bf7ffb3130df9c502ac25d556b8b8f03b3") + Build.VERSION.RELEASE + separator +
                Ds.dS("a1d5296e62779909771a3128465de46b7ffb3130df9c502ac25d556b8b8f03b3") + Build.VERSION.SDK_INT + separator;
        Ds.dS("078258649dd0f8602e8500731e35e3d0876f6c6401eaf1fbb65cc6250e1dccb5");
        header = header +
                Ds.dS("805b559eba44e2ad184f13fd25f9b4a87ffb3130df9c502ac25d556b8b8f03b3") + appVer + separator;
        Ds.dS("3efc28f331ea63d3eeafdf2186412742289141a8f8cf6dec65347e918f1b96a1");
        header = header +
                Ds.dS("8ce5426afaf2f89adbb6549cee5146e37ffb3130df9c502ac25d556b8b8f03b3") + appVerCode + separator +
                divider + separator + stack;

        // Write crash log
        boolean saved = false;
        try {
            // A failed write is swallowed; the toast with the file path shows only when it was saved.
            writeToFile(file, header);
            // Only reached when writeToFile returns normally; an IOException leaves saved false,
            // while any other exception propagates to uncaughtException.
            saved = true;
        } catch (IOException e) {
        }
        // Toast to notify user
        Toast.makeText(context, Ds.dS("e0cf9f063b355f1a576d74cb3adacc021d829c820f7798e03f79320342497e45"), Toast.LENGTH_LONG).show();
        Ds.dS("045b7aa70a1394874c25f65fc3cb8f24");
        String savedPrefix = Ds.dS("e84e9e153bd4529e209390da5d1c2e16");
        String filePath = String.valueOf(file);
        Ds.dS("7ccb54e83c69fec1fa76f09cbe1b4819af75b62957209b6779bc5b9c88b7c0ac");
        // replace removes every occurrence of the given text from the path, not only a leading
        // one, before the path is shown after savedPrefix.
        if (saved) Toast.makeText(context, savedPrefix + filePath.replace(Ds.dS("e5d9f7893e8704cc5182dedbb43e734da5e519ac630176dfebe7f392450589a9"), ""), Toast.LENGTH_LONG).show();
        Log.e(tag, Ds.dS("e767e5c4a96d9f54ab6ab11a2e4b191b"));
        // Same exit status as the fallback branch in uncaughtException.
        System.exit(2);
    }

    /**
     * Missing parent directories are created and the file is written with String.getBytes(), so
     * the platform default charset applies. The result of mkdirs is ignored; if the directory
     * cannot be made, createNewFile or the stream constructor throws IOException.
     */
    public final void writeToFile(File logFile, String text) throws IOException {
        Ds.dS("11c0a7b6cd84553ca7b2d6b7b6ef17d293d74123492e03e45706214cb869559141584b988f820cf522519f96381e061a072a30a416d366e815af732cb9821ad4d91b9408adba7f1195f94b4820598c3b");
        File parent = logFile.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        // Returns false when the file already exists; FileOutputStream then truncates it, so the
        // report replaces any earlier contents.
        logFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(logFile);
        try {
            fos.write(text.getBytes());
        } finally {
            // Close runs whether or not the write succeeded; a close failure is ignored.
            try {
                fos.close();
            } catch (IOException ignored) {}
        }
    }
}
