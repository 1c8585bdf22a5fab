/*
 * Groups static helpers into nested classes: building titles from a device record, checking for
 * running services and tasks, validating EditText fields with inline errors, dumping Intent extras
 * as text, reading raw resources into a string, and handling timestamps. The DateTime helpers
 * parse and format with the yyyy-MM-dd HH:mm:ss.SSS pattern, split such text into date and time
 * with a regex, and turn the difference between two timestamps into a short running-time text.
 * Parse and format failures are printed and yield null rather than being thrown.
 */
package com.pridetia.espy.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.widget.EditText;

import com.pridetia.espy.R;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>A class to provide common functions used in the application</p>
 */

public class Utils {

    public Utils() {}

    /**
     * Prints the date part and then the time part of a sample timestamp to standard output.
     */
    public static void main(String[] args) {
        String inputString = "2017-05-09 10:24:57.260";

        // Extract date
        System.out.println(DateTime.extractDate(inputString));

        // Extract time
        System.out.println(DateTime.extractTime(inputString));
    }

    public static class Format
    {

        /**
         * Uses the device name when it is non-null and non-empty, otherwise the number, then
         * appends " > " and the action if the action is non-empty. For example, name Car with
         * action Test gives Car > Test, a null record gives " > Test", and a null action leaves
         * only the name.
         */
        public static String getTitle(DeviceRecord dRecord, String action) {

            StringBuilder sbTitle = new StringBuilder();

            if (dRecord != null) {
                if (dRecord.getDeviceName() != null && !dRecord.getDeviceName().equals("")){
                    sbTitle.append(dRecord.getDeviceName());
                } else {
                    sbTitle.append(dRecord.getDeviceCnumber());
                }
            }

            if (action != null && !action.equals("")) {
                sbTitle.append(" > ");
                sbTitle.append(action);
            }

            return sbTitle.toString();
        }
    }

    public static class Service
    {
        /**
         * Compares the fully qualified class name with every running service the ActivityManager
         * reports and returns true on the first match.
         */
        public static boolean isRunning(Class<?> serviceClass, Context ctx) {
            ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class Activity
    {
        /**
         * True when any task the ActivityManager reports has an activity from this app's package
         * on top.
         */
        public static boolean isRunning(Context ctx) {
            ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningTaskInfo service : manager.getRunningTasks(Integer.MAX_VALUE)){
                if(service.topActivity.getPackageName().equals(ctx.getPackageName())){
                    return true;
                }
            }
            return false;
        }
    }

    public static class Validation
    {
        /**
         * Shown as the field's error text to hint at the expected number layout.
         */
        final private static String PHONE_MSG = "###-#######";

        /**
         * Clears any old error first. When required is false, the method returns true whatever the
         * field holds. When required, an empty field fails through hasText with the
         * mandatory-field message, and a non-empty one must pass
         * PhoneNumberUtils.isGlobalPhoneNumber.
         */
        public static boolean isPhoneNumber(EditText phone, boolean required, Context ctx) {
            String value = phone.getText().toString().trim();

            phone.setError(null);
            if (required && !hasText(phone, ctx)) return false;
            if (required && !PhoneNumberUtils.isGlobalPhoneNumber(value)) {
                phone.requestFocus();
                phone.setError(PHONE_MSG);
                return false;
            }
            return true;
        }

        /**
         * Validates that an EditText is not empty and shows an error message otherwise.
         */
        public static boolean hasText(EditText codeField, Context ctx) {
            // Whitespace-only text counts as empty because the value is trimmed.
            String value = codeField.getText().toString().trim();

            codeField.setError(null);
            if (value.length() == 0) {
                codeField.requestFocus();
                codeField.setError(ctx.getString(R.string.mandatory_field));
                return false;
            }
            return true;
        }

    }

    public static class Bundle {
        /**
         * <p>Returns a human-readable String of the contents of the intent argument.</p>
         *
         * @param intent a Context Intent
         */
        public static String toString(Intent intent) {
            // Null extras go through the bundle overload, which then returns Bundle={}.
            return toString(intent.getExtras());
        }

        /**
         * <p>Returns a human-readable String of the contents of the bundle argument.</p>
         *
         * @param bundle a bundle Object
         */
        public static String toString(android.os.Bundle bundle) {

            StringBuilder sb = new StringBuilder("Bundle={");

            if(bundle != null){
                // Each non-null value adds key=value (SimpleClassName) followed by a CRLF, so key
                // count holding Integer 3 gives count=3 (Integer); null values are skipped.
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    if(value != null){
                        sb.append(String.format("%s=%s (%s)", key, value.toString(),value.getClass().getSimpleName())).append("\r\n");
                    }
                }
            }

            sb.append("}");

            return sb.toString();
        }
    }

    public static class Raw {

        /*
        * @param resId - Resource ID
        *
        * */
        public static String getStringFromRaw(int resId, Context ctx) throws IOException {
            // The stream is closed after its content has been read.
            InputStream is = ctx.getResources().openRawResource(resId);
            String retString = convertStreamToString(is);
            is.close();
            return retString;
        }

        public static String convertStreamToString(InputStream is) throws IOException{
            //Converting an InputStream to a string
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Reads one byte at a time until read returns -1 at end of stream.
            int i = is.read();
            while (i != -1)
            {
                baos.write(i);
                i = is.read();
            }

            // Decodes the bytes with the platform default charset.
            return baos.toString();
        }
    }

    public static class DateTime {

        public static Date convert(String strDate) {
            Date now = null;
            // Input must follow this pattern from its start; a value without the .SSS milliseconds
            // fails to parse, and null is returned.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            try
            {
                now = sdf.parse(strDate);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            return now;
        }

        public static String getSQLiteDateFromNow() {

            long millis = System.currentTimeMillis();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);

            // Uses the default time zone and the same pattern as convert, so the result can be
            // parsed back.
            return getSQLiteDate(cal.getTime(), "yyyy-MM-dd HH:mm:ss.SSS");
        }

        public static String getSQLiteDateFromMillis (long millis) {

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);

            return getSQLiteDate(cal.getTime(), "yyyy-MM-dd HH:mm:ss.SSS");
        }

        /**
         * Any exception while building the formatter or formatting, such as a bad pattern, is
         * printed and yields null.
         */
        public static String getSQLiteDate(Date d, String patten){
            String retString = null;
            try {
                // Create a DateFormatter object for displaying date in specified format.
                SimpleDateFormat formatter = new SimpleDateFormat(patten);
                retString = formatter.format(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return retString;
        }

        public static String extractDate (String inputString) {
            // Group 1 captures yyyy-MM-dd and group 2 captures HH:mm:ss, and the milliseconds must
            // be present for a match. Null or empty input gives "-", and input with no match gives
            // null.
            String datePattern = "(\\d{4}-\\d{2}-\\d{2})\\s(\\d{2}:\\d{2}:\\d{2})\\.\\d{3}";
            String result = null;
            if (inputString != null && !inputString.equals("")) {
                Pattern p = Pattern.compile(datePattern);
                Matcher m = p.matcher(inputString);
                if(m.find()) {
                    result = m.group(1);
                }
            } else {
                result = "-";
            }

            return result;
        }

        public static String extractTime (String inputString) {
            // Uses the same pattern as extractDate but returns group 2, the HH:mm:ss part.
            String datePattern = "(\\d{4}-\\d{2}-\\d{2})\\s(\\d{2}:\\d{2}:\\d{2})\\.\\d{3}";
            String result = null;
            if (inputString != null && !inputString.equals("")) {
                Pattern p = Pattern.compile(datePattern);
                Matcher m = p.matcher(inputString);
                if(m.find()) {
                    result = m.group(2);
                }
            } else {
                result = "-";
            }

            return result;
        }

        public static String getSQLiteDateShort(String inputString){
            // Drops a trailing dot and its digits, so 10:24:57.260 becomes 10:24:57; text without
            // such a tail is returned unchanged.
            String datePattern = "(\\.\\d+)$";
            return inputString.replaceAll(datePattern, "");
        }

        public static String getFormattedRunningTime (String startDatetime, String stopDatetime) {

            // Both strings must parse with the pattern convert uses. The stop time minus the start
            // time gives the running time in milliseconds.
            Date sDt = DateTime.convert(startDatetime);
            Date eDt = DateTime.convert(stopDatetime);

            // Get msec from each, and subtract.
            Long diff = eDt.getTime() - sDt.getTime();  // diff in ms

            // The formatted text carries no fractional seconds, so this trimming leaves it
            // unchanged.
            return getSQLiteDateShort(getFormattedRunningTime(diff));

        }

        /**
         * Splits the span into fixed units, where a month is 30 days and a year is 12 such months
         * (360 days); each step takes whole units by long division and subtracts them. For
         * example, 90,061,000 ms gives no years, months or weeks, then 1 day, 1 hour, 1 minute and
         * 1 second, printed as 1dd 01:01:01.
         */
        public static String getFormattedRunningTime(long millis) {
            //-----------------------------------------------------------------------------------------------
            // Calculating the items
            long ms = millis;
            // whole years
            double years = Math.floor(ms / (1000L * 60 * 60 * 24 * 30 * 12)); // years
            ms = ms - (1000L * 60 * 60 * 24 * 30 * 12 * (long) years);

            // whole months
            double months = Math.floor(ms / (1000L * 60 * 60 * 24 * 30)); // months
            ms = ms - (1000L * 60 * 60 * 24 * 30 * (long) months);

            // whole weeks
            double weeks = Math.floor(ms / (1000 * 60 * 60 * 24 * 7)); // weeks
            // Divisors of a week and smaller fit in an int (a week is 604,800,000 ms), while the
            // month and year divisors need the L suffix to avoid int overflow.
            ms = ms - (1000 * 60 * 60 * 24 * 7 * (long) weeks);

            // whole days
            double diffDays = Math.floor(ms / (1000 * 60 * 60 * 24)); // days
            ms = ms - (1000 * 60 * 60 * 24 * (long) diffDays);

            // whole hours
            double diffHours = Math.floor(ms / (1000 * 60 * 60)); // hours
            ms = ms - (1000 * 60 * 60 * (long) diffHours);

            // whole minutes
            double diffinutes = Math.floor(ms / (1000 * 60)); // minutes
            ms = ms - (1000 * 60 * (long) diffinutes);

            // whole seconds
            double diffseconds = Math.floor(ms / (1000)); // seconds
            ms = ms - (1000 * (long) diffseconds);

            // remaining milliseconds
            double mils = Math.floor(ms / (1)); // milliseconds

            StringBuilder sbFR = new StringBuilder();

            // Years, months, weeks and days appear only when above zero. Hours, minutes and
            // seconds are always shown, padded to two digits, and leftover milliseconds are
            // dropped. Hours stay below 24 because whole days were removed earlier.
            sbFR.append(((long) years > 0) ? String.valueOf((long) years) + "y " : "")
                    .append(((long) months > 0) ? String.valueOf((long) months) + "m " : "")
                    .append(((long) weeks > 0) ? String.valueOf((long) weeks) + "w " : "")
                    .append(((long) diffDays > 0) ? String.valueOf((long) diffDays) + "dd " : "")
                    .append(((long) diffHours < 10) ? "0" + String.valueOf((long) diffHours) : String.valueOf((long) diffHours)).append(":")
                    .append(((long) diffinutes < 10) ? "0" + String.valueOf((long) diffinutes) : String.valueOf((long) diffinutes)).append(":")
                    .append(((long) diffseconds < 10) ? "0" + String.valueOf((long) diffseconds) : String.valueOf((long) diffseconds));

            return sbFR.toString();
        }
    }





}
