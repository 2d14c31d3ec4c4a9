/*
 * Searches the corporate directory on a stub operator server through ContactSearcher, with the
 * service running and signed in to the operator as 1001. The operator serves a three-entry
 * directory file. It is started on the first setUp and reused until the class ends, while each
 * test gets a new service. Results come back as SettingsBundle objects whose text and list fields
 * the tests check.
 */
package com.jalreto.mcclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalreto.stubs.operator.OperatorConfig;
import com.jalreto.stubs.operator.OperatorServer;
import com.jalreto.testsupport.AppHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Corporate directory search on the operator's settings server. */
@RunWith(RobolectricTestRunner.class)
public class ContactSearcherTest {

    private static OperatorServer operator;

    private ServiceController<SipService> service;

    @AfterClass
    public static void stopOperator() {
        if (operator != null) {
            operator.stop();
        }
    }

    @Before
    public void setUp() throws Exception {
        // setUp runs before every test, so this null check makes the operator start only once;
        // @AfterClass stops it.
        if (operator == null) {
            Path directory = Files.createTempDirectory("directory").resolve("directory.txt");
            // Entries are separated by semicolons; carol's fourth field holds two numbers
            // separated by a comma, which come back as one list of two.
            Files.write(directory, ("bob;Bob Builder;bob@example.org;;+491701234567;+4930123456;;\n"
                    + "carol;Carol Jones;carol@example.org;+4930987654,+4930987655;;+4930123457;;\n"
                    + "dave;Dave Smith;;;;+4940111;;\n").getBytes(StandardCharsets.UTF_8));
            operator = AppHost.startOperator(new OperatorConfig().user("1001", "secret1001").directory(directory));
        }
        service = AppHost.startService();
        // Credentials are applied after the service starts; refusedSearchGivesNoResults calls this
        // again with a wrong password.
        AppHost.useOperator(operator, "1001", "secret1001");
    }

    @After
    public void tearDown() throws Exception {
        AppHost.waitFor(() -> true, 0);
        service.destroy();
    }

    @Test
    public void directorySearchReturnsMatchingEntries() {
        ContactSearcher searcher = new ContactSearcher("Jones").search();

        assertTrue(searcher.isSuccessful());
        assertEquals(1, searcher.getResults().size());
        SettingsBundle carol = searcher.getResults().get(0);
        assertEquals("carol", carol.firstText);
        assertEquals("Carol Jones", carol.secondText);
        assertEquals("carol@example.org", carol.fourthText);
        assertEquals(Arrays.asList("+4930987654", "+4930987655"), carol.firstList);
        assertTrue(carol.secondList.isEmpty());
        assertEquals(List.of("+4930123457"), carol.thirdList);
    }

    @Test
    public void numberQueryAndNextPage() {
        // The prefix +4930123 matches bob's +4930123456 and carol's +4930123457 but not dave's
        // +4940111. searchFrom(1) then skips the first hit, leaving carol.
        ContactSearcher searcher = new ContactSearcher("+4930123").search();
        assertEquals(2, searcher.getResults().size());

        searcher.searchFrom(1);

        assertTrue(searcher.isSuccessful());
        assertEquals(1, searcher.getResults().size());
        assertEquals("carol", searcher.getResults().get(0).firstText);
    }

    @Test
    public void refusedSearchGivesNoResults() {
        AppHost.useOperator(operator, "1001", "wrong");

        ContactSearcher searcher = new ContactSearcher("Jones").search();

        assertFalse(searcher.isSuccessful());
        assertTrue(searcher.getResults().isEmpty());
    }
}
