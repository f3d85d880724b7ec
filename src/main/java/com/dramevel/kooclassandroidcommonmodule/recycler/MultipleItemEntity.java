package com.dramevel.kooclassandroidcommonmodule.recycler;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a MutipleRecyclerAdapter: its item type and the named fields its layout binds.
 */
public class MultipleItemEntity implements MultiItemEntity {

    private final Map<Object, Object> fields = new LinkedHashMap<>();
    private int itemType;

    public static MultipleEntityBuilder builder() {
        return new MultipleEntityBuilder();
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /** The field's value in the type the caller reads it as; null when it was never set. */
    @SuppressWarnings("unchecked")
    public <T> T getField(Object key) {
        return (T) fields.get(key);
    }

    public MultipleItemEntity setField(Object key, Object value) {
        fields.put(key, value);
        return this;
    }

    public static class MultipleEntityBuilder {
        private final MultipleItemEntity entity = new MultipleItemEntity();

        public MultipleEntityBuilder setItemType(int itemType) {
            entity.itemType = itemType;
            return this;
        }

        public MultipleEntityBuilder setField(Object key, Object value) {
            entity.setField(key, value);
            return this;
        }

        public MultipleItemEntity build() {
            return entity;
        }
    }
}
