/*
 * Records the calls of any listener interface, so tests can wait for callbacks by name. as wraps
 * this handler in a dynamic proxy of the interface. invoke appends an event string, keeps the
 * latest arguments per method and answers onGetNewAddress from nextAddress. await consumes events
 * until the one asked for arrives. The queue and map are concurrent types, so recording and
 * awaiting can run on different threads.
 */
package com.dramevel.kooclassandroidclassproto;

import com.dramevel.kooclassandroidnetlib.proto.IPPort;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A connection listener for tests: each callback lands in events as "name [args]". */
public class CallbackRecorder implements InvocationHandler {

    /**
     * Each event is the method name, then a space and Arrays.deepToString of the arguments when
     * there are any. For example, connectResult(0, 5101, "ok") becomes "connectResult [0, 5101,
     * ok]".
     */
    public final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Holds only the latest arguments for each method name; calls without arguments leave it
     * unchanged.
     */
    public final Map<String, Object[]> lastArgs = new ConcurrentHashMap<>();
    /** What onGetNewAddress answers. */
    public volatile IPPort nextAddress;

    /**
     * The proxy is created in the interface's own class loader, and every call made through it
     * goes to invoke.
     */
    public <T> T as(Class<T> listener) {
        return listener.cast(Proxy.newProxyInstance(listener.getClassLoader(), new Class[]{listener}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // args is null for a method that takes no arguments; such a call is recorded as its bare
        // name.
        if (args != null) {
            lastArgs.put(method.getName(), args);
        }
        events.add(method.getName() + (args == null ? "" : " " + Arrays.deepToString(args)));
        // Null suits the void callbacks. onGetNewAddress is the only method that answers with a
        // value, so a test sets nextAddress before the client asks for it.
        return method.getName().equals("onGetNewAddress") ? nextAddress : null;
    }

    /** The next event of this callback, skipping the others. */
    public String await(String callback) throws InterruptedException {
        // Each polled event is consumed, so events of other callbacks that come before the match
        // are dropped. Matching either the bare name or the name followed by a space keeps a name
        // from matching a longer one that starts with it. Once the deadline passes, poll's timeout
        // is zero or negative, it returns null when the queue is empty, and the loop ends in
        // AssertionError.
        long end = System.currentTimeMillis() + 15000;
        String event;
        while ((event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (event.startsWith(callback + " ") || event.equals(callback)) {
                return event;
            }
        }
        throw new AssertionError("no " + callback);
    }
}
