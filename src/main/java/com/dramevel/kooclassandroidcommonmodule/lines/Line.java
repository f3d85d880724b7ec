package com.dramevel.kooclassandroidcommonmodule.lines;

/**
 * Holds one line choice: a server (its "ip:port" address) or a media line (push and pull stream
 * bases). isSelect starts false and is the only field that can change after construction.
 */
public class Line {
    private boolean isSelect = false;
    private String id;
    private String lineName;
    private String address;//线路地址
    private String ip;
    private int port;
    private String pull;

    public Line(String id, String lineName, String address) {
        this.id = id;
        this.lineName = lineName;
        this.address = address;
    }

    /** A server line; ip and port are the parts of the "ip:port" address. */
    public static Line serverLine(String id, String address) {
        Line line = new Line(id, "线路" + id, address);
        int colon = address.lastIndexOf(':');
        line.ip = colon < 0 ? address : address.substring(0, colon);
        line.port = colon < 0 ? 0 : Integer.parseInt(address.substring(colon + 1));
        return line;
    }

    /** A web server line: its url is built from the ip alone, so the ip keeps the whole address. */
    public static Line webLine(String id, String address) {
        Line line = serverLine(id, address);
        line.ip = address;
        return line;
    }

    /** A media line: a stream is pushed to address + name and pulled from pull + name. */
    public static Line mediaLine(String id, String lineName, String push, String pull) {
        Line line = new Line(id, lineName, push);
        line.pull = pull;
        return line;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return lineName;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getPull() {
        return pull;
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
