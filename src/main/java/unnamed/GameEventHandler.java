package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Routes screen events to the current Collision game and keeps the state code to apply once a game
 * exists; game is null until the first update event creates one.
 */
public final class GameEventHandler implements TimeMapper, EventHandler
{
    public Collision game;
    private int state;
    
    /**
     * Delegates to the game, so this throws if no game has been created yet.
     */
    public final int timeToFrame(final long n) {
        return this.game.timeToFrame(n);
    }
    
    public final byte readByte(final int n) {
        return this.game.tileData[n];
    }
    
    /**
     * Reads the tile for the session's current level and clamps it to the range 0 to
     * session.tileSize.
     */
    public final short getTile(final int n) {
        final short n2 = this.game.tileMap[this.game.mobile.session.level][n];
        return (short)this.game.mobile.clampValue(n2, 0, this.game.mobile.session.tileSize);
    }
    
    public final boolean handleEvent(final MIDlet midlet, final int state, final int n, final Object o) {
        switch (state) {
            case 257: {
                if (this.game != null) {
                    // In phase 3 the -7 key leaves the game: it reopens the root menu, closes the
                    // game and pops this screen.
                    if (this.game.phase == 3 && n == -7) {
                        ((Mobile)midlet).scene.menu.openRootMenu((Mobile)midlet);
                        this.game.close();
                        ((Mobile)midlet).screens.popScreen();
                        return true;
                    }
                    return this.game.onAction((Mobile)midlet, n);
                }
                return false;
            }
            case 258: {
                if (this.game != null) {
                    return this.game.onPress((Mobile)midlet, n);
                }
                return false;
            }
            // Unlike the other cases this does not check game for null, so it throws if no game
            // exists.
            case 28673: {
                return this.game.onRelease((Mobile)midlet, n);
            }
            case 65530: {
                if (this.game != null) {
                    this.game.onAction((Mobile)midlet, (Graphics)o);
                }
                return true;
            }
            case 65531: {
                ((Mobile)midlet).screens.requestRepaint(50);
                GameScreen.busy = false;
                // A game still below 100 progress is dropped here, and a fresh one is built on the
                // next update event.
                if (this.game != null && this.game.progress < 100) {
                    this.game = null;
                    return true;
                }
                if (n == 30) {
                    if (((Mobile)midlet).session.attempts != 0) {
                        ((Mobile)midlet).screens.pushScreenWithCode(((Mobile)midlet).scene, 35);
                        ((Mobile)midlet).screens.pushScreenWithData(((Mobile)midlet).resultScreen, 5, new Integer(25 * (((Mobile)midlet).session.level + 1) + 25));
                    }
                    else {
                        ((Mobile)midlet).screens.popScreen();
                        ((Mobile)midlet).screens.pushScreenWithCode(((Mobile)midlet).scene, n);
                    }
                }
                // Codes 0 and -8 only flush graphics and skip entering a state.
                if (n == 0 || n == -8) {
                    ResourceManager.getGraphics().flush();
                    return true;
                }
                return this.enterState((Mobile)midlet, n, ((Integer)o).intValue());
            }
            case 65532: {
                switch (n) {
                    case 1: {
                        this.game = null;
                        return true;
                    }
                    case 8: {
                        // A hold takes priority over a retry; each pending flag is cleared once it
                        // has been turned into nextState.
                        if (this.game != null && (this.game.holdPending || this.game.retryPending)) {
                            if (this.game.holdPending) {
                                this.game.nextState = this.game.pendingState;
                                this.game.pendingState = 0;
                                this.game.holdPending = false;
                            }
                            else if (this.game.retryPending) {
                                this.game.nextState = 4;
                                // A retry normally goes to state 4, and goes to 10 only under
                                // these conditions.
                                if (this.game.subState != 1 && this.game.frameCount < 256 && this.game.mobile.session.sessionMode == 1 && !this.game.holdPending) {
                                    this.game.nextState = 10;
                                }
                                this.game.retryPending = false;
                            }
                            // Returning false here lets the caller go on with its own handling.
                            return false;
                        }
                        // This is reached with game possibly null when neither flag applies, so a
                        // null game throws here.
                        if (this.game.phase == 10) {
                            this.game.nextState = 18;
                            this.game.needsReset = true;
                            this.game.retryPending = false;
                            return false;
                        }
                        break;
                    }
                    case -8: {
                        return true;
                    }
                }
                if (this.game != null && this.game.phase != 1) {
                    // Codes 2 and 28 keep the game open, and every other code closes it and
                    // returns to the root menu.
                    if (n != 2 && n != 28) {
                        ResourceManager.getGraphics().flush();
                        ((Mobile)midlet).scene.menu.openRootMenu((Mobile)midlet);
                        this.game.close();
                    }
                    return true;
                }
                return true;
            }
            case 65533: {
                return true;
            }
            case 65534: {
                if (this.game != null) {
                    // Finishes the game and resets Collision's static state, but keeps the
                    // reference.
                    this.game.finish();
                    Collision.reset();
                }
                return true;
            }
            case 65535: {
                return this.updateGame((Mobile)midlet);
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Stores the state so that a game created later can still apply it in updateGame. The built
     * string is discarded.
     */
    private boolean enterState(final Mobile mobile, int state, final int n) {
        new StringBuffer().append("GameState onEnter() : ").append(state).append(", ").append(n).toString();
        // state 28 entered with argument 1 behaves like state 12
        if (state == 28 && n == 1) {
            state = 12;
        }
        this.state = state;
        if (this.game != null) {
            this.applyState(mobile, state);
        }
        return true;
    }
    
    private boolean updateGame(final Mobile mobile) {
        if (this.game != null) {
            this.game.onAction(mobile);
            mobile.screens.clearTouchState();
            return true;
        }
        (this.game = new Collision()).mobile = mobile;
        this.applyState(mobile, this.state);
        return true;
    }
    
    public final boolean isActive() {
        return this.game != null;
    }
    
    // Chooses the game's next state and sub-state for the entered state code
    private void applyState(final Mobile mobile, final int n) {
        switch (n) {
            case 9: {
                if (!mobile.actionPending) {
                    // With no action pending, state 9 returns before actionPending is cleared.
                    this.game.nextState = 33;
                    return;
                }
                this.game.nextState = 32;
                break;
            }
            case 10: {
                mobile.session.scrollY = mobile.session.scrollMax;
                mobile.session.offsetY = mobile.session.offsetMax;
                this.game.subState = 6;
                this.game.nextState = 29;
                break;
            }
            case 12: {
                this.game.subState = mobile.session.defaultSubState;
                this.game.nextState = 29;
                break;
            }
            case 11: {
                mobile.session.scrollY = mobile.session.scrollMax;
                mobile.session.offsetY = mobile.session.offsetMax;
                this.game.subState = 0;
                this.game.nextState = 29;
                break;
            }
            case 13: {
                mobile.session.scrollY = mobile.session.scrollMax;
                mobile.session.offsetY = mobile.session.offsetMax;
                this.game.subState = 1;
                this.game.nextState = 29;
                break;
            }
            case 15: {
                mobile.session.scrollY = mobile.session.scrollMax;
                mobile.session.offsetY = mobile.session.offsetMax;
                this.game.subState = 3;
                this.game.nextState = 29;
                break;
            }
            case 16: {
                mobile.session.scrollY = mobile.session.scrollMax;
                mobile.session.offsetY = mobile.session.offsetMax;
                this.game.subState = 4;
                this.game.nextState = 29;
                break;
            }
            case 17: {
                mobile.session.scrollY = mobile.session.scrollMax;
                mobile.session.offsetY = mobile.session.offsetMax;
                this.game.subState = 5;
                this.game.nextState = 29;
                break;
            }
            case 14: {
                mobile.session.scrollY = mobile.session.scrollMax;
                mobile.session.offsetY = mobile.session.offsetMax;
                this.game.subState = 2;
                this.game.nextState = 29;
                break;
            }
            default: {
                return;
            }
        }
        mobile.actionPending = false;
    }
    
    public final void refresh() {
        // Throws if no game exists, because game is not checked for null.
        if (this.game.view != null) {
            this.game.view.refreshView();
        }
    }
}
