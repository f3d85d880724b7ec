package com.tortavo.androiddownloadsdk.logmodule;

/**
 * Error codes of the download module; 1001 (network) is written as a literal by its callers.
 */
public class ErrorCode {
    /** The media description of a class could not be read. */
    public static final int RECORD_MEDIAINFO_ERROR = 2001;
    /** The record query answered with a failure code. */
    public static final int RECORD_QUERY_ERROR = 2002;
    /** A file answered with an HTTP status other than 200, 206 or 416. */
    public static final int DOWNLOAD_HTTP_ERROR = 2003;
    /** A file could not be read from the network or written to disk. */
    public static final int DOWNLOAD_IO_ERROR = 2004;
}
