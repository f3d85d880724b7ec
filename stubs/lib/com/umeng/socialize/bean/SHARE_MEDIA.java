package com.umeng.socialize.bean;

/** Stand-in for UMeng's share targets. */
public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
