/*
 * Routes screen events to a Collision game object, which is created on the first update event and
 * dropped on some exit, entry or stop paths. handleEvent dispatches by event code. Key and paint
 * events go to the game, and the entry event (65531) records a state code through enterState. The
 * update event (65535) either steps the existing game or builds a new one. The state field keeps
 * the last entered code, so a game created later in updateGame still receives it through
 * applyState, which sets the game's next state and lie type. Per-hole lookups read the game's
 * tables, so a game must exist when they are called.
 */
package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;
import TigerWoodsPGATOUR07.EASports.ScreenHandler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameEventHandler implements TimeMapper, EventHandler, ScreenHandler
{
    public Collision game;
    private int state;
    
    /**
     * Hands the time budget to the game's loading step; game must be non-null here.
     */
    public final int timeToFrame(final long budget) {
        return this.game.updateLoading(budget);
    }
    
    /**
     * Indexes clubDistances directly by hole, so hole must lie inside that array.
     */
    public final byte readByte(final int hole) {
        return this.game.clubDistances[hole];
    }
    
    /**
     * Reads the hole length for the session's current level in the chosen units and clamps it to
     * the range 0 to session.tileSize.
     */
    public final short getTile(final int hole) {
        final int length = this.game.player.convertDistance(this.game.clubTable[this.game.player.profile.difficulty][hole], 0, this.game.player.profile.hintLevel);
        return (short)this.game.player.clampValue(length, 0, this.game.player.profile.tileSize);
    }
    
    public final boolean handleEvent(final MIDlet midlet, final int event, final int arg, final Object data) {
        // The three key events (257, 258, 28673) go to the game only when one exists; otherwise
        // false is returned so the event counts as unhandled.
        switch (event) {
            case 257: {
                if (this.game != null) {
                    // In game state 3, key -7 opens the online menu, advances the game and closes
                    // this screen instead of reaching handleKeyPress.
                    if (this.game.currentState == 3 && arg == -7) {
                        ((Mobile)midlet).handler.state.openOnlineMenu((Mobile)midlet);
                        this.game.advanceState();
                        ((Mobile)midlet).screens.popScreen();
                        return true;
                    }
                    return this.game.handleKeyPress((Mobile)midlet, arg);
                }
                return false;
            }
            case 258: {
                if (this.game != null) {
                    return this.game.handleKey((Mobile)midlet, arg);
                }
                return false;
            }
            case 28673: {
                if (this.game != null) {
                    return this.game.handleKeyRelease((Mobile)midlet, arg);
                }
                return false;
            }
            case 65530: {
                if (this.game != null) {
                    this.game.renderState((Mobile)midlet, (Graphics)data);
                }
                // Paint reports true even with no game, so the event is consumed either way.
                return true;
            }
            case 65531: {
                ((Mobile)midlet).screens.requestRepaint(50);
                GameScreen.busy = false;
                // A game whose chargeLevel is below 100 is discarded without calling enterState,
                // so the next update event builds a fresh Collision that applies the previously
                // stored state.
                if (this.game != null && this.game.chargeLevel < 100) {
                    this.game = null;
                    return true;
                }
                // For code 30 with stageU set, the online screen gets 25 * (difficulty + 1) + 25,
                // e.g. difficulty 0 gives 50 and difficulty 2 gives 100; either branch then still
                // falls through to enterState with 30.
                if (arg == 30) {
                    if (((Mobile)midlet).profile.stageU != 0) {
                        ((Mobile)midlet).canvas.show(((Mobile)midlet).handler, 35);
                        ((Mobile)midlet).canvas.show(((Mobile)midlet).onlineScreen, 5, new Integer(25 * (((Mobile)midlet).profile.difficulty + 1) + 25));
                    }
                    else {
                        ((Mobile)midlet).screens.popScreen();
                        ((Mobile)midlet).canvas.show(((Mobile)midlet).handler, arg);
                    }
                }
                // Codes 0 and -8 only stop sound and leave the stored state unchanged.
                if (arg == 0 || arg == -8) {
                    ResourceManager.getSoundPlayer().stop();
                    return true;
                }
                // data must be an Integer here; its value only matters when the state is 28.
                return this.enterState((Mobile)midlet, arg, ((Integer)data).intValue());
            }
            case 65532: {
                switch (arg) {
                    case 1: {
                        this.game = null;
                        return true;
                    }
                    case 8: {
                        // Code 8 while aiming takes the next state from animFrame and resets it;
                        // while animating it picks 4, or 10 when lieType is not 1, clubIndex2 is
                        // under 256 and volume is 1. Both return false.
                        if (this.game != null && (this.game.aimActive || this.game.isAnimating)) {
                            if (this.game.aimActive) {
                                this.game.nextState = this.game.animFrame;
                                this.game.animFrame = 0;
                                this.game.aimActive = false;
                            }
                            else if (this.game.isAnimating) {
                                this.game.nextState = 4;
                                if (this.game.lieType != 1 && this.game.clubIndex2 < 256 && this.game.player.profile.volume == 1 && !this.game.aimActive) {
                                    this.game.nextState = 10;
                                }
                                this.game.isAnimating = false;
                            }
                            return false;
                        }
                        // Code 8 in game state 10 jumps to state 18 and marks ballHit2.
                        if (this.game != null && this.game.currentState == 10) {
                            this.game.nextState = 18;
                            this.game.ballHit2 = true;
                            this.game.isAnimating = false;
                            return false;
                        }
                        break;
                    }
                    case -8: {
                        return true;
                    }
                }
                // Any other code, and code 8 not handled above, leaves the game via the online
                // menu when the game is past state 1; codes 2 and 28 skip that. The result is true
                // in every case.
                if (this.game != null && this.game.currentState != 1) {
                    if (arg != 2 && arg != 28) {
                        ResourceManager.getSoundPlayer().stop();
                        ((Mobile)midlet).handler.state.openOnlineMenu((Mobile)midlet);
                        this.game.advanceState();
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
                    // Drops the game's held-key flags and queues the pause key -7, but keeps the
                    // reference.
                    this.game.reset();
                    Collision.resetPlayer();
                }
                return true;
            }
            // Per-frame update event.
            case 65535: {
                return this.updateGame((Mobile)midlet);
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Stores the state so that a game created later can still apply it in updateGame.
     */
    private boolean enterState(final Mobile mobile, int state, final int arg) {
        // state 28 entered with argument 1 behaves like state 12
        if (state == 28 && arg == 1) {
            state = 12;
        }
        this.state = state;
        if (this.game != null) {
            this.applyState(mobile, state);
        }
        // Always reports the event as handled.
        return true;
    }
    
    private boolean updateGame(final Mobile mobile) {
        if (this.game != null) {
            this.game.update(mobile);
            // Touch state is cleared after the game has consumed it, so each touch is seen by one
            // update.
            mobile.screens.clearTouchState();
            return true;
        }
        (this.game = new Collision()).player = mobile;
        // A new game holds no live round: resuming (9) must load the saved one.
        mobile.actionPending = true;
        // Unknown codes, including the initial 0, leave the new game's next state untouched and
        // actionPending still true.
        this.applyState(mobile, this.state);
        return true;
    }
    
    public final boolean isActive() {
        return this.game != null;
    }

    /**
     * Ends the game in progress, if any, so that the menu can start a new one.
     */
    public final void stop() {
        this.game = null;
    }
    
    // Chooses the game's next state and sub-state for the entered state code
    private void applyState(final Mobile mobile, final int state) {
        switch (state) {
            // With actionPending false (a live round) state 9 picks 33 and returns early;
            // otherwise it picks 32 and falls to the flag clear below. A game just built in
            // updateGame therefore gets 32.
            case 9: {
                if (!mobile.actionPending) {
                    this.game.nextState = 33;
                    return;
                }
                this.game.nextState = 32;
                break;
            }
            case 10: {
                // States 10, 11, 13, 14, 15, 16 and 17 copy topSuit and topAll into the profile
                // and start state 29 with lie types 6, 0, 1, 5? no: 10 gives 6, 11 gives 0, 13
                // gives 1, 14 gives 2, 15 gives 3, 16 gives 4, 17 gives 5.
                mobile.profile.selectedSlot = mobile.profile.topSuit;
                mobile.profile.stageT = mobile.profile.topAll;
                this.game.lieType = 6;
                this.game.nextState = 29;
                break;
            }
            case 12: {
                // The round is played again from an empty record, in the mode it was played in.
                mobile.profile.newRound();
                // Replaying reuses the lie type the profile last recorded instead of a fixed one.
                this.game.lieType = mobile.profile.lastSeen;
                this.game.nextState = 29;
                break;
            }
            case 11: {
                mobile.profile.selectedSlot = mobile.profile.topSuit;
                mobile.profile.stageT = mobile.profile.topAll;
                this.game.lieType = 0;
                this.game.nextState = 29;
                break;
            }
            case 13: {
                mobile.profile.selectedSlot = mobile.profile.topSuit;
                mobile.profile.stageT = mobile.profile.topAll;
                this.game.lieType = 1;
                this.game.nextState = 29;
                break;
            }
            case 15: {
                mobile.profile.selectedSlot = mobile.profile.topSuit;
                mobile.profile.stageT = mobile.profile.topAll;
                this.game.lieType = 3;
                this.game.nextState = 29;
                break;
            }
            case 16: {
                mobile.profile.selectedSlot = mobile.profile.topSuit;
                mobile.profile.stageT = mobile.profile.topAll;
                this.game.lieType = 4;
                this.game.nextState = 29;
                break;
            }
            case 17: {
                mobile.profile.selectedSlot = mobile.profile.topSuit;
                mobile.profile.stageT = mobile.profile.topAll;
                this.game.lieType = 5;
                this.game.nextState = 29;
                break;
            }
            case 14: {
                mobile.profile.selectedSlot = mobile.profile.topSuit;
                mobile.profile.stageT = mobile.profile.topAll;
                this.game.lieType = 2;
                this.game.nextState = 29;
                break;
            }
            default: {
                // Returns before the flag clear, so unhandled codes keep actionPending as it was.
                return;
            }
        }
        // Once cleared, a later state 9 takes the 33 branch.
        mobile.actionPending = false;
    }
    
    /**
     * game must be non-null; the aim point is recomputed only while an aim state exists.
     */
    public final void refresh() {
        if (this.game.aimState != null) {
            this.game.aimState.updateAimPoint(this.game.player);
        }
    }
}
