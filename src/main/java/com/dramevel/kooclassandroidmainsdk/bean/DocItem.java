package com.dramevel.kooclassandroidmainsdk.bean;

/**
 * One document row of the document selector: name, id and whether it is the one shown.
 */
public class DocItem {
    private String docName;
    private String docID;
    private boolean show;

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDocID() {
        return docID;
    }

    public void setDocID(String docID) {
        this.docID = docID;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
