/*
 * Checks the feature list that FeatureManager keeps in static state, filled from the shipped file,
 * from a customized feature_c.txt in the app's files directory, or from a file served by a stub
 * operator. The first setUp starts one operator and keeps it in static fields for every test until
 * after the class. Each test starts a SipService through AppHost as user 1001 and destroys it
 * afterwards. Tests call initFeatures or downloadFeatures, then read the result through ids(),
 * which lists the feature ids in iteration order.
 */
package com.jalreto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stubs.operator.OperatorConfig;
import com.jalreto.stubs.operator.OperatorServer;
import com.jalreto.testsupport.AppHost;
import com.ralvinix.amcplus.gui.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The PBX feature list: the feature file, its lines, and its download from the operator. */
@RunWith(RobolectricTestRunner.class)
public class FeatureManagerTest {

    /**
     * The first line carries the desk phone number. The assertions below show which rows are kept:
     * only rows between the two "# DTMFLIST" markers whose fourth field is 1. So 201 (before the
     * first marker), 122 (fourth field 0) and 123 (after the second marker) are all dropped,
     * leaving 120 and 121.
     */
    private static final String CUSTOM_FILE = "DeskPhone: 0891234\n"
            + "Call Park,0,201,1,0,0,-,0,*85#,0\n"
            + "# DTMFLIST\n"
            + "Forward,0,120,1,0,0,-,0,,0\n"
            + "Forward Busy,0,121,1,0,120,-,0,*67NUMBER#,0\n"
            + "Paging,0,122,0,0,0,-,0,*70#,0\n"
            + "# DTMFLIST\n"
            + "Late,0,123,1,0,0,-,0,*71#,0\n";

    /**
     * Static so that one operator serves all test instances; JUnit builds a new instance for each
     * test method.
     */
    private static OperatorServer operator;
    /**
     * Tests write the download content here, and the operator serves it as the feature file.
     */
    private static Path servedFile;

    private ServiceController<SipService> service;

    @AfterClass
    public static void stopOperator() {
        if (operator != null) {
            operator.stop();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Only the first test starts the operator, so later tests see whatever an earlier test
        // wrote to servedFile.
        if (operator == null) {
            servedFile = Files.createTempDirectory("features").resolve("features.txt");
            operator = AppHost.startOperator(new OperatorConfig().user("1001", "secret1001").featureFile(servedFile));
        }
        service = AppHost.startService();
        AppHost.useOperator(operator, "1001", "secret1001");
    }

    @After
    public void tearDown() throws Exception {
        AppHost.waitFor(() -> true, 0);
        service.destroy();
    }

    /**
     * The raw Iterator returns Object, hence the cast to Feature. Assertions compare only prefixes
     * of this list, because built-in entries such as 1 and 3 follow the file's entries.
     */
    private static List<Long> ids() {
        List<Long> ids = new ArrayList<Long>();
        for (Iterator it = FeatureManager.features.iterator(); it.hasNext();) {
            ids.add(((Feature) it.next()).getId());
        }
        return ids;
    }

    /**
     * commit() writes the preference synchronously, so the next initFeatures already sees
     * customized_feature_file set.
     */
    private static void useCustomizedFile(String text) throws Exception {
        Files.write(new File(AppHost.app().getFilesDir(), "feature_c.txt").toPath(),
                text.getBytes(StandardCharsets.UTF_8));
        AppHost.app().getSharedPreferences("MiscSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("customized_feature_file", true).commit();
    }

    @Test
    public void shippedFeatureFileFillsFeatureList() {
        FeatureManager.initFeatures(AppHost.app());

        assertTrue(FeatureManager.featuresLoaded);
        // These are the first five ids of the shipped file, in file order.
        assertEquals(List.of(103L, 106L, 116L, 117L, 118L), ids().subList(0, 5));
        assertEquals("*26#", FeatureManager.getFeatureValue(116));
        assertEquals("Call Voice Mail", FeatureManager.getFeatureName(FeatureManager.VOICEMAIL_FEATURE_ID));
        // built-in entries follow the file's
        assertTrue(ids().containsAll(List.of(1L, 3L)));
    }

    @Test
    public void customizedFileKeepsActiveLinesBetweenMarkers() throws Exception {
        useCustomizedFile(CUSTOM_FILE);

        FeatureManager.initFeatures(AppHost.app());

        assertTrue(FeatureManager.customizedFeatures);
        assertEquals(List.of(120L, 121L), ids().subList(0, 2));
        assertFalse(ids().contains(201L));
        assertFalse(ids().contains(122L));
        assertFalse(ids().contains(123L));
        // In Forward Busy's line, the sixth field is 120, which is Forward's id. So 121's parent
        // must be the very object returned for 120.
        assertSame(FeatureManager.getFeature(120), FeatureManager.getFeature(121).getParent());
    }

    @Test
    public void customizedFileKeepsItsLastLineWithoutALineBreak() throws Exception {
        // The inner indexOf starts at the Forward Busy line, so the cut falls just before that
        // line's own line break. The file then ends with that line, with no newline and no closing
        // marker, and 121 must still be kept.
        useCustomizedFile(CUSTOM_FILE.substring(0, CUSTOM_FILE.indexOf("\n", CUSTOM_FILE.indexOf("Forward Busy"))));

        FeatureManager.initFeatures(AppHost.app());

        assertEquals(List.of(120L, 121L), ids().subList(0, 2));
    }

    @Test
    public void emptyCustomizedFileFallsBackToShippedFile() throws Exception {
        // An empty customized file counts as none: customizedFeatures stays false, and the list
        // starts with the shipped id 103.
        useCustomizedFile("");

        FeatureManager.initFeatures(AppHost.app());

        assertFalse(FeatureManager.customizedFeatures);
        assertEquals(103L, (long) ids().get(0));
    }

    @Test
    public void inCallRangeCodes() {
        // "021E3C01": in call, call duration <= 0x1E, negotiated maximum == 0x3C
        assertTrue(FeatureManager.isInCall("021E3C01"));
        // 0x3C is 60 and 0x1E is 30. So (60, 30) passes, a duration of 31 exceeds 30, and a
        // maximum of 59 does not equal 60.
        assertTrue(FeatureManager.isInRange("021E3C01", 60, 30));
        assertFalse(FeatureManager.isInRange("021E3C01", 60, 31));
        assertFalse(FeatureManager.isInRange("021E3C01", 59, 30));
        // short codes are padded: "1E01" checks only negotiated <= 0x1E
        assertTrue(FeatureManager.isInRange("1E01", 30, 5000));
        // 0x1E is 30, so 31 fails whatever the second argument is.
        assertFalse(FeatureManager.isInRange("1E01", 31, 0));
        // out of call
        assertFalse(FeatureManager.isInCall("0"));
        // For an out-of-call code the range check fails even with both limits at zero.
        assertFalse(FeatureManager.isInRange("0", 0, 0));
    }

    @Test
    public void downloadedFeatureFileFillsFeatureList() throws Exception {
        // The served file is the customized text. The assertion at 251 shows that initFeatures
        // still loads the shipped list here, so any later change to the list comes from the
        // download.
        Files.write(servedFile, CUSTOM_FILE.getBytes(StandardCharsets.UTF_8));
        AppHost.app().getSharedPreferences("MiscSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("customized_feature_file", true).commit();
        FeatureManager.initFeatures(AppHost.app());
        assertEquals(103L, (long) ids().get(0));
        // the client shows its features tab
        MCClient client = Robolectric.buildActivity(MCClient.class, new Intent(AppHost.app(), MCClient.class)
                .putExtra(MCClient.extraTabNameKey, MCClient.tabFeatures)).setup().get();
        assertTrue(AppHost.waitFor(() -> MCClient.getSipService() != null, 5000));
        // The tag "android:switcher:<pager id>:3" is the one FragmentPagerAdapter gives its page
        // at position 3, the features tab.
        ListView tab = ((ListFragment) client.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":3")).getListView();

        FeatureManager.downloadFeatures(AppHost.app(), true);

        // The download completes asynchronously, so the test polls until 121 from the served file
        // appears.
        assertTrue(AppHost.waitFor(() -> ids().contains(121L), 10000));
        // the open tab shows the new list
        assertTrue(AppHost.waitFor(() -> client.getString(R.string.DTMF_ID_120).equals(tab.getAdapter().getItem(0)), 5000));
        // After the download, 120 leads the list and the header's desk phone number is stored in
        // Settings2. The file is also saved locally as feature_c.txt.
        assertEquals(120L, (long) ids().get(0));
        assertEquals("0891234", Settings2.getDeskPhoneNumber());
        assertTrue(new File(AppHost.app().getFilesDir(), "feature_c.txt").exists());
    }
}
