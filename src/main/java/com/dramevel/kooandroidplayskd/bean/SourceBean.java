package com.dramevel.kooandroidplayskd.bean;

/**
 * One playback source (a line) of a clip: the URL handed to VideoPlayer.setSource.
 */
public class SourceBean {
    private String line;

    public SourceBean(String line) {
        this.line = line;
    }

    public String getLine() {
        return line;
    }
}
