/*
 * Keeps an in-memory list of document modules, one entry per doc id, because add first drops any
 * entry with the same id before appending. Callers get a copy of the list, so changes they make to
 * it never reach the stored entries.
 */
package com.dramevel.kooclassandroidboardsdk;

import com.dramevel.kooclassandroidwhiteboardview.whiteboard.module.DocumentModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents the board server has told about, by id; a document added again replaces the
 * older one.
 */
public class DocumentModuleListManager {
    private final List<DocumentModule> documentModuleList = new ArrayList<>();

    public void add(DocumentModule documentModule) {
        // Removing first keeps one entry per id. When nothing matches, get returns null and
        // remove(null) leaves the list unchanged.
        del(documentModule.getDocID());
        documentModuleList.add(documentModule);
    }

    public DocumentModule get(String docId) {
        for (DocumentModule module : documentModuleList) {
            if (module.getDocID().equals(docId)) {
                return module;
            }
        }
        return null;
    }

    public void del(String docId) {
        documentModuleList.remove(get(docId));
    }

    public List<DocumentModule> getDocumentModuleList() {
        return new ArrayList<>(documentModuleList);
    }
}
