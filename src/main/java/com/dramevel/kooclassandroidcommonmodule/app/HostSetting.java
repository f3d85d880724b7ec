package com.dramevel.kooclassandroidcommonmodule.app;

/**
 * The one setting that points every host and fixed address the code names at this machine: the
 * Java system property {@value #PROPERTY}, the "host:port" of the HTTP server to use instead (for
 * example 127.0.0.1:18080). Unset, every value is returned as given.
 */
public class HostSetting {

    public static final String PROPERTY = "kooclass.host";

    public static boolean isSet() {
        String value = System.getProperty(PROPERTY);
        return value != null && !value.trim().isEmpty();
    }

    /**
     * An http(s) url goes to the setting's server with its path kept; any other url (ws, wss,
     * rtmp) keeps its scheme, port and path on the setting's host.
     * "https://cms.liveroom.example/api/v1/login" gives "http://127.0.0.1:18080/api/v1/login".
     */
    public static String url(String url) {
        if (!isSet() || url == null) {
            return url;
        }
        String trimmed = url.trim();
        int schemeEnd = trimmed.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        String scheme = trimmed.substring(0, schemeEnd);
        String rest = trimmed.substring(schemeEnd + 3);
        int pathStart = rest.indexOf('/');
        String authority = pathStart < 0 ? rest : rest.substring(0, pathStart);
        String path = pathStart < 0 ? "" : rest.substring(pathStart);
        if (scheme.startsWith("http")) {
            return "http://" + System.getProperty(PROPERTY).trim() + path;
        }
        return scheme + "://" + address(authority) + path;
    }

    /**
     * An "ip" or "ip:port" address moves to the setting's host with its own port kept:
     * "203.0.113.1:17070" gives "127.0.0.1:17070".
     */
    public static String address(String address) {
        if (!isSet() || address == null) {
            return address;
        }
        String value = System.getProperty(PROPERTY).trim();
        int valueColon = value.lastIndexOf(':');
        String host = valueColon < 0 ? value : value.substring(0, valueColon);
        int colon = address.lastIndexOf(':');
        return colon < 0 ? host : host + address.substring(colon);
    }
}
