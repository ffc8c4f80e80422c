// Stand-in for Crashlytics, the crash-reporting service, which is not rebuilt: the app creates one
// and hands it to CrashInitializer at start; it reports nothing anywhere.
package com.crashlytics.android;

public class Crashlytics {
}
