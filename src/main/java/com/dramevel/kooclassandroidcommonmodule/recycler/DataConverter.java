package com.dramevel.kooclassandroidcommonmodule.recycler;

import java.util.ArrayList;

/**
 * Turns a reply's JSON into adapter rows: convert() fills ENTITES from getJsonData().
 */
public abstract class DataConverter {

    protected final ArrayList<MultipleItemEntity> ENTITES = new ArrayList<>();
    private String mJsonData;

    public abstract ArrayList<MultipleItemEntity> convert();

    public DataConverter setJsonData(String json) {
        this.mJsonData = json;
        return this;
    }

    /** Null until setJsonData is called. */
    protected String getJsonData() {
        return mJsonData;
    }
}
