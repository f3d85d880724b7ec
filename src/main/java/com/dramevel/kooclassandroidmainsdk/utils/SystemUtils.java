/*
 * Keeps the client type, teacher or student, in one static field shared across the process.
 */
package com.dramevel.kooclassandroidmainsdk.utils;

public class SystemUtils {
    public static final int TEACHER = 1; //老师端客户端类型
    public static final int STUDENT = 0; //学生端客户端类型

    /**
     * Defaults to 0, so until setUserType is called the client counts as STUDENT.
     */
    public static int clientType;

    public static int getUserType() {
        return clientType;
    }

    public static void setUserType(int clientType) {
        // Any value other than 0 or 1 is ignored, and the previous type is kept.
        if (clientType == TEACHER || clientType == STUDENT) { // 只接客户端的 0|1
            SystemUtils.clientType = clientType;
        }
    }

    public static boolean isStudent() {
        return clientType == STUDENT;
    }

}
