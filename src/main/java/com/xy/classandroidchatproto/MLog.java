/*
 * Prints debug lines to standard output and error lines to standard error, each prefixed with the
 * calling thread, file, method and line, but only while mIsLogEnable is true.
 */
package com.xy.classandroidchatproto;

public class MLog {
    private static String rootName = "KOO-LOG";
    public static boolean mIsLogEnable = true;
    public static boolean mIsSaveDisk = false;

    // 定义顶层文件夹名称
    private static void init(String aRootName) {
        rootName = aRootName;
    }

    // debug级别
    public static void d(String msg) {
        if (mIsLogEnable) {
            String str = "";
            String threadName = Thread.currentThread().getName();
            StackTraceElement traceElement = new Throwable().getStackTrace()[1];
            String fileName = traceElement.getFileName();
            String methodName = traceElement.getMethodName();
            int lineNumber = traceElement.getLineNumber();
            str = String.format("[%s][%s][%s]%s[%s]", threadName, fileName, methodName, lineNumber, msg);
            System.out.println(str);
        }
    }

    // error级别
    public static void e(String msg) {
        if (mIsLogEnable) {
            String str = "";
            String threadName = Thread.currentThread().getName();
            StackTraceElement traceElement = new Throwable().getStackTrace()[1];
            String fileName = traceElement.getFileName();
            String methodName = traceElement.getMethodName();
            int lineNumber = traceElement.getLineNumber();
            str = String.format("[%s][%s][%s]%s[%s]", threadName, fileName, methodName, lineNumber, msg);
            System.err.println(str);
        }
    }
}
