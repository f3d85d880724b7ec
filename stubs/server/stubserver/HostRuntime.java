package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Stand-in for the part of Android's runtime that every app process starts with: a default
 * uncaught-exception handler. Robolectric's host has none, so a crash reporter that hands a
 * thread's crash on to the previous handler (Bugly, started by MyApplication) would end the whole
 * test JVM instead; here the crash is printed and the run goes on. Surefire starts this listener
 * before the first test.
 */
public class HostRuntime extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    System.err.println("Uncaught in " + thread.getName() + ":");
                    e.printStackTrace();
                }
            });
        }
    }
}
