package com.dramevel.kooclassandroidmainsdk;

import java.io.Serializable;

/**
 * What a room screen is started with, under the intent extra "KooClass" (see KooClassUtils).
 * params is the '|'-separated enter-room token; userId must be a decimal number.
 */
public class KooClassParams implements Serializable {
    public String classId;
    public String address;
    public String params;
    public String userName;
    public String userId;
    public String title;
    public String channelId;
    public String mediaAddress;
    public int mediaType;
    public boolean isFrontCamra;
}
