/*
 * Holds one page's image url, the docId of its document and the image's width and height. The url
 * and docId setters return the object so calls can be chained; the size setters return nothing.
 */
package com.dramevel.kooclassandroidwhiteboardview.whiteboard.scrollimagemodule;

/**
 * One page of a ScrollImageView: its image url and the image's size (0 when not known).
 */
public class ImageItemModule {
    private String imageUrl;
    private String docId;
    /**
     * Left at 0, RecycleImageAdapter uses the size of an earlier page instead.
     */
    private int imageTW;
    private int imageTH;

    public String getImageUrl() {
        return imageUrl;
    }

    public ImageItemModule setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getDocId() {
        return docId;
    }

    public ImageItemModule setDocId(String docId) {
        this.docId = docId;
        return this;
    }

    public int getImageTW() {
        return imageTW;
    }

    public void setImageTW(int imageTW) {
        this.imageTW = imageTW;
    }

    public int getImageTH() {
        return imageTH;
    }

    public void setImageTH(int imageTH) {
        this.imageTH = imageTH;
    }
}
