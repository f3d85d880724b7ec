package com.dramevel.kooclassandroidmainsdk.data;

/**
 * What a verification code is asked for, as CodeActivity gets it.
 */
public class CodeType {
    public static final int CODETYPE_LOGIN = 1;
}
