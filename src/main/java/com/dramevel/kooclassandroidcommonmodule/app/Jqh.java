package com.dramevel.kooclassandroidcommonmodule.app;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;

/**
 * The process-wide configuration of the common module: the application context, the API host
 * that relative request urls are joined to and the request interceptors.
 * init starts a configuration; configure puts its host and interceptors in force.
 */
public final class Jqh {

    private static final Configurator CONFIGURATOR = new Configurator();
    private static volatile String apiHost = "";
    private static volatile List<Interceptor> interceptors = new CopyOnWriteArrayList<>();

    private Jqh() {
    }

    public static Configurator init(Context context) {
        CONFIGURATOR.applicationContext = context.getApplicationContext();
        CONFIGURATOR.interceptors.clear();
        return CONFIGURATOR;
    }

    public static Configurator getConfigurator() {
        return CONFIGURATOR;
    }

    public static Context getApplicationContext() {
        return CONFIGURATOR.applicationContext;
    }

    public static String getApiHost() {
        return apiHost;
    }

    public static List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public static final class Configurator {
        private Context applicationContext;
        private String apiHost = "";
        private final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();

        private Configurator() {
        }

        public Configurator withApiHost(String host) {
            this.apiHost = host;
            return this;
        }

        public Configurator withInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        /** The activity now in front (the tab screens set it); nothing here needs it. */
        public Configurator withActivity(Activity activity) {
            return this;
        }

        public void configure() {
            Jqh.apiHost = apiHost;
            Jqh.interceptors = new CopyOnWriteArrayList<>(interceptors);
        }
    }
}
