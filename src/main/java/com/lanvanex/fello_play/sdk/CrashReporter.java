/*
 * Turns a Throwable into a JSON crash report and queues it as a priority log event tagged
 * crash.report. The report is built inside a Runnable posted to the Handler that initHandler
 * creates, so initHandler must run first on a thread with a Looper. The command queue then sends
 * it later like any other log record.
 */
package com.lanvanex.fello_play.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CrashReporter {
    private static Handler handler;

    public static void initHandler() {
        handler = new Handler();
    }

    public static void reportCrash(final Throwable t) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = SdkCore.getInstance().getContext();
                    String packageName = context.getPackageName();
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                    // versionCode is the app's numeric version from the package manager; a missing
                    // package ends in the NameNotFoundException branch.
                    int versionCode = packageInfo.versionCode;

                    JSONObject report = new JSONObject();
                    report.put("os", "Android");
                    report.put("os_version", Build.VERSION.SDK_INT);
                    report.put("brand", Build.BRAND);
                    report.put("device", Build.DEVICE);
                    report.put("app_package", packageName);
                    report.put("app_version", versionCode);
                    report.put("sdk_version", "1.0.0");
                    report.put("description", t.toString());
                    report.put("message", t.getMessage());

                    JSONArray stacktrace = new JSONArray();
                    // Each stack frame becomes an object with file, class, method and line, in the
                    // Throwable's own order, most recent call first.
                    for (StackTraceElement trace : t.getStackTrace()) {
                        JSONObject log = new JSONObject();
                        log.put("file", trace.getFileName());
                        log.put("class", trace.getClassName());
                        log.put("method", trace.getMethodName());
                        log.put("line", trace.getLineNumber());
                        stacktrace.put(log);
                    }
                    report.put("stacktrace", stacktrace);

                    LogEventTask command = new LogEventTask("crash.report", report);
                    // Priority 1 puts the report in the priority list of the command queue.
                    SdkCore.getInstance().getCommandQueue().enqueue(command, null, 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };

        try {
            // If initHandler was never called, handler is null and the resulting exception is
            // printed here instead of reaching the caller.
            handler.post(r);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
