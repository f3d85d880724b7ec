/*
 * Integer codes for product click, link click and live end events.
 */
package com.tortavo.classcommonlib.GloadData;

public class LiveCallbackType {
    public static int TYPE_URL_CLICK = 1;//点击跳转回调
    public static int TYPE_LIVE_END = 2;//直播结束
    public static int TYPE_PRODUCT_CLICK = 0;//点击商品回调
}
