package com.dramevel.kooclassandroidmainsdk.view.line;

/**
 * Holds one line choice. isSelect starts false and is the only field that can change after
 * construction.
 */
public class LineBean {
    private boolean isSelect = false;
    private String id;
    private String lineName;
    private String address;//线路地址

    public LineBean(String id, String lineName, String address) {
        this.id = id;
        this.lineName = lineName;
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public String getLineName() {
        return lineName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getAddress() {
        return address;
    }
}
