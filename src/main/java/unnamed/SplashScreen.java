/*
 * Startup screen sequence driven by handleEvent, where 65531 enters, 258 routes keys, 65530
 * paints, 65535 advances timers and 65532 frees logos. With a stored language of 0 it opens a
 * five-entry language menu and then a sound prompt; confirming the prompt saves the profile, loads
 * the first logo, and one second later the logo stages begin. The stages run in the order 2, 4, 3,
 * each held for an accumulated frame time, and stage 3 ends by handing the canvas to
 * engine.handler. Each logo sprite is loaded just before its stage and released when the next one
 * loads or when releaseLogos runs.
 */
package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;
import TigerWoodsPGATOUR07.EASports.ScreenHandler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class SplashScreen implements ScreenHandler, EventHandler {

    /**
     * Compared with elapsed, which sums GameScreen.frameDelta; stage 2 holds 1000 longer than
     * this.
     */
    private static int holdTime = 3200;

    private Sprite eaLogo;
    private Sprite twLogo;
    private Sprite licensorsLogo;

    private long nextAdvanceTime;
    /**
     * Sum of frame deltas since the current stage began; setStage and the move into stage 2 reset
     * it.
     */
    private int elapsed;

    // 0=selection menu, 1=sound prompt, 2=EA logo, 3=title logo, 4=licensors
    private byte state;

    public Mobile mobile;

    private int screenWidth;
    private int screenHeight;
    private int menuIndex = 0;
    public static boolean transitioning = false;

    private Sprite titleLine;
    public Sprite menuBackground;
    public Sprite menuHeader;
    private TextFont view;

    private boolean enter(Mobile engine) {
        GameScreen.busy = true;
        transitioning = false;
        engine.profile.loadState();
        screenWidth = 240;
        screenHeight = 400;

        if (view == null) {
            view = engine.largeFont;
        }
        if (titleLine == null) {
            titleLine = (Sprite) ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "mn_title_line.raw");
        }

        view.setBounds(screenWidth, screenHeight);

        // A stored language of 0 starts at the language menu; any other value skips straight to
        // the sound prompt.
        state = (engine.profile.language == 0) ? (byte) 0 : (byte) 1;
        engine.canvas.requestRepaint();
        return true;
    }

    private boolean handleKey(Mobile engine, int key) {
        if (state == 1) {
            if (transitioning) return true;

            switch (key) {
                case -444:
                case 2:
                case 5:
                case 52:
                case 54:
                    // Both direction key groups flip soundEnabled with XOR 1.
                    engine.profile.soundEnabled ^= 1;
                    break;

                case -6:
                case 8:
                case 53:
                    engine.profile.saveState();
                    if (engine.profile.soundEnabled != 0) {
                        SoundPlayer2.enableSound();
                        ResourceManager.getSoundPlayer().playOnce((byte) 11);
                    } else {
                        ResourceManager.getSoundPlayer().disableSound();
                    }
                    eaLogo = (Sprite) ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "ealogo.raw");
                    // update moves to stage 2 once this time passes, and transitioning makes the
                    // prompt ignore keys until then.
                    nextAdvanceTime = System.currentTimeMillis() + 1000L;
                    transitioning = true;
                    break;
            }

        } else if (state == 0) {
            switch (key) {
                case 2:
                case 52:
                    menuIndex--;
                    // menuIndex wraps within 0..4, matching the five entries of menuIndices in
                    // paintScreen.
                    if (menuIndex < 0) menuIndex = 4;
                    break;

                case -444:
                case 5:
                case 54:
                    menuIndex++;
                    if (menuIndex > 4) menuIndex = 0;
                    break;

                case -6:
                case 8:
                case 53:
                    // Language codes start at 1, so a confirmed choice is never 0, the value that
                    // makes enter open this menu.
                    engine.profile.language = (byte) (menuIndex + 1);
                    engine.profile.saveState();
                    engine.applySettings();
                    view.measure(mobile.strings.getString(30));
                    state = 1;
                    break;
            }
        }
        return true;
    }

    private void paintScreen(Mobile engine, Graphics g) {
        // Any canvas size other than 240x400 is flagged through sizeChanged, since the layout here
        // uses that size.
        if (400 != engine.canvas.getHeight()
            || 240 != engine.canvas.getWidth()) {
            engine.canvas.sizeChanged = true;
        }

        switch (state) {
            case 0:
            case 1:
                loadMenuAssets();
                menuBackground.draw(g, 0, 0);
                menuHeader.draw(g, 0, 0);
                break;
        }

        switch (state) {
            case 0:
                // Nothing is laid out until strings are loaded, although the background is already
                // drawn.
                if (engine.strings == null) return;
                engine.handler.state.resetLayout();
                // Maps the menu position to the item id that is shown.
                int[] menuIndices = new int[]{2, 3, 6, 4, 5};
                int menuAnim = menuIndices[menuIndex];
                engine.handler.state.addItemById(0, menuAnim, true);
                Renderer.getInstance().setMenuDirectly(103);
                engine.drawSoftKeys(g, 9, -1, false);
                break;

            case 1:
                engine.handler.state.resetLayout();
                // Item 28 or 29 is shown depending on the current sound setting.
                int dlgX = engine.profile.soundEnabled != 0 ? 28 : 29;
                engine.handler.state.addItemById(30, dlgX, true);
                Renderer.getInstance().setMenuDirectly(102);
                engine.drawSoftKeys(g, 9, -1, false);
                break;

            case 2:
                fillBackground(g, 0xFFFFFF);
                drawLogo(g);
                break;

            case 3:
                fillBackground(g, 0xFFFFFF);
                if (twLogo != null) {
                    // Subtraction binds tighter than >>, so this is (240 - width) / 2: a 200-wide
                    // logo draws at x = 20.
                    twLogo.draw(g,
                        screenWidth - twLogo.width >> 1,
                        screenHeight - twLogo.height >> 1);
                }
                break;

            case 4:
                fillBackground(g, 0xFFFFFF);
                if (licensorsLogo != null) {
                    licensorsLogo.draw(g,
                        screenWidth - licensorsLogo.width >> 1,
                        screenHeight - licensorsLogo.height >> 1);
                }
                break;
        }
    }

    private void update(Mobile engine) {
        // While the canvas is paused, there is no repaint and no timer advances.
        if (engine.canvas.paused) return;
        engine.canvas.requestRepaint();
        // The language menu has no timer.
        if (state == 0) return;

        int frameTime = GameScreen.frameDelta;
        elapsed += frameTime;

        if (state == 1 && nextAdvanceTime > 0L
            && System.currentTimeMillis() > nextAdvanceTime) {
            nextAdvanceTime = 0L;
            elapsed = 0;
            state = 2;
            // Menu sprites are dropped once the logos begin.
            releaseMenuAssets();
        }

        switch (state) {
            case 2:
                // elapsed must pass 4200 before the licensors stage.
                if (elapsed > holdTime + 1000) {
                    setStage(4);
                }
                break;

            case 3:
                if (elapsed > holdTime) {
                    // Final stage: the canvas is reset and handed to engine.handler, which ends
                    // this screen.
                    engine.canvas.reset();
                    engine.canvas.setScreen(engine.handler);
                }
                break;

            case 4:
                // setStage zeroed elapsed, so this holds only on the first update in stage 4 and
                // starts sound 1 there.
                if (elapsed == frameTime) {
                    ResourceManager.getSoundPlayer().play((byte) 1, true);
                }
                if (elapsed > holdTime) {
                    setStage(3);
                }
                break;
        }
    }

    /**
     * Frees the previous stage's logo, loads the next one and restarts elapsed; any other value
     * returns without resetting it.
     */
    private void setStage(int next) {
        switch (next) {
            case 3:
                ResourceManager.releaseResource(licensorsLogo);
                licensorsLogo = null;
                twLogo = (Sprite) ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "twlogo.raw");
                state = 3;
                break;

            case 4:
                ResourceManager.releaseResource(eaLogo);
                eaLogo = null;
                licensorsLogo = (Sprite) ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "licensors.raw");
                state = 4;
                break;

            default:
                return;
        }
        elapsed = 0;
    }

    private void drawLogo(Graphics g) {
        // Requires eaLogo, which the sound confirmation loads; centered the same way as the other
        // logos.
        int x = screenWidth - eaLogo.width >> 1;
        int y = screenHeight - eaLogo.height >> 1;
        eaLogo.draw(g, x, y);
    }

    private void fillBackground(Graphics g, int color) {
        // The caller's color is restored, so later drawing is unaffected.
        int priorColor = g.getColor();
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(priorColor);
    }

    // ScreenHandler interface dispatcher
    public final boolean handleEvent(MIDlet midlet, int event, int param, Object data) {
        switch (event) {
            case 257:
                return true;
            case 258:
                return handleKey((Mobile) midlet, param);
            case 65530:
                paintScreen((Mobile) midlet, (Graphics) data);
                return true;
            case 65531:
                return enter((Mobile) midlet);
            case 65532:
                releaseLogos();
                return true;
            case 65533:
            case 65534:
                return true;
            case 65535:
                update((Mobile) midlet);
                return true;
            default:
                return false;
        }
    }

    /**
     * Each logo is checked for null first, so this can run at any stage.
     */
    private void releaseLogos() {
        if (eaLogo != null) {
            ResourceManager.releaseResource(eaLogo);
            eaLogo = null;
        }
        if (twLogo != null) {
            ResourceManager.releaseResource(twLogo);
            twLogo = null;
        }
        if (licensorsLogo != null) {
            ResourceManager.releaseResource(licensorsLogo);
            licensorsLogo = null;
        }
    }

    public SplashScreen() {
        mobile = Mobile.getInstance();
        elapsed = 0;
    }

    private void loadMenuAssets() {
        // Creates the handler's menu state and the two menu sprites only if they are missing, so
        // calling this on every paint loads them once.
        if (mobile.handler.state == null) {
            mobile.handler.state = new MenuScreen();
        }
        if (menuBackground == null) {
            menuBackground = (Sprite) ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "menu_bg.raw");
        }
        if (menuHeader == null) {
            menuHeader = (Sprite) ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "menu_header.raw");
        }
    }

    private void releaseMenuAssets() {
        // References are dropped and the renderer's menu is cleared; loadMenuAssets builds them
        // again if a menu state is painted.
        mobile.handler.state = null;
        menuBackground = null;
        menuHeader = null;
        Renderer.getInstance().clearMenu();
    }
}
