/*
 * A plain holder that fastjson or setters can fill: a list of MediasBean entries, each with an id,
 * name, url and duration.
 */
package com.dramevel.kooandroidplayskd.bean;

import java.util.List;

/**
 * The media list of a recorded class as parsed from its JSON ({"title","data":[...]}).
 */
public class VideoSourceBean {
    /**
     * Null until setMedias is called; getMedias hands back the stored list itself.
     */
    private List<MediasBean> medias;

    public List<MediasBean> getMedias() {
        return medias;
    }

    public void setMedias(List<MediasBean> medias) {
        this.medias = medias;
    }

    /**
     * One entry of the media list. Its fields mirror VideoBean's id, name, url and duration,
     * without the skip and mark flags.
     */
    public static class MediasBean {
        private String id;
        private String name;
        private String url;
        private long duration;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }
}
