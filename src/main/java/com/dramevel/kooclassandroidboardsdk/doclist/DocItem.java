package com.dramevel.kooclassandroidboardsdk.doclist;

/**
 * A document of the class in the teacher's list, and whether its window is shown.
 */
public class DocItem {
    private final String docID;
    private boolean show;

    public DocItem(String docID) {
        this.docID = docID;
    }

    public String getDocID() {
        return docID;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
