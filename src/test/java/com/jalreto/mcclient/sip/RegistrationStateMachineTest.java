/*
 * Drives the RegistrationStateMachine owned by a started SipService. Each test forces a state with
 * setState and feeds in the events RegisterResponseListener raises. It then checks the state name,
 * the retry count, and the static delay read through getNetMode. No SIP traffic is involved, and
 * each test starts and destroys its own service. Because getNetMode is static, its value outlives
 * a single event, so a test clears it with setNetMode(0) before asserting a second value.
 */
package com.jalreto.mcclient.sip;

import static org.junit.Assert.assertEquals;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The registration rules: how the states take the answers the REGISTER listener turns into
 * events (as RegisterResponseListener raises them), on the machine SipService makes.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationStateMachineTest {

    private ServiceController<SipService> controller;
    private RegistrationStateMachine rsm;

    @Before
    public void create() {
        controller = AppHost.startService();
        rsm = controller.get().registrationStateMachine;
    }

    @After
    public void destroy() {
        controller.destroy();
    }

    @Test
    public void theChallengeIsTakenAndASecondUnauthorizedFails() {
        rsm.setState(rsm.registeringState);
        rsm.onRegUnauthorized();
        // The first 401 is taken as the challenge and keeps the attempt going; the second one ends
        // it.
        assertEquals(RegistrationStateMachine.registering, rsm.getStateName());
        rsm.onRegUnauthorized();
        assertEquals(RegistrationStateMachine.registrationFailed, rsm.getStateName());
        // The retry count is 2 after the two 401 answers.
        assertEquals(2, rsm.getRetryCount());
    }

    @Test
    public void reRegistersAtHalfTheGrantedTimeButNotBeforeAMinute() {
        rsm.setState(rsm.registeringState);
        rsm.onRegOK(3600, "tag", "<sip:1001@127.0.0.1:5100>;expires=3600");
        assertEquals(RegistrationStateMachine.registered, rsm.getStateName());
        // Worked example: half of 3600 is 1800.
        assertEquals(1800, RegistrationStateMachine.getNetMode());

        rsm.setState(rsm.registeringState);
        rsm.onRegOK(100, "tag", null);
        // Half of 100 is 50, which is below the one-minute floor, so the delay is 60.
        assertEquals(60, RegistrationStateMachine.getNetMode());
    }

    @Test
    public void anErrorOrTimeoutFailsAndRetriesAfterTheRetryInterval() {
        rsm.setState(rsm.registeringState);
        rsm.onRegError(503);
        assertEquals(RegistrationStateMachine.registrationFailed, rsm.getStateName());
        // After error 503 the retry interval of 300 is set.
        assertEquals(300, RegistrationStateMachine.getNetMode());

        // Cleared so that the 300 checked next comes from the timeout, not from the error before
        // it.
        RegistrationStateMachine.setNetMode(0);
        rsm.setState(rsm.registeringState);
        rsm.onRegTimeout();
        assertEquals(RegistrationStateMachine.registrationFailed, rsm.getStateName());
        assertEquals(300, RegistrationStateMachine.getNetMode());
    }

    @Test
    public void deRegistrationEndsNotRegisteredOrKeepsTheBindingOnError() {
        rsm.setState(rsm.deregisteringState);
        rsm.onRegOK(0, "tag", null);
        assertEquals(RegistrationStateMachine.notRegistered, rsm.getStateName());

        rsm.setState(rsm.deregisteringState);
        rsm.onRegError(500);
        // A failed deregistration keeps the binding, so the state returns to registered.
        assertEquals(RegistrationStateMachine.registered, rsm.getStateName());
    }

    @Test
    public void answersOutsideAnAttemptAreIgnored() {
        rsm.setState(rsm.connectingState);
        rsm.onRegOK(600, "tag", null);
        // An OK that arrives while connecting changes nothing.
        assertEquals(RegistrationStateMachine.connecting, rsm.getStateName());
        rsm.setState(rsm.registeredState);
        rsm.onRegUnauthorized();
        rsm.onRegTimeout();
        assertEquals(RegistrationStateMachine.registered, rsm.getStateName());
    }
}
