package tv.qxcdanmaku.ijk.media.player.misc;

import java.io.IOException;

/**
 * Stand-in for the maker's player fork: a source of media bytes read at any position (the SDK
 * hands its encrypted local files over this way).
 */
public interface IMediaDataSource {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
