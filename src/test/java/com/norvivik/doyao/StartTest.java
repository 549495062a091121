package com.norvivik.doyao;

import com.norvivik.doyao.body.app.ui.GuideActivity;
import com.norvivik.doyao.body.app.ui.MainActivity;
import com.norvivik.doyao.body.i.util.AccountCache;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void firstRunOpensTheGuideThenTheSavedLoginLogsIn() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(first.isFinishing());
        assertEquals(GuideActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        System.out.println("now=" + System.currentTimeMillis());

        loginAtStart();
        assertEquals(DY_ID, AccountCache.getInstance().getAccount().getUser().getDyId());
    }
}
