package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

import TigerWoodsPGATOUR07.EASports.Mobile;

/** Loads hole 1 of course bay through HoleScene and traces points on it. */
public class HoleSceneTest {

    @BeforeClass
    public static void device() throws Exception {
        ResourcesTest.device();
        final RecordStoreManager stores = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return stores; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return null; }
            public InputStream getResourceAsStream(String name) { return HoleSceneTest.class.getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext c) { }
            public void destroyMIDletContext(MIDletContext c) { }
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        });
    }

    @Test
    public void loadsHoleOneAndTracesSurfaces() {
        StringBuffer name = new StringBuffer();
        assertTrue(Mobile.buildCourseName(null, 1, 1, name));

        HoleScene scene = new HoleScene(0, 0, 240, 400);
        int state = scene.advance("", name.toString(), 0);
        for (int i = 0; i < 20 && state > 0 && state != 100; i++) {
            state = scene.advance("", name.toString(), 0);
        }
        assertEquals(100, state);

        GameContext ray = new GameContext();
        ray.config.set(scene.holePos);
        MeshObject pin = scene.findSurface(ray);
        assertNotNull(pin);
        assertEquals(3, ray.mode);
        assertEquals(0, ray.config.y);
        assertTrue(ray.stats.second > 200);

        ray.config.x = 1200;
        ray.config.z = 0;
        assertNotNull(scene.findSurface(ray));
        assertEquals(2, ray.mode);

        ray.config.set(scene.ballPos);
        assertNotNull(scene.findSurface(ray));
        assertEquals(1, ray.mode);
    }
}
