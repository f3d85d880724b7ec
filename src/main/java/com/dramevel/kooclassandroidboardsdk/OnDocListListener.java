package com.dramevel.kooclassandroidboardsdk;

/**
 * The teacher's board tells about the class's documents: one added (pageCount, docType, docId,
 * bkFile, docName, isCur) and one shown now.
 */
public interface OnDocListListener {
    void addDocItem(String pageCount, String docType, String docId, String bkFile, String docName, boolean isCur);

    void updateDoc(String docId, boolean isCur);
}
