/*
 * Runs HoleScene's staged loading of real hole data inside a stub MicroEmulator, then queries its
 * surfaces. The first test loads hole 1 and traces three points, checking which surface mode each
 * one hits. The second copies the hole file with one extra mesh that has no triangles and checks
 * that loading still reaches 100.
 */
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
        // Serves resources from the test classpath and keeps record stores in memory, so loading
        // works without a device.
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
        // The loop stops at 100 or at a value of 0 or less, after at most 21 calls to advance.
        for (int i = 0; i < 20 && state > 0 && state != 100; i++) {
            state = scene.advance("", name.toString(), 0);
        }
        assertEquals(100, state);

        GameContext ray = new GameContext();
        ray.config.set(scene.holePos);
        // Traced from the hole position, the point must hit surface mode 3 at height 0, with
        // stats.second above 200.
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

    @Test
    public void loadsAHoleWithAnEmptySurface() {
        byte[] hole = ResourceLoader.loadBytes("bay01.hgo");
        // Walks the file: a little-endian vertex count at bytes 3-4, 6 bytes per vertex, then a
        // u16 texture count, with each texture stored as a length byte followed by that many
        // bytes.
        int vertices = (hole[3] & 0xff) | (hole[4] & 0xff) << 8;
        int at = 5 + 6 * vertices;
        int textures = (hole[at] & 0xff) | (hole[at + 1] & 0xff) << 8;
        for (at += 2; textures > 0; textures--) {
            at += 1 + hole[at];
        }
        int meshes = (hole[at] & 0xff) | (hole[at + 1] & 0xff) << 8;
        hole[at] = (byte) (meshes + 1);
        // Each mesh has 3 header bytes, the last two a count, then that count times 3 bytes, or
        // times 4 when there are more than 256 vertices. After the loop, at points just past the
        // last mesh.
        for (at += 2; meshes > 0; meshes--) {
            at += 3 + ((hole[at + 1] & 0xff) | (hole[at + 2] & 0xff) << 8) * (vertices <= 256 ? 3 : 4);
        }
        // one more surface of texture 0 with no triangles, after the others
        byte[] data = new byte[hole.length + 3];
        // Three zero bytes open a gap there, which reads as a mesh of texture 0 with a count of 0.
        System.arraycopy(hole, 0, data, 0, at);
        System.arraycopy(hole, at, data, at + 3, hole.length - at);
        ResourceLoader.writeFile("empty.hgo", data, data.length, false);

        HoleScene scene = new HoleScene(0, 0, 240, 400);
        int state = 0;
        for (int i = 0; i < 20 && state >= 0 && state != 100; i++) {
            state = scene.advance("", "empty.hgo", 0);
        }
        // The file is deleted before the assertion, so a failed load still leaves no file behind.
        ResourceLoader.deleteFile("empty.hgo");
        assertEquals(100, state);
    }
}
