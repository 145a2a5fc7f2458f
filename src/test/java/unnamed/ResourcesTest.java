/*
 * Sets up a headless J2SE emulator device once, then loads the game's menu font, two sprite
 * animations and a palette-swapped PNG through the classes the screens use. It checks text widths,
 * wrapping and drawn pixels, the values an animation sends to its listener, and the colour a
 * swapped palette gives a drawn pixel. Every test needs the device set in the class setup, because
 * Image.createImage and its Graphics come from it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.imageio.ImageIO;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Loads the shipped font and sprites the way the screens do. */
public class ResourcesTest {

    /**
     * The glyph list handed to TextFont with menu_font; the sample texts below use only characters
     * from it.
     */
    static final String MENU_GLYPHS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        + "\u00c0\u00c1\u00c4\u00c7\u00c8\u00d1\u00d3\u00da\u00dc\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9"
        + "\u00ea\u00ec\u00ed\u00ee\u00f1\u00f2\u00f3\u00f4\u00f6\u00f9\u00fa\u00fb\u00fc'";

    /** Records what an animation sends. */
    static class Listener implements ValueSink {
        /**
         * Each short the animation sends, boxed as an Integer so that contains() can find a frame
         * by value.
         */
        Vector frames = new Vector();
        String ended;

        public void putShort(short value) {
            frames.addElement(new Integer(value));
        }

        /**
         * Only the last text is kept; the tests expect the animation's own name here once it has
         * ended.
         */
        public void putText(String text) {
            ended = text;
        }
    }

    @BeforeClass
    public static void device() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // Resources come from the test class path; there is no display component, and platform
        // requests are refused.
        EmulatorContext context = new EmulatorContext() {
            InputMethod input = new J2SEInputMethod();
            DeviceDisplay display = new J2SEDeviceDisplay(this);
            FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return null; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return ResourcesTest.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        // The device becomes the current one, which the Image and Graphics calls below depend on.
        DeviceFactory.setDevice(DeviceImpl.create(context, ResourcesTest.class.getClassLoader(),
            DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }

    @Test
    public void fontMeasuresWrapsAndDraws() {
        TextFont font = new TextFont("menu_font", MENU_GLYPHS, 1);
        assertTrue(font.height > 0 && font.lineHeight > 0);
        StringBuffer s = new StringBuffer("Ab");
        // The width of "Ab" is the two glyph widths minus one, so a neighbouring glyph pair
        // overlaps by one pixel.
        assertEquals(font.getCharWidth('A') + font.getCharWidth('b') - 1, font.textWidth(s));
        assertEquals(font.height, font.getHeight(s));

        // At a width of 60 the five-word text must wrap, so its measured height exceeds a single
        // line.
        font.setBounds(60, 400);
        assertTrue(font.measure(new StringBuffer("Abc def ghi jkl mno")) > font.height);

        Image image = Image.createImage(100, 40);
        Graphics g = image.getGraphics();
        g.setColor(0x808080);
        // The uniform 0x808080 background makes any pixel of another colour count as ink from the
        // text.
        g.fillRect(0, 0, 100, 40);
        font.drawText(g, s, 50, 5, 0x1000);
        int[] rgb = new int[100 * 40];
        image.getRGB(rgb, 0, 100, 0, 0, 100, 40);
        int inked = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) != 0x808080) {
                inked++;
            }
        }
        assertTrue(inked > 0);
    }

    @Test
    public void spriteSequenceRunsToItsEnd() {
        Sprite2 sprite = (Sprite2)ResourceManager.loadResource(ResourceManager.TYPE_SPRITE, "gui_aim.spr");
        Animation animation = sprite.getAnimation("aim_bob");
        Listener listener = new Listener();
        animation.addListener(listener);
        // One advance of 10000 runs the whole sequence, so both its frames and its end arrive in
        // this call.
        animation.advance(10000);
        assertEquals("aim_bob", listener.ended);
        assertTrue(listener.frames.contains(new Integer(3)));
    }

    @Test
    public void golferSwingStrikesAndEnds() {
        SpriteSet set = new SpriteSet("/tw_iron", null, (byte)1);
        Animation animation = set.getAnimation("fore");
        Listener listener = new Listener();
        animation.addListener(listener);
        animation.advance(10000);
        assertTrue(listener.frames.contains(new Integer(8)));
        assertEquals("fore", listener.ended);
    }

    @Test
    public void paletteOf48ColoursAfterOneOf200RecoloursAPng() throws Exception {
        // All 48 grey entries are zero, so without a palette swap every pixel would draw black.
        byte[] grey = new byte[48];
        BufferedImage png = new BufferedImage(4, 2, BufferedImage.TYPE_BYTE_INDEXED,
            new IndexColorModel(8, 48, grey, grey, grey));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(png, "png", out);
        // two palettes: 200 colours, then 48 whose first colour is red
        byte[] palettes = new byte[2 + 200 * 3 + 48 * 3];
        // Each palette is a count byte and then count*3 RGB bytes: the second count sits at
        // 1+600=601 and its first red byte at 602.
        palettes[0] = (byte) 200;
        palettes[1 + 200 * 3] = 48;
        palettes[2 + 200 * 3] = (byte) 0xFF;
        byte[] red = Sprite.extractPalette(palettes, 1);
        assertEquals(48 * 3, red.length);
        assertEquals((byte) 0xFF, red[0]);

        // The red palette replaces the PNG's own, so pixel index 0 at (0,0) draws as 0xFF0000.
        Sprite sprite = (Sprite) new Sprite().load(out.toByteArray(), "x", red);
        assertEquals(4, sprite.width);
        Image image = Image.createImage(4, 2);
        sprite.draw(image.getGraphics(), 0, 0);
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        // The alpha byte is masked off so that only the RGB value is compared.
        assertEquals(0xFF0000, rgb[0] & 0xFFFFFF);
    }
}
