/*
 * Checks least cost routing in LcrTable: loading lcr.dat from the app's files directory, choosing
 * a route for a number, and downloading the table from a stub operator. As with the feature tests,
 * the first setUp starts one operator that all tests share until after the class. Each test starts
 * a SipService, uses account 1001 and sets lcr_enabled. useTable replaces and reloads the table,
 * so each test controls the rows lookupRoute sees. tearDown clears the static roaming flag so that
 * roamingColumnSelectsRow does not affect later tests.
 */
package com.jalreto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stubs.operator.OperatorConfig;
import com.jalreto.stubs.operator.OperatorServer;
import com.jalreto.testsupport.AppHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Least cost routing: the table in lcr.dat, its rules, and its download from the operator. */
@RunWith(RobolectricTestRunner.class)
public class LcrTableTest {

    private static OperatorServer operator;
    /**
     * The download tests write the content the operator serves here.
     */
    private static Path servedTable;

    private ServiceController<SipService> service;

    @AfterClass
    public static void stopOperator() {
        if (operator != null) {
            operator.stop();
        }
    }

    @Before
    public void setUp() throws Exception {
        if (operator == null) {
            servedTable = Files.createTempDirectory("lcr").resolve("lcr.dat");
            operator = AppHost.startOperator(new OperatorConfig().user("1001", "secret1001").lcrTable(servedTable));
        }
        service = AppHost.startService();
        AppHost.useOperator(operator, "1001", "secret1001");
        AppHost.app().getSharedPreferences("LcrSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("lcr_enabled", true).commit();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.waitFor(() -> true, 0);
        service.destroy();
        LcrTable.setRoaming(false);
    }

    private static void useTable(String text) throws Exception {
        Files.write(new File(AppHost.app().getFilesDir(), "lcr.dat").toPath(),
                text.getBytes(StandardCharsets.UTF_8));
        // Reloading after the write makes lookupRoute use exactly these rows.
        LcrTable.loadTable();
    }

    @Test
    public void lookupPicksRouteFromLcrDat() throws Exception {
        // The tests show this row layout: prefix (or *), roaming column (0, 1 or *), then flags
        // for call through, GSM callback, direct cellular and HTTPS callback, plus an optional
        // country code. "004930123" matches 0049, whose direct cellular flag is set. "0815" falls
        // through to the * row, whose call-through flag is set.
        useTable("0049,0,0,0,1,0\n*,*,1,0,0,0\n");

        assertEquals(LcrTable.DIRECT_CELLULAR, LcrTable.lookupRoute("004930123"));
        assertEquals(LcrTable.CALL_THROUGH, LcrTable.lookupRoute("0815"));
    }

    @Test
    public void firstMatchAndFlagOrder() throws Exception {
        // the first matching row wins; with several flags set the last one (HTTPS callback) is the
        // route; a row without a flag gives no route.
        useTable("0049,*,1,0,0,1\n0049,*,1,0,0,0\n0033,*,0,0,0,0\n");

        // Both 0049 rows match, but only the first is used. It sets call through and HTTPS
        // callback, and the later flag, HTTPS callback, wins.
        assertEquals(LcrTable.HTTPS_CALLBACK, LcrTable.lookupRoute("004930123"));
        // 0033 matches a row with no flag set. No row starts with 0044, so that lookup also gives
        // null.
        assertNull(LcrTable.lookupRoute("0033123"));
        assertNull(LcrTable.lookupRoute("0044123"));
    }

    @Test
    public void roamingColumnSelectsRow() throws Exception {
        // Both rows match "0044123" by their 00 prefix. The roaming column picks the first row
        // (direct cellular) when not roaming and the second (GSM callback) when roaming.
        useTable("00,0,0,0,1,0\n00,1,0,1,0,0\n");

        assertEquals(LcrTable.DIRECT_CELLULAR, LcrTable.lookupRoute("0044123"));
        LcrTable.setRoaming(true);
        assertEquals(LcrTable.GSM_CALLBACK, LcrTable.lookupRoute("0044123"));
    }

    @Test
    public void commentsBlankLinesAndCountryCode() throws Exception {
        shadowOf((TelephonyManager) SipService.getInstance().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperator("26201");
        // The network operator 26201 begins with country code 262. So the first 00 row, tagged
        // 208, is skipped, and the row tagged 262 gives call through. The comment line and the
        // blank line produce no rows.
        useTable("// operator table\n\n00,*,0,0,0,1,208\n00,*,1,0,0,0,262\n");

        assertEquals(LcrTable.CALL_THROUGH, LcrTable.lookupRoute("0044123"));
    }

    @Test
    public void disabledLcrGivesNoRoute() throws Exception {
        useTable("*,*,1,0,0,0\n");
        AppHost.app().getSharedPreferences("LcrSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("lcr_enabled", false).commit();

        // Even the catch-all * row gives no route once lcr_enabled is false.
        assertNull(LcrTable.lookupRoute("0044123"));
    }

    @Test
    public void downloadWritesLcrDatAndLookupPicksRoute() throws Exception {
        // The served row differs from the local * row, so the route returned shows which table is
        // loaded.
        Files.write(servedTable, "0049,*,0,0,0,1\n".getBytes(StandardCharsets.UTF_8));
        useTable("*,*,1,0,0,0\n");

        LcrTable.downloadLcrTable(AppHost.app(), false);

        // The download is asynchronous; the test polls until the HTTPS-callback row from the
        // served table is active.
        assertTrue(AppHost.waitFor(() -> LcrTable.HTTPS_CALLBACK.equals(LcrTable.lookupRoute("004930123")), 10000));
        // lcr.dat must hold the served bytes exactly.
        assertEquals("0049,*,0,0,0,1\n", new String(Files.readAllBytes(
                new File(AppHost.app().getFilesDir(), "lcr.dat").toPath()), StandardCharsets.UTF_8));
        assertTrue(Settings2.isLcrDownloadSucceeded());
    }

    @Test
    public void failedDownloadKeepsTableAndIsRecorded() throws Exception {
        useTable("*,*,1,0,0,0\n");
        // The wrong password makes the operator refuse the download.
        AppHost.useOperator(operator, "1001", "wrong");

        LcrTable.fetchLcrTable(AppHost.app(), false, null);

        // The failure is recorded in Settings2, and the local * row still routes the number to
        // call through.
        assertFalse(Settings2.isLcrDownloadSucceeded());
        assertEquals(LcrTable.CALL_THROUGH, LcrTable.lookupRoute("004930123"));
    }
}
