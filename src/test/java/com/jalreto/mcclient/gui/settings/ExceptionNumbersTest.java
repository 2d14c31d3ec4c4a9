/*
 * Adds exception numbers through the ExceptionNumbers screen's text field and button, then reopens
 * the screen to confirm they were stored. A comma-separated entry adds several numbers at once,
 * and a number already listed is not added again. loadNumbers returns the numbers in the order
 * they were added. The service runs for the whole test and is destroyed in finally.
 */
package com.jalreto.mcclient.gui.settings;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.ralvinix.amcplus.gui.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Exception numbers typed on their screen are stored and listed again when it reopens. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionNumbersTest {

    /**
     * Types the text into the screen's input and presses its add button, all within the click.
     */
    private static void add(ExceptionNumbers screen, String numbers) {
        ((EditText) screen.findViewById(R.id.EditText01)).setText(numbers);
        screen.findViewById(R.id.Button01).performClick();
    }

    /**
     * Counts the adapter's items rather than the laid-out rows, so the result does not depend on
     * layout.
     */
    private static int listed(ExceptionNumbers screen) {
        return ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount();
    }

    @Test
    public void exceptionNumbersAddAndLoad() {
        ServiceController<SipService> service = AppHost.startService();
        try {
            ActivityController<ExceptionNumbers> first = Robolectric.buildActivity(ExceptionNumbers.class).setup();
            add(first.get(), "0891111,0892222");
            add(first.get(), "0893333");
            // a number already in the list is not added twice
            add(first.get(), "0891111");
            // Three numbers: 0891111 and 0892222 from the first entry and 0893333 from the second;
            // the repeated entry adds nothing.
            assertEquals(3, listed(first.get()));
            first.pause().stop().destroy();

            ActivityController<ExceptionNumbers> again = Robolectric.buildActivity(ExceptionNumbers.class).setup();
            // A fresh screen lists the same three numbers, so they were stored rather than held
            // only by the first screen.
            assertEquals(3, listed(again.get()));
            assertEquals(Arrays.asList("0891111", "0892222", "0893333"), ExceptionNumbers.loadNumbers());
            again.pause().stop().destroy();
        } finally {
            service.destroy();
        }
    }
}
