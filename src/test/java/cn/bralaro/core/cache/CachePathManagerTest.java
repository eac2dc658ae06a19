/*
 * Initialises the storage layout under external storage and checks category paths, name clashes,
 * truncating reopen and rejection of paths that leave the category folder.
 */
package cn.bralaro.core.cache;

import static org.junit.Assert.*;

import android.os.Environment;

import cn.bralaro.core.config.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CachePathManagerTest {
    @Test
    public void initPicksRootAndWritesUnderIt() throws Exception {
        CachePathManager manager = CachePathManager.getInstance();
        manager.init();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(root, manager.getRootDir());
        assertEquals(root + "/Bralaro", AppConfig.getPathList());
        // Category keys map to folder names exactly as written: doc to documemt, and any unknown
        // key such as xyz to other.
        assertEquals(root + "/Bralaro/documemt", manager.getCategoryPath("doc"));
        assertEquals("Bralaro/other", manager.getCategoryDir("xyz"));

        StreamHandle first = manager.openWriter("image", "a.jpg");
        first.getStream().write(1);
        first.getStream().close();
        // A second writer for a taken name gets a numbered name, so a.jpg becomes a(1).jpg and the
        // first file is kept.
        StreamHandle second = manager.openWriter("image", "a.jpg");
        second.getStream().close();
        assertEquals(root + "/Bralaro/image/a(1).jpg", second.getPath());

        StreamHandle again = manager.openRelative("image", "a.jpg");
        again.getStream().close();
        assertEquals(first.getPath(), again.getPath());
        // The one byte written earlier is gone, because reopening by relative name truncates the
        // file.
        assertEquals(0, new File(first.getPath()).length());

        String dir = manager.prepareDir("video", "sub/x.mp4");
        assertTrue(new File(dir).getParentFile().isDirectory());
        try {
            // A name containing .. is refused with FileNotFoundException instead of escaping the
            // image folder.
            manager.openWriter("image", "../x");
            fail();
        } catch (FileNotFoundException expected) { }
        assertTrue(Files.exists(new File(root, "Bralaro/image/a.jpg").toPath()));
    }
}
