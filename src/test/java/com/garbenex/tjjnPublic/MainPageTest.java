package com.garbenex.tjjnPublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbenex.tjjnPublic.activity.Activity_MainPage;
import com.garbenex.tjjnPublic.config.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The splash and the main page's own jobs (J01–J05). */
public class MainPageTest extends AppScreens {

    @Test
    public void splashMakesStoragePathsOpensDatabaseAndShowsMainPage() {
        Activity_MainPage main = startApp();
        assertTrue(new File(Config.SDCardPath).isDirectory());
        assertEquals(Config.SDCardPath + "/update.apk", Config.file_update_apk);
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(Config.SQLiteDatabaseName).exists());
        assertEquals("首页", text(main, R.id.tv_main));
    }
}
