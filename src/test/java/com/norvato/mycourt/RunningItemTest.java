package com.norvato.mycourt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunningItemTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    @After
    public void tearDown() throws Exception {
        TestBackend.start();
    }

    @Test
    public void boardRowsAlternateTheirBackground() throws Exception {
        RunningItem screen = Robolectric.buildActivity(RunningItem.class).setup().get();
        ListView list = screen.findViewById(R.id.listViewHome);
        TestBackend.waitFor(() -> list.getAdapter() != null);
        assertTrue(screen.findViewById(R.id.layHomeScroll).isShown());
        assertEquals(4, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Court No. 1", ((TextView) first.findViewById(R.id.tvCourtName)).getText().toString());
        assertEquals("12", ((TextView) first.findViewById(R.id.tvCurrentItem)).getText().toString());
        assertEquals(R.drawable.item_back2, shadowOf(first.findViewById(R.id.rLay).getBackground()).getCreatedFromResId());
        assertNull(list.getAdapter().getView(1, null, list).findViewById(R.id.rLay).getBackground());
        assertEquals(R.drawable.item_back2, shadowOf(list.getAdapter().getView(2, null, list).getBackground()).getCreatedFromResId());
    }

    @Test
    public void unreachableServerShowsTheErrorPaneAndRefreshLoadsAgain() throws Exception {
        TestBackend.stop();
        RunningItem screen = Robolectric.buildActivity(RunningItem.class).setup().get();
        TestBackend.waitFor(() -> screen.findViewById(R.id.layNoNet).isShown());
        assertEquals("Something Went Wrong!", ((TextView) screen.findViewById(R.id.tvTitleNoNet)).getText().toString());

        TestBackend.start();
        screen.findViewById(R.id.layRefreshNoNet).performClick();
        TestBackend.waitFor(() -> screen.findViewById(R.id.layHomeScroll).isShown());
        assertEquals(View.GONE, screen.findViewById(R.id.layNoNet).getVisibility());
    }
}
