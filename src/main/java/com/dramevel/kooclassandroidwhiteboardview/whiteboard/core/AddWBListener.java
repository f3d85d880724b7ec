package com.dramevel.kooclassandroidwhiteboardview.whiteboard.core;

/**
 * The "+" of the main board was tapped: a white page is wanted.
 */
public interface AddWBListener {
    void addWbClick();
}
