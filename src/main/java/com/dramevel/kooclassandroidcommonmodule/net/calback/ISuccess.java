package com.dramevel.kooclassandroidcommonmodule.net.calback;

/** A reply with a 2xx status: its body text. */
public interface ISuccess {
    void onSuccess(String response);
}
