package com.bridelor.annlite;

import com.bridelor.annlite.Miscellaneous.MyApp;

import backend.BackendServer;
import retrofit2.Retrofit;

/** The app as tests and the start command run it: pointed at a fresh backend stand-in on loopback. */
public class TestApp extends MyApp {

    /**
     * Static so tests can reach the running server's users, orders and failure switches; each
     * onCreate replaces it.
     */
    public static BackendServer server;

    @Override
    public void onCreate() {
        // Each new application gets a new server, so the old one is stopped first; port 0 takes
        // any free port.
        if (server != null) server.stop();
        server = BackendServer.start(0);
        baseUrl = server.url();
        // Retrofit hands callbacks to the main looper only on Android's VM; OkHttp keeps its JVM platform.
        okhttp3.internal.platform.Platform.get();
        // The platform call above must run first, so OkHttp picks its platform while the real VM
        // name is still set.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        super.onCreate();
    }
}
