package com.jalreto.callsettings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The FMC numbers group across its binder: proxy -> transaction -> stub -> the group, and back. */
@RunWith(RobolectricTestRunner.class)
public class FmcNumbersTest {

    @Test
    public void binderGetAndSetReachTheGroup() throws Exception {
        FmcNumbers numbers = new FmcNumbers();
        IFMCNumbersOptions remote = new FMCNumbersOptionsProxy(numbers.asBinder());

        remote.setNumber1("1");
        remote.setNumber2("2");
        remote.setNumber3("3");
        remote.setNumber4("4");
        remote.setNumber5("5");
        remote.setNumber6("6");
        remote.setNumber7("7");
        remote.setNumber8("8");
        remote.setNumber9("9");
        remote.setNumber10("10");

        String[] local = { numbers.getNumber1(), numbers.getNumber2(), numbers.getNumber3(),
                numbers.getNumber4(), numbers.getNumber5(), numbers.getNumber6(), numbers.getNumber7(),
                numbers.getNumber8(), numbers.getNumber9(), numbers.getNumber10() };
        String[] viaBinder = { remote.getNumber1(), remote.getNumber2(), remote.getNumber3(),
                remote.getNumber4(), remote.getNumber5(), remote.getNumber6(), remote.getNumber7(),
                remote.getNumber8(), remote.getNumber9(), remote.getNumber10() };
        String[] expected = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
        for (int i = 0; i < expected.length; i++) {
            assertEquals("number " + (i + 1), expected[i], local[i]);
            assertEquals("number " + (i + 1) + " via binder", expected[i], viaBinder[i]);
        }
        // in the same process asInterface hands out the group's own binder
        assertEquals(numbers.asBinder(), FMCNumbersOptionsStub.asInterface(numbers.asBinder()).asBinder());
    }
}
