/*
 * Opens a TCP socket to one host and port, writes typed frames to it, and reads frames back on a
 * pool thread, reporting everything through a listener. Each frame is a 4-byte total length that
 * counts the 6-byte header, then a 2-byte type, then the body. connect() builds the socket and
 * output stream, starts ReadLoop and then reports onConnectOpen. Failures release the socket and
 * stream and report onError instead of throwing. The socket and stream fields are shared between
 * the caller's thread and the read thread.
 */
package com.dramevel.kooclassandroidnetlib.proto;

import com.dramevel.kooclassandroidnetlib.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * socket 连接器
 */

public class ProtoConnect {

    /**
     * Callbacks arrive on pool threads: from connect() on the caller's thread, and
     * onMessageReceive and read errors from the ReadLoop thread.
     */
    public interface OnConnectListener {
        void onMessageReceive(int type, byte[] body);

        void onConnectOpen();

        void onConnectClose();

        void onError(Exception e);
    }


    private final String ip;
    private final int port;


    private Socket clientSocket;
    private DataOutputStream dataOut;
    public OnConnectListener mOnConnectListener;

    public void setOnConnectListener(OnConnectListener mOnConnectListener) {
        this.mOnConnectListener = mOnConnectListener;
    }

    public ProtoConnect(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /**
     * Returns at once if a socket is already connected; each failed step tears down what was built
     * so far and reports the failure only through onError.
     */
    public void connect() {
        if (checkConnect()) return;
        try {
            clientSocket = new Socket(ip, port);
        } catch (UnknownHostException e) {
            release();
            if (mOnConnectListener != null) {
                mOnConnectListener.onError(e);
            }
            return;
        } catch (IOException e) {
            release();
            if (mOnConnectListener != null) {
                mOnConnectListener.onError(e);
            }
            return;
        }
        try {
            dataOut = new DataOutputStream(clientSocket.getOutputStream());
        } catch (IOException e) {
            release();
            if (mOnConnectListener != null) {
                mOnConnectListener.onError(e);
            }
            return;
        }

        // The loop is created here so its field captures this socket, and it runs before
        // onConnectOpen is reported.
        ConnectThreadPool.executorService.execute(new ReadLoop());

        if (mOnConnectListener != null) {
            mOnConnectListener.onConnectOpen();
        }
    }

    /**
     * Reports onConnectClose even when closing throws, then drops the listener, so a reused
     * instance needs setOnConnectListener again before connect().
     */
    public void close() {
        try {
            if (dataOut != null) {
                dataOut.close();
            }
            if (checkConnect()) {
                clientSocket.close();
            }
            // Nulling matters because Socket.isConnected stays true after close, so checkConnect
            // would otherwise still pass.
            clientSocket = null;
            dataOut = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mOnConnectListener != null) {
                mOnConnectListener.onConnectClose();
            }
            mOnConnectListener = null;
        }
    }


    /**
     * Same teardown as close() but without onConnectClose or clearing the listener; the error
     * paths report onError themselves.
     */
    private void release() {
        try {
            if (dataOut != null) {
                dataOut.close();
            }
            if (checkConnect()) {
                clientSocket.close();
            }
            clientSocket = null;
            dataOut = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: len 10 writes the int 16, then the type as a 2-byte char (only its low 16 bits
     * survive), then body[0..10), 16 bytes in all; len must not exceed body.length.
     */
    public void sendData(int type, byte[] body, int len) throws Exception {
        if (!checkConnect() || dataOut == null) {
            throw new Exception("socket 异常，发送数据失败");
        }
        // 4 bytes for the int length plus 2 for the char type; ReadLoop subtracts the same 6.
        int headerCount = 4 + 2;
        int allLen = headerCount + len;
        try {
            dataOut.writeInt(allLen);
            dataOut.writeChar(type);
            dataOut.write(body, 0, len);
            dataOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private boolean checkConnect() {
        if (clientSocket == null || !clientSocket.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Reads frames until the stream fails, passing each type and complete body to onMessageReceive
     * on this pool thread.
     */
    class ReadLoop implements Runnable {
        // The socket it was started for: a close() before the thread runs nulls the field, and
        // the closed socket then ends the loop through the SocketException branch.
        private final Socket socket = clientSocket;

        @Override
        public void run() {

            DataInputStream dataIn = null;
            try {
                dataIn = new DataInputStream(socket.getInputStream());
                while (true) {
                    // When the peer closes, readInt throws EOFException, an IOException, which
                    // ends the loop through the second catch.
                    int frameLen = dataIn.readInt();
                    int headerCount = 4 + 2;
                    // A frameLen of 16 gives a 10-byte body; a frameLen under 6 is rejected after
                    // the type is read.
                    int bodyLen = frameLen - headerCount;
                    // readChar gives 0 to 65535, so the type reaches the listener unsigned.
                    char cType = dataIn.readChar();
                    Log.log("ReadLoop:" + bodyLen + "  dataIn.readInt()=" + frameLen);
                    if (bodyLen < 0) {
                        throw new IOException("invalid packet length: " + frameLen);
                    }
                    byte[] body = readBody(dataIn, bodyLen);
                    // 回调消息
                    if (mOnConnectListener != null) {
                        mOnConnectListener.onMessageReceive(cType, body);
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
                // A loop left from before a close and a new connect leaves the new socket alone.
                if (socket == clientSocket) {
                    release();
                    if (mOnConnectListener != null) {
                        mOnConnectListener.onError(e);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (socket == clientSocket) {
                    release();
                    if (mOnConnectListener != null) {
                        mOnConnectListener.onError(e);
                    }
                }
            } finally {
                if (dataIn != null)
                    try {
                        dataIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }

        /**
         * Keeps reading because read may return fewer bytes than asked, copying through an 8 KB
         * buffer so memory grows with bytes actually received. For example, len 20000 takes at
         * least three reads (8192, 8192, 3616), and len 0 returns an empty array.
         */
        private byte[] readBody(DataInputStream in, int len) throws IOException {
            byte[] buf = new byte[8192];
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, buf.length));
            int remaining = len;
            while (remaining > 0) {
                int n = in.read(buf, 0, Math.min(buf.length, remaining));
                // The stream ended part-way through a body.
                if (n < 0) {
                    throw new EOFException();
                }
                out.write(buf, 0, n);
                remaining -= n;
            }
            return out.toByteArray();
        }
    }

}
