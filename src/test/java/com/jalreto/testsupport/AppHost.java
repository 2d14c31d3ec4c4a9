package com.jalreto.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.stubs.operator.OperatorConfig;
import com.jalreto.stubs.operator.OperatorServer;

import java.util.ArrayList;
import java.util.List;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays Android's part for the tests: builds the SIP service, hands its binder to bindService,
 * points the SIP settings at the test server and runs the main looper while waiting.
 */
public final class AppHost {

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Points the SipSettings file at kamailio on 127.0.0.1 with the given account, as the user
     * enters it after the client's first start (whose config.xml migration, ConfigUpdater, runs
     * once and is marked done).
     */
    public static void useSipAccount(String user, String password) {
        app().getSharedPreferences("ConfigUpdateSetting", Context.MODE_PRIVATE).edit()
                .putBoolean("is_updated", true)
                .commit();
        app().getSharedPreferences("SipSettings", Context.MODE_PRIVATE).edit()
                .putString("registrar", Peers.HOST)
                .putString("port", String.valueOf(Peers.SERVER_PORT))
                .putString("username", user)
                .putString("password", password)
                .putString("protocols", "UDP")
                .commit();
    }

    /**
     * Starts the operator HTTP(S) stand-in on 127.0.0.1 and makes this JVM trust its certificate
     * (the device's part). Once per test class, from the first test (not @BeforeClass: the TLS
     * provider Robolectric installs for the tests must already be in place), before the app first
     * uses TLS: that provider keeps the trust store it first sees.
     */
    public static OperatorServer startOperator(OperatorConfig config) throws IOException {
        OperatorServer server = new OperatorServer(config).start();
        server.useAsTrustedServer();
        return server;
    }

    /**
     * Points the account's HTTPS settings server (registrar host, https port) at the stand-in:
     * useSipAccount's registrar host 127.0.0.1 with the stand-in's HTTPS port.
     */
    public static void useOperator(OperatorServer server, String user, String password) {
        useSipAccount(user, password);
        app().getSharedPreferences("MiscSettings", Context.MODE_PRIVATE).edit()
                .putString("https_port", String.valueOf(server.getPort()))
                .commit();
    }

    /**
     * Creates the SIP service as Android would, makes bindService hand out its binder and lists it
     * among the running services (ActivityManager.getRunningServices).
     */
    public static ServiceController<SipService> startService() {
        ServiceController<SipService> controller = Robolectric.buildService(SipService.class).create();
        SipService service = controller.get();
        ComponentName name = new ComponentName(app(), SipService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(name, service.onBind(new Intent()));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = name;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        return controller;
    }

    /**
     * Puts the device on a connected Wi-Fi network as the platform reports it (ConnectivityManager's
     * active network). Call before startService().
     */
    public static void useWifi() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /**
     * Creates and starts the services the app asked to start (e.g. SipService starts
     * NetworkManagerService, which reports the network type to the engine), as Android would.
     * Destroy the returned controllers at the end.
     */
    public static List<ServiceController<?>> createStartedServices() throws ClassNotFoundException {
        List<ServiceController<?>> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends android.app.Service> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(android.app.Service.class);
            ServiceController<?> controller = Robolectric.buildService(type, intent).create();
            controller.startCommand(0, started.size() + 1);
            started.add(controller);
        }
        return started;
    }

    /** Runs the main looper until the condition holds; false when the time runs out. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }
}
