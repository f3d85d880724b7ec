package com.dramevel.kooclassandroidboardsdk.bean;

/**
 * An open board window: the document it shows and its view.
 */
public class DialogBean {
    private final String docId;
    private final Object object;

    public DialogBean(String docId, Object object) {
        this.docId = docId;
        this.object = object;
    }

    public String getDocId() {
        return docId;
    }

    public Object getObject() {
        return object;
    }
}
