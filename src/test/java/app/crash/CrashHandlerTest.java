/*
 * Checks CrashHandler in two cases. A normal crash must write one report into logDir, show a toast
 * naming the file and exit with status 2. A crash whose stack trace cannot be printed must go to
 * the handler saved in CrashHandlerHolder. tearDown removes the security manager, clears the
 * holder and deletes the report folder, so the tests cannot see each other's files.
 */
package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.nin.Ds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    // the folder the report goes to on API 30 and later, as the handler names it
    private final File logDir = new File(Ds.dS("e5d9f7893e8704cc5182dedbb43e734dfa2d714570c41cca92f601c50e7409ac"));
    private final List<Throwable> handedOn = new ArrayList<>();
    /**
     * Records exceptions instead of handling them, so the second test can see what was handed on.
     */
    private final Thread.UncaughtExceptionHandler previous = (thread, e) -> handedOn.add(e);

    @After
    public void tearDown() {
        System.setSecurityManager(null);
        CrashHandlerHolder.originalHandler = null;
        // listFiles returns null when the folder does not exist, for example when a test wrote no
        // report.
        File[] files = logDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        logDir.delete();
    }

    @SuppressWarnings("removal")
    @Test
    public void uncaughtExceptionWritesTheReportAndExitsWithTwo() throws Exception {
        List<Integer> exits = new ArrayList<>();
        // stands for the process exit, which must not end the test run
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(RuntimeEnvironment.getApplication()));
        try {
            // The SecurityException from the exit check escapes uncaughtException and is swallowed
            // here.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (SecurityException expected) {
        }
        // Removed at once, so the assertions below run without it.
        System.setSecurityManager(null);

        assertEquals(Integer.valueOf(2), exits.get(0));
        File[] reports = logDir.listFiles();
        // Exactly one file is expected because tearDown deletes reports after every test.
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()));
        assertTrue(report.contains(Build.MODEL));
        assertTrue(report.contains("IllegalStateException: boom"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(reports[0].getName()));
    }

    @Test
    public void aFailingReportHandsTheExceptionToThePreviousHandler() {
        CrashHandlerHolder.originalHandler = previous;
        // printStackTrace(PrintWriter) throws, so a report that prints the trace this way fails;
        // the assertions then expect this same object handed to previous exactly once.
        Throwable unprintable = new RuntimeException("boom") {
            @Override
            public void printStackTrace(PrintWriter s) {
                throw new IllegalStateException("cannot print");
            }
        };
        new CrashHandler(RuntimeEnvironment.getApplication()).uncaughtException(Thread.currentThread(), unprintable);
        assertEquals(1, handedOn.size());
        assertSame(unprintable, handedOn.get(0));
    }
}
