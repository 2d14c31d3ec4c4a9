package com.jalreto.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.jalreto.mcclient.service.SipService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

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

    /** Points the SipSettings file at kamailio on 127.0.0.1 with the given account. */
    public static void useSipAccount(String user, String password) {
        app().getSharedPreferences("SipSettings", Context.MODE_PRIVATE).edit()
                .putString("registrar", Peers.HOST + ":" + Peers.SERVER_PORT)
                .putString("port", String.valueOf(Peers.SERVER_PORT))
                .putString("username", user)
                .putString("password", password)
                .putString("protocols", "UDP")
                .commit();
    }

    /** Creates the SIP service as Android would and makes bindService hand out its binder. */
    public static ServiceController<SipService> startService() {
        ServiceController<SipService> controller = Robolectric.buildService(SipService.class).create();
        SipService service = controller.get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), SipService.class), service.onBind(new Intent()));
        return controller;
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
