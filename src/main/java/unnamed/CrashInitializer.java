/*
 * Keeps the first reporter it is given in a static field, so crash reporting is started at most
 * once per process.
 */
package unnamed;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * 应用启动时初始化崩溃上报：第一次调用时记下并启动上报组件，之后的调用不起作用。
 */
public final class CrashInitializer {
    private static Crashlytics reporter;

    public static void init(Context context, Crashlytics crashlytics) {
        if (reporter == null) {
            reporter = crashlytics;
            reporter.start(context);
        }
    }
}
