package com.dramevel.kooclassandroidwhiteboardview.doodle.module;

/**
 * What a shape is: a free-hand stroke, a text, the laser pointer (shown, never kept) or the
 * removal of the shape with the same id.
 */
public enum DrawType {
    HAND_WRITE, TEXT, LASER_PEN, DELETE
}
