package com.dramevel.kooclassandroidwhiteboardview.whiteboard.core;

/**
 * Kept by ScrollImageView for its owner; no event is reported through it.
 */
public interface WhiteBoardLoadListener {
}
