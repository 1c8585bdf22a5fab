/*
 * Runs the SMS parser classes on a plain JVM. Each example main is executed with standard output
 * captured, SystemSms.parse is given one text per message type, and the single-field readers and
 * the toRecord conversions are checked against known messages. The expected strings are the exact
 * output of those mains, so changing their sample texts or toString formats breaks the first test.
 */
package com.pridetia.espy.sms.parser;

import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsStatusRecord;
import com.pridetia.espy.utils.Utils;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The SMS parser on a plain JVM: its example mains and the rules the incoming-SMS jobs rest on. */
public class SystemSmsTest {

    @Test
    public void exampleMainsPrintTheirParseResults() throws Exception {
        assertEquals("Keyword=[BomaSat - sdfsdfsdfsdfsdf pippo], Ver=[3], CaseSensitive=[true]", runMain(Keyword.class));
        assertEquals("getMatchVersion=3", runMain(KeywordList.class));
        // Utils.main prints a date and a time on two lines; runMain turns Windows line endings
        // into \n so the comparison holds on every platform.
        assertEquals("2017-05-09\n10:24:57", runMain(Utils.class));
        assertTrue(runMain(SystemSms.class).endsWith("SystemSmsAlarmPosition={ver=[3], lat=[45.658016], lon=[13.82759], batt_1=[-1%], stop_n=[2], position_min=[21]}"));
        assertTrue(runMain(SystemSmsAlarm.class).endsWith("SystemSmsAlarm={ver=[2], batt_1=[12%], stop_n=[9], }"));
        assertTrue(runMain(SystemSmsAlarmGPSLowSignal.class).endsWith("={ver=[2], batt_1=[33%], stop_n=[6], position_min=[66]}"));
        assertTrue(runMain(SystemSmsAlarmPosition.class).endsWith("lat=[45.123455], lon=[12.123456], batt_1=[66%], stop_n=[9], position_min=[66]}"));
        assertTrue(runMain(SystemSmsAutomatic.class).startsWith("SystemSmsAutomatic={ver=[2], n_1=[123], n_1_call=[false], n_2=[233], n_2_call=[true]"));
        assertTrue(runMain(SystemSmsStatus.class).startsWith("SystemSmsStatus={ver=[3], n_1=[123]"));
        assertTrue(runMain(SystemSmsTestNegative.class).endsWith("SystemSmsTestNegative={ver=[2], tag=[NOT PRESENT!]}"));
        assertTrue(runMain(SystemSmsTestPositive.class).endsWith("SystemSmsTestPositive={ver=[2], tag=[OK], batt_1=[100%], stop_n=[2], }"));
    }

    @Test
    public void parseChoosesTheTypeAndRejectsOtherVersions() {
        // Each text, read as version 3, yields the subclass for its message type.
        assertTrue(SystemSms.parse("BomaSat - messaggio automatico di stato/automatic status message BATT: 40%", 3) instanceof SystemSmsAutomatic);
        assertTrue(SystemSms.parse("BomaSat -stato/status BATT: 40%", 3) instanceof SystemSmsStatus);
        assertTrue(SystemSms.parse("BomaSat - test, tag ok BATT ok", 3) instanceof SystemSmsTestPositive);
        assertTrue(SystemSms.parse("BomaSat - test, segnale tag assente", 3) instanceof SystemSmsTestNegative);
        assertTrue(SystemSms.parse("BomaSat - ALARM, ricerca posizione/search position Stop1", 3) instanceof SystemSmsAlarm);
        assertTrue(SystemSms.parse("BomaSat - ALARM, segnale GPS basso", 3) instanceof SystemSmsAlarmGPSLowSignal);
        // An unknown phrase gives null, and so do the eSpy and Laserspy texts when read as version
        // 3.
        assertNull(SystemSms.parse("BomaSat - hello", 3));
        assertNull(SystemSms.parse("eSpy - stato, numeri BATT: 40%", 3));
        assertNull(SystemSms.parse("Laserspy - stato/status BATT: 40%", 3));
        // With 0 as the version, the same Laserspy status text is accepted.
        assertTrue(SystemSms.parse("Laserspy - stato/status BATT: 40%", 0) instanceof SystemSmsStatus);
        // getSystemSmsVersion gives -1 when the text carries no known keyword.
        assertEquals(-1, SystemSms.getSystemSmsVersion("Hello - stato/status"));
        // A segment without a version part is no keyword.
        assertEquals(1, KeywordList.parse("[no version],[espy -|1]").compareVersion("eSpy - stato"));
    }

    @Test
    public void fieldsAreReadWithTheirCodes() {
        // parseBatt codes: -1 when no percentage is given, including "BATT 66" without colon and
        // percent sign; -2 for LOW in any letter case; otherwise the number itself.
        assertEquals(-1, SystemSms.parseBatt("BATT ok"));
        assertEquals(-2, SystemSms.parseBatt("batt: LOW"));
        assertEquals(66, SystemSms.parseBatt("BATT: 66%"));
        assertEquals(-1, SystemSms.parseBatt("BATT 66"));
        assertTrue(SystemSms.parseBattTagLow("BATT TAG LOW"));
        // The stop number is read even with a trailing period, and Stop0 gives 0.
        assertEquals(2, SystemSms.parseStopN("Stop alarm: Stop2."));
        assertEquals(0, SystemSms.parseStopN("Stop alarm: Stop0"));
        // Coordinates come from the q=lat,lon pair and must match exactly (delta 0); without the
        // pair, latitude is -1.
        assertEquals(45.658016f, SystemSms.parseLatitude("q=45.658016,13.827590"), 0f);
        assertEquals(13.82759f, SystemSms.parseLongitude("q=45.658016,13.827590"), 0f);
        assertEquals(-1f, SystemSms.parseLatitude("no position"), 0f);
        assertEquals(21, SystemSms.parsePositionMin("New position: 21 min"));
        assertEquals("123456789012345", SystemSms.parseIMEI("IMEI: 123456789012345"));
        // This text lacks both the colon and a fifteenth digit, and yields null.
        assertNull(SystemSms.parseIMEI("IMEI 12345678901234"));
        assertEquals(3, SystemSms.parseNTag("nTag=3"));
        // parseN returns the number after the given N label, or an empty string when the next
        // token is another label, as for N2 here.
        assertEquals("+393331234567", SystemSms.parseN("N1 +393331234567 C N2 N3 333", 1));
        assertEquals("", SystemSms.parseN("N1 +393331234567 C N2 N3 333", 2));
        // A C after a number sets its call flag; the lowercase c in "555c" counts for N2 but not
        // for N1, which has none.
        assertTrue(SystemSms.parseCallN("N1 +393331234567 C N2", 1));
        assertFalse(SystemSms.parseCallN("N1 +393331234567 N2 555c", 1));
        assertTrue(SystemSms.parseCallN("N1 +393331234567 N2 555c", 2));
    }

    @Test
    public void recordsCarryTheTypeFlags() {
        // A status text maps to Periodic 0 and an automatic one to Periodic 1; a call flag becomes
        // 1 and an absent number stays an empty string.
        SystemSmsStatusRecord status = SystemSmsStatus.parse("BomaSat -stato/status BATT: 66% N1 +393331234567 C N2 N3 nTag 2 IMEI 123456789012345").toRecord();
        assertEquals(Integer.valueOf(0), status.getPeriodic());
        assertEquals(Integer.valueOf(1), status.getN_1Call());
        assertEquals("", status.getN_2());
        assertEquals(Integer.valueOf(1), SystemSmsAutomatic.parse("BomaSat - messaggio automatico di stato/automatic status message").toRecord().getPeriodic());
        // Test messages fill an alarm record: positive sets AlarmTest and TagSignal to 1 and keeps
        // the stop number, negative sets TagSignal to 0.
        SystemSmsAlarmRecord test = SystemSmsTestPositive.parse("BomaSat - test, tag ok BATT 50% Stop4").toRecord();
        assertEquals(Integer.valueOf(1), test.getAlarmTest());
        assertEquals(Integer.valueOf(1), test.getTagSignal());
        assertEquals(Integer.valueOf(4), test.getStopN());
        assertEquals(Integer.valueOf(0), SystemSmsTestNegative.parse("BomaSat - test, segnale tag assente").toRecord().getTagSignal());
        assertEquals(Integer.valueOf(1), SystemSmsAlarmGPSLowSignal.parse("BomaSat - ALARM, segnale GPS basso").toRecord().getGpsLowSignal());
    }

    /**
     * Swaps System.out for a UTF-8 buffer, calls the class's static main(String[]) by reflection
     * and restores the real stream in finally, so a throwing main still leaves output as it was.
     * The result is trimmed and its line endings unified.
     */
    private static String runMain(Class<?> type) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            Method main = type.getMethod("main", String[].class);
            // The cast makes the empty array the single argument instead of spreading it as the
            // varargs list.
            main.invoke(null, (Object) new String[0]);
        } finally {
            System.setOut(out);
        }
        return buffer.toString("UTF-8").trim().replace("\r\n", "\n");
    }
}
