package com.chad.library.adapter.base.entity;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity (the library is not served): a row
 * that names its own view type.
 */
public interface MultiItemEntity {
    int getItemType();
}
