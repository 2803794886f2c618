// Stand-in for Crashlytics (an online crash reporting service): a kit that reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
