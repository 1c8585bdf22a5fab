package com.pridetia.espy;

import com.pridetia.espy.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The app's start: App, then MainActivity created and resumed. Also the README's start command,
 * which prints what the main screen shows.
 */
public class AppStartTest extends AppTest {

    @Test
    public void mainScreenListsTheAddRowThenEachDevice() {
        storeDevice("+393331112222", "Tracker 1");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        List<String> rows = rows(activity);
        System.out.println("== " + activity.getTitle() + " ==");
        for (String row : rows)
            System.out.println("  " + row);
        assertEquals("BomaSat", activity.getTitle().toString());
        assertEquals(Arrays.asList(activity.getString(R.string.add_new_device), "Tracker 1 +393331112222"), rows);
    }
}
