/*
 * Holds the three texts that a ConfirmDialog reads in its constructor; each setter returns the
 * builder so calls can be chained, and any button left unset keeps its default label.
 */
package com.dramevel.kooclassandroidcommonmodule.ui.confirmdialogview;

/**
 * The texts of a ConfirmDialog: its question and its two buttons.
 */
public class ConfirmBuilder {

    /**
     * Empty by default, so a dialog built without a title shows an empty title text.
     */
    String confirmTitle = "";
    String leftViewText = "取消";
    String rightViewText = "确定";

    public ConfirmBuilder setConfirmTitle(String confirmTitle) {
        this.confirmTitle = confirmTitle;
        return this;
    }

    public ConfirmBuilder setLeftViewText(String leftViewText) {
        this.leftViewText = leftViewText;
        return this;
    }

    public ConfirmBuilder setRightViewText(String rightViewText) {
        this.rightViewText = rightViewText;
        return this;
    }
}
