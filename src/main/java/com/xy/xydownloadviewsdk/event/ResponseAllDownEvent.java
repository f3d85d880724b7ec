/*
 * Carries the list returned by DownloadDBManager.getAll, ordered by adding time with the most
 * recent first; the list screen copies it before showing it.
 */
package com.xy.xydownloadviewsdk.event;

import com.xy.xydownloadviewsdk.bean.ClassBean;

import java.util.List;

/**
 * Every stored class with its state, newest first.
 */
public class ResponseAllDownEvent {
    private final List<ClassBean> classBeanList;

    public ResponseAllDownEvent(List<ClassBean> classBeanList) {
        this.classBeanList = classBeanList;
    }

    public List<ClassBean> getClassBeanList() {
        return classBeanList;
    }
}
