/*
 * Screen shown while progress is read from a TimeMapper. It draws a loading image, optionally with
 * a randomly picked string, or the scorecard, plus a spinner until progress reaches 100. Mobile's
 * canvas drives it through handleEvent: 65531 picks the text and state and loads resources, 65535
 * ticks, 65530 paints, 65532 releases, and 258 passes keys once progress is 100. Each tick polls
 * progress and pops the screen when the current state's exit conditions hold; otherwise it
 * advances the scorecard and the spinner. The class listens to its own spinner and restarts it
 * each time the sequence ends.
 */
package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;
import TigerWoodsPGATOUR07.EASports.ScreenHandler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class LoadingScreen
implements ScreenHandler, ValueSink, EventHandler
{
    /**
     * 1 shows the scorecard. Any other value draws the loading image, and every value except 0
     * also draws the chosen string.
     */
    public int state;
    /**
     * When true outside state 1, reaching 100 does not pop the screen; event 28673 clears it.
     */
    public boolean dismissed;
    public int variant;
    public LcgSeed rng = new LcgSeed();
    private TimeMapper pendingScreen;
    private TextFont backdrop;
    private Sprite loadingImage;
    private Sprite cachedImage;
    public Sprite2 throbberSprite;
    private Animation spinner;
    /**
     * Once this equals 100 it is no longer polled, and keys start being handled.
     */
    private int progress;

    public final boolean handleEvent(MIDlet midlet, int eventType, int arg, Object data) {
        Mobile mobile = (Mobile)midlet;
        switch (eventType) {
            case 65535: {
                this.update(mobile);
                return true;
            }
            case 65534: {
                return true;
            }
            case 65533: {
                return true;
            }
            case 65532: {
                this.release();
                if (mobile.scorecard != null) {
                    mobile.scorecard.release();
                }
                return true;
            }
            case 65531: {
                // Redraws whenever the pick is 362, so that string id is never shown.
                do {
                    this.variant = 357 + FixedMath.nextSeed(this.rng) % 8;
                } while (this.variant == 362);
                if (mobile.scorecard == null) {
                    this.state = 0;
                    this.dismissed = false;
                } else {
                    // Arguments other than 18 to 21 leave state and dismissed as they were.
                    switch (arg) {
                        case 18: {
                            mobile.scorecard.prepare(mobile);
                            this.state = 1;
                            this.dismissed = true;
                            break;
                        }
                        case 21: {
                            this.state = 2;
                            this.dismissed = false;
                            break;
                        }
                        case 20: {
                            this.state = 0;
                            this.dismissed = false;
                            break;
                        }
                        case 19: {
                            this.state = 3;
                            this.dismissed = true;
                        }
                    }
                }
                // Returns false while any resource is still unavailable. Calling again only loads
                // the pieces that are still null.
                return this.loadResources(mobile);
            }
            case 65530: {
                this.paint(mobile, (Graphics)data);
                return true;
            }
            case 258: {
                // Before loading completes, keys are consumed without effect.
                if (this.progress == 100) {
                    return this.handleKey(mobile, arg);
                }
                return true;
            }
            case 257: {
                return true;
            }
            // Clearing the flag lets the next tick pop the screen at 100. This event still returns
            // false.
            case 28673: {
                this.dismissed = false;
                break;
            }
        }
        return false;
    }

    private boolean handleKey(Mobile mobile, int key) {
        switch (key) {
            case -8: {
                return true;
            }
            case 1: 
            case 50: {
                // Scrolling keys act only in state 1 and never report the key as consumed.
                if (this.state == 1) {
                    mobile.scorecard.scrollItemsBack();
                }
                return false;
            }
            case 2: 
            case 52: {
                if (this.state != 1) return false;
                mobile.scorecard.scrollRowsBack();
                return false;
            }
            case 5: 
            case 54: {
                if (this.state != 1) return false;
                mobile.scorecard.scrollRowsForward();
                return false;
            }
            case 6: 
            case 56: {
                if (this.state != 1) return false;
                mobile.scorecard.scrollItemsForward();
                return false;
            }
            case -6: 
            case 8: 
            case 53: {
                break;
            }
            default: {
                return false;
            }
        }
        // In state 1, select moves the scorecard to phase 2 unless the profile's lastSeen is 1 or
        // 5. Otherwise, once loaded and not yet in phase 2, it queues soft key -6 on Mobile.
        if (this.state != 1 || this.progress != 100 || mobile.scorecard.phase == 2 || mobile.profile.lastSeen == 5 || mobile.profile.lastSeen == 1) {
            if (this.progress != 100 || mobile.scorecard.phase == 2) return false;
            mobile.pendingKey = -6;
            return false;
        }
        mobile.scorecard.setPhase(2);
        return false;
    }

    private void paint(Mobile mobile, Graphics graphics) {
        // Nothing is drawn until 65531 has loaded the font and image.
        if (this.backdrop == null || this.loadingImage == null) {
            return;
        }
        if (this.state != 1) {
            this.loadingImage.draw(graphics, 0, 0);
            if (this.state != 0) {
                this.backdrop.setBounds(220, 400);
                this.backdrop.measure(mobile.strings.getString(this.variant));
                // The text wraps at 220 pixels and is placed so its bottom sits at y 200.
                this.backdrop.drawText(graphics, 120, 200 - this.backdrop.height, 4608);
            }
        }
        if (this.state == 1) {
            mobile.scorecard.drawCurrent(mobile, graphics, true);
            if (mobile.profile.lastSeen == 1 || mobile.profile.lastSeen == 5) {
                Renderer.getInstance().setMenuDirectly(104);
            } else {
                Renderer.getInstance().setMenuDirectly(9);
            }
        } else {
            Renderer.getInstance().setMenuDirectly(104);
        }
        // Soft key set 19 appears once loading is done; set 24 appears while loading.
        mobile.drawSoftKeys(graphics, this.progress == 100 ? 19 : 24, -1, false);
        if (this.progress < 100 && this.spinner != null) {
            // The spinner is placed so its bottom is 2 pixels above y 362.
            this.spinner.draw(graphics, 2, 362 - this.throbberSprite.height - 2);
        }
        // The backdrop is Mobile's shared large font, so its bounds are restored to 240 by 400
        // after drawing.
        this.backdrop.setBounds(240, 400);
    }

    public final void start(TimeMapper timeMapper, int mode) {
        Mobile mobile = Mobile.getInstance();
        this.pendingScreen = timeMapper;
        // Resetting progress makes the next ticks poll the new TimeMapper.
        this.progress = 0;
        mobile.canvas.show(this, mode);
    }

    private void update(Mobile mobile) {
        try {
            if (this.progress != 100) {
                this.progress = this.pendingScreen.timeToFrame(100L);
            }
            // Pops when loaded and not dismissed outside state 1. In state 1 it pops when the
            // scorecard is reversing, or when not dismissed and lastSeen is 1 or 5.
            if (this.state != 1 && this.progress == 100 && !this.dismissed || this.state == 1 && this.progress == 100 && mobile.scorecard.reversing || this.state == 1 && this.progress == 100 && !this.dismissed && (mobile.profile.lastSeen == 5 || mobile.profile.lastSeen == 1)) {
                mobile.canvas.popScreen();
                return;
            }
            if (mobile.scorecard != null) {
                if (this.state == 1 && mobile.scorecard.phase == 2) {
                    // In the scorecard state, phase 2 queues soft key -6 on each tick.
                    mobile.pendingKey = -6;
                }
                mobile.scorecard.advancePhase();
            }
            if (this.spinner != null) {
                this.spinner.advance(GameScreen.frameDelta);
            }
            mobile.canvas.enablePendingScreen();
        }
        catch (Exception exception) {
            // Exceptions are printed and swallowed, so a failing tick does not escape event
            // dispatch.
            exception.printStackTrace();
        }
    }

    private boolean loadResources(Mobile mobile) {
        if (this.backdrop == null) {
            this.backdrop = mobile.largeFont;
            if (this.backdrop == null) {
                return false;
            }
        }
        if (this.loadingImage == null) {
            this.loadingImage = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "loading.raw");
            if (this.loadingImage == null) {
                return false;
            }
        }
        if (this.throbberSprite == null) {
            this.throbberSprite = (Sprite2)ResourceManager.loadResource(ResourceManager.TYPE_SPRITE, "throbber.spr");
            if (this.throbberSprite == null) {
                return false;
            }
            // Registering this screen sends frame ids to the empty putShort. Each end event goes
            // to putText, which makes the spinner loop.
            this.spinner = this.throbberSprite.getAnimation("spin");
            this.spinner.addListener(this);
        }
        return true;
    }

    public final void putText(String string) {
        // Called with the sequence name when the spin ends. Because advance then re-enters with
        // its leftover time, the loop has no pause.
        this.spinner.reset();
    }

    public final void putShort(short s) {
    }

    private void release() {
        ResourceManager.releaseResource(this.loadingImage);
        ResourceManager.releaseResource(this.cachedImage);
        // Nulling the fields makes the next 65531 event reload the image; the font and throbber
        // are kept.
        this.loadingImage = null;
        this.cachedImage = null;
    }
}
