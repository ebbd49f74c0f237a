/*
 * Inserts four rows for two users and checks both queries for AppSession.userEmail. Later-inserted
 * rows, which also carry a larger fourth value, come first. findLatestCases keeps one row per
 * case, and findCaseByNumber returns every row of one case.
 */
package com.norvato.mycourt;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Reads column 1, which holds the first value passed to insertCase.
     */
    private static List<String> titles(Cursor cursor) {
        List<String> titles = new ArrayList<>();
        while (cursor.moveToNext()) titles.add(cursor.getString(1));
        return titles;
    }

    @Test
    public void latestCasesAndCaseHistoryAreTheUsersNewestFirst() {
        DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        database.insertCase("A1", "", "", "1", "Case A", "ann@example.com");
        database.insertCase("B1", "", "", "2", "Case B", "ann@example.com");
        database.insertCase("C1", "", "", "3", "Case C", "bob@example.com");
        database.insertCase("A2", "", "", "4", "Case A", "ann@example.com");
        AppSession.userEmail = "ann@example.com";

        // A2 stands in for "Case A" ahead of A1, and bob's C1 is left out.
        assertEquals(List.of("A2", "B1"), titles(database.findLatestCases()));
        assertEquals(List.of("A2", "A1"), titles(database.findCaseByNumber("Case A")));
        // Only bob has "Case C", so the query for ann finds nothing.
        assertEquals(List.of(), titles(database.findCaseByNumber("Case C")));
    }
}
