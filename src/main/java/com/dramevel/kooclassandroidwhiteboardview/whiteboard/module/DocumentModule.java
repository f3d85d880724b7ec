/*
 * Holds what the board views need to know about a document and decides between WebView courseware
 * and page images through isAnimation.
 */
package com.dramevel.kooclassandroidwhiteboardview.whiteboard.module;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A document on the board: its page image template (BKFile, see LoadImageUtils), page count, type
 * and the sizes of its page images keyed by docId + pageId. H5 courseware and media (animation
 * types) show in a WebViewBoardView, everything else, whiteboards included, as page images.
 */
public class DocumentModule {
    /**
     * Compared in lower case, so a type of "H5" or "Video" also counts.
     */
    private static final List<String> ANIMATION_TYPES = Arrays.asList("h5", "html", "animation", "video");
    private String BKFile;
    private String docID;
    /**
     * Kept as text; the board views parse it with Integer.parseInt, so it must be a whole number.
     */
    private String pageCount;
    private String docType;
    private String docName;
    private boolean whiteBoard;
    /**
     * Null until set; WhiteBoardView fills it with default sizes when the document is first shown.
     */
    private Map<String, PageSize> pageSizeMap;

    public String getBKFile() {
        return BKFile;
    }

    public void setBKFile(String BKFile) {
        this.BKFile = BKFile;
    }

    public String getDocID() {
        return docID;
    }

    public void setDocID(String docID) {
        this.docID = docID;
    }

    public String getPageCount() {
        return pageCount;
    }

    public void setPageCount(String pageCount) {
        this.pageCount = pageCount;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setWhiteBoard(boolean whiteBoard) {
        this.whiteBoard = whiteBoard;
    }

    public Map<String, PageSize> getPageSizeMap() {
        return pageSizeMap;
    }

    public void setPageSizeMap(Map<String, PageSize> pageSizeMap) {
        this.pageSizeMap = pageSizeMap;
    }

    public boolean isAnimation() {
        // A whiteboard is never animation, whatever its type; a null type is static.
        return !whiteBoard && docType != null && ANIMATION_TYPES.contains(docType.toLowerCase());
    }

    public boolean isStatic() {
        return !isAnimation();
    }

    /**
     * An inner class, so it is created from a module, as module.new PageSize(width, height).
     */
    public class PageSize {
        private final int imageTwidth;
        private final int imageTheight;

        public PageSize(int imageTwidth, int imageTheight) {
            this.imageTwidth = imageTwidth;
            this.imageTheight = imageTheight;
        }

        public int getImageTwidth() {
            return imageTwidth;
        }

        public int getImageTheight() {
            return imageTheight;
        }
    }
}
