package com.dramevel.kooclassandroidwhiteboardview.doodle.module;

/**
 * A text placed on a page at its first point; the size is in pixels of a page 1000 pixels wide.
 */
public class TextInfo extends BaseLineInfo {
    private String text;
    private float textSize = 40;

    public TextInfo() {
        setType(DrawType.TEXT);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    @Override
    public void scale(float scale) {
        super.scale(scale);
        textSize *= scale;
    }
}
