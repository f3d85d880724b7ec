/*
 * Reads fields from a pipe-separated parameter string by position: 0 k, 1 timestamp, 2 web id, 3
 * user name, 4 web type.
 */
package com.dramevel.kooclassandroidmainsdk.utils;

public class ParamsDecode {

    /**
     * An index outside the split array throws a checked Exception rather than returning null; a
     * null exStr throws NullPointerException from split.
     */
    public static String getExStrParames(String exStr,int index) throws Exception {
        String[] exArr = exStr.split("\\|");
        if(index < 0 || index >= exArr.length){
            throw new Exception("参数解析错误");
        } else{
            return exArr[index];
        }
    }

    public static String getWebIdByParams(String params) throws Exception {
        return getExStrParames(params,2);
    }

    public static String getKByParams(String params) throws Exception {
        return getExStrParames(params,0);
    }

    public static String getTimeStampByParams(String params) throws Exception {
        return getExStrParames(params,1);
    }

    public static String getUserNameByParams(String params) throws Exception {
        return getExStrParames(params,3);
    }

    public static String getUserWebType(String params) throws Exception {
        return getExStrParames(params,4);
    }

    // Rebuilds the params string as k|edition|timestamp|webId|role; null if params can't be parsed
    public static String getParam(String params,String teacherStuRole,String edition){
        // Catches every Exception, including a NullPointerException from null params, and returns
        // null. Only fields 0 to 2 are read, so "K|T|W" with edition E and role 1 gives
        // "K|E|T|W|1".
        try {
            String k = getKByParams(params);
            String timeStamp = getTimeStampByParams(params);
            String pkId = getWebIdByParams(params);
            StringBuffer sb = new StringBuffer();
            sb.append(k);
            sb.append("|");
            sb.append(edition);
            sb.append("|");
            sb.append(timeStamp);
            sb.append("|");
            sb.append(pkId);
            sb.append("|");
            sb.append(teacherStuRole);
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
