package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * GameCanvas that adds touch-screen support.
 * <p>
 * Pointer callbacks queue packed touch events. The game loop pulls them with
 * {@link #pollEvent}, which dispatches them to the registered
 * {@link #touchControls} and reports hits through {@link #onControlEvent}.
 * <p>
 * Controls with a non-zero group ({@link Widget#unused}) share one slot per group:
 * once a control of the group is active, the other controls of that group are
 * handled through it until the pointer is released.
 * <p>
 * Fast drags are also recognised as swipes and queued as direction keys,
 * which {@link #pollKey} hands to {@link #onKey}.
 */
public abstract class TouchGameCanvas extends GameCanvas
{
    // --- Touch event queue ---

    /** Lock guarding the touch event queue and touch state */
    private final Object inputLock = new Object();
    /**
     * Ring buffer of packed touch events; one slot always stays empty so head == tail means empty,
     * giving room for 31 events.
     */
    private int[] eventQueue = new int[32];
    /** Read index into {@link #eventQueue} */
    private int queueHead = 0;
    /** Write index into {@link #eventQueue} */
    private int queueTail = 0;

    // --- Touch state ---

    /** true while the pointer is down (set on press and drag, cleared on release) */
    public boolean touching;
    /** current pointer x */
    private int pointerX;
    /** Current pointer y */
    private int pointerY;
    /** Last pointer x */
    private int lastX;
    /** Last pointer y */
    private int lastY;
    /** true between a handled press and the next release; further presses are ignored meanwhile */
    private boolean pointerDown;

    // --- Active touch controls ---

    /** Touch widgets currently registered for event dispatch */
    public static Vector touchControls = new Vector();
    /** set from {@link #onControlEvent} results while an event is processed */
    public boolean actionFired;
    /** true if any touch control is currently highlighted */
    public boolean anyControlActive;
    /** true if any registered control has {@link Widget#unused} != 0 */
    private boolean hasGroupedControls;

    // --- Group slots (indexed 1-3 by widget group) ---

    /** Current event being processed (encoded: type in bits 0-3, y in bits 4-13, x in bits 14-23) */
    private int currentEvent;
    /** x coordinate of current event */
    private int eventX;
    /** y coordinate of current event */
    private int eventY;
    /** Active widget per group */
    private Widget[] groupActive = new Widget[4];

    /** Whether the group's widgets have been swapped for this event */
    private boolean[] groupHeld = new boolean[4];

    /** Active widget whose slot takes the first widget of the group */
    private Widget[] groupOwner = new Widget[4];

    /** First widget of the group met during this event */
    private Widget[] groupCurrent = new Widget[4];

    /** Whether group has a finger pressed on it */
    private boolean[] groupPressed = new boolean[4];

    /** Set true on release, blocks further presses in the group for this event */
    private boolean[] groupReleased = new boolean[4];

    // --- Key emulation (swipe) ---

    private int[] keyQueue = new int[16];

    /** Read index into {@link #keyQueue} */
    private int keyHead = 0;

    /** Write index into {@link #keyQueue} */
    private int keyTail = 0;

    /**
     * Guards keyQueue and its indices, kept apart from inputLock so key and touch queues never
     * block each other.
     */
    private final Object keyLock = new Object();

    /** x coordinate where swipe gesture began */
    private int pressX;

    /** y coordinate where swipe gesture began */
    private int pressY;

    /** Timestamp of swipe start */
    private long pressTime;

    /** true if swipe has been recognized */
    private boolean swipeDetected;

    /** true if the extended swipe key has been fired */
    private boolean swipeReported;

    /** Committed swipe direction */
    private int swipeDirection;

    public TouchGameCanvas()
    {
        // false keeps key events delivered to keyPressed and friends rather than suppressed.
        super(false);
        setFullScreenMode(true);
        // Starts swipe tracking from a known origin and time before any press arrives.
        setPressOrigin(0, 0);
    }

    /**
     * Poll for the next touch event to process.
     * Dequeues the next event from the queue, or generates a move/hold event
     * from the current pointer position while the pointer is down.
     * <p>
     * The event is dispatched to the touch controls; it is returned only if
     * no control action was fired for it.
     *
     * @param restoredMask bit 0: report a hold event (type 3) while the pointer stays still,
     *                     bit 1: report a move event (type 2) when the pointer has moved
     * @return encoded event (type + x,y) to process, or 0 if nothing to do
     */
    public final int pollEvent(int restoredMask)
    {
        int event;
        // A dequeued event is swallowed when a control fired an action for it; the caller sees 0
        // in both that case and the empty case.
        if ((event = this.dequeueEvent(restoredMask)) != 0 && !this.processEvent(event)) {
        	return event;
        }
        
        return 0;
    }

    /**
     * Discard every queued touch event and clear the current touch state.
     */
    public final void resetInput()
    {
        synchronized (this.inputLock) {
            this.queueTail = 0;
            this.queueHead = 0;
            this.clearTouchState();
        }
    }

    /**
     * Pack touch event into a single int.
     * bits 0-3: type
     * bits 4-13: y coordinate (10 bits)
     * bits 14-23: x coordinate (10 bits)
     */
    private static int encodeEvent(int type, int x, int y)
    {
        // Coordinates are masked to 10 bits, so values of 1024 or more wrap; e.g. x = 1030 is
        // stored as 6.
        return (x & 1023) << 14 | (y & 1023) << 4 | type & 15;
    }

    /**
     * Enqueue a packed touch event; dropped if the queue is full.
     */
    private void enqueueEvent(int event)
    {
        synchronized (this.inputLock) {
            // Full when advancing tail would meet head; the new event is dropped, not the oldest.
            if ((this.queueTail + 1) % 32 != this.queueHead) {
                this.eventQueue[this.queueTail++] = event;
                this.queueTail %= 32;
            }
        }
    }

    /**
     * Dequeue the next event, or generate a move/hold event from the current
     * pointer position if no events are queued.
     */
    private int dequeueEvent(int restoredMask)
    {
        synchronized (this.inputLock) {
            int event;
            // Queued press and release events always take priority over synthesised move and hold
            // events.
            if (this.queueHead == this.queueTail) {
                if (this.touching && restoredMask != 0) {
                    // Unchanged position since the last synthesised event counts as a hold.
                    if (this.pointerX == this.lastX && this.pointerY == this.lastY) {
                        if ((restoredMask & 1) != 0) {
                            return encodeEvent(3, this.pointerX, this.pointerY);
                        }
                    } else {
                        // Moving lastX/lastY here makes the next poll report a hold unless the
                        // pointer moves again.
                        this.lastX = this.pointerX;
                        this.lastY = this.pointerY;
                        if ((restoredMask & 2) != 0) {
                            return encodeEvent(2, this.pointerX, this.pointerY);
                        }
                    }

                    // Moved or still, but with the matching mask bit clear, nothing is reported.
                    return 0;
                } else {
                    return 0;
                }
            } else {
                event = this.eventQueue[this.queueHead++];
                this.queueHead %= 32;
            }
            return event;
        }
    }

    /**
     * Reset the touch state to zeroed defaults.
     */
    private void clearTouchState()
    {
        this.touching = false;
        this.pointerX = 0;
        this.lastX = 0;
        this.pointerY = 0;
        this.lastY = 0;
    }

    // --- Event callbacks (called from event thread) ---

    /**
     * Called when the user presses the screen.
     * Encodes a press event (type 6) and starts swipe tracking.
     */
    public void pointerPressed(int x, int y)
    {
        // A second press before release is ignored, so multi-touch presses don't restart tracking.
        if (!this.pointerDown) {
            this.pointerDown = true;
            this.touching = true;
            this.pointerX = x;
            this.lastX = x;
            this.pointerY = y;
            this.lastY = y;
            this.enqueueEvent(encodeEvent(6, x, y));
            // Each new press restarts swipe timing from this point.
            this.resetPressOrigin(x, y);
        }
    }

    /**
     * Called when the user releases the screen.
     * Encodes a release event (type 8) and ends swipe tracking.
     */
    public void pointerReleased(int x, int y)
    {
        this.pointerDown = false;
        // Swipe flags are cleared before the release is queued so the next gesture starts fresh.
        this.consumeSwipe();
        this.enqueueEvent(encodeEvent(8, x, y));
        // touching is cleared after queuing so dequeueEvent stops synthesising move/hold events.
        this.touching = false;
    }

    /**
     * Called when the user drags the pointer.
     * Updates position and detects swipe gestures.
     */
    public void pointerDragged(int x, int y)
    {
        // Drags only update position; move events are synthesised later by dequeueEvent, not
        // queued here.
        this.touching = true;
        this.pointerX = x;
        this.pointerY = y;
        this.trackSwipe(x, y);
    }

    // --- Touch control management ---

    /**
     * Register a touch widget for event dispatch.
     * A null argument is reported on the console.
     */
    public final void addTouchControl(Widget widget)
    {
        if (widget == null) {
            // The widget is still added after the message, so the next line throws
            // NullPointerException on null.
            System.out.println("*** null passed as addTouchControl argument");
        }

        touchControls.addElement(widget);
        // Any grouped widget turns on the per-event group bookkeeping in processEvent.
        if (widget.state != 0) {
            this.hasGroupedControls = true;
        }

    }

    /**
     * Remove all registered touch widgets.
     * If any grouped controls existed, clears the group pressed flags.
     */
    public final void clearTouchControls()
    {
        // groupActive is left as is; processEvent clears it once no control is highlighted.
        touchControls.removeAllElements();
        if (this.hasGroupedControls) {
            for (int i = 1; i < 4; ++i) {
                this.groupPressed[i] = false;
            }
            this.hasGroupedControls = false;
        }
    }

    /**
     * Paint all visible touch controls.
     */
    public final void paintTouchControls(Graphics g)
    {
        for (int i = 0; i < touchControls.size(); ++i) {
            Widget widget;
            if ((widget = (Widget) touchControls.elementAt(i)).visible) {
                this.paintControl(g, widget);
            }
        }

    }

    /**
     * Render a single touch widget.
     */
    public abstract void paintControl(Graphics g, Widget widget);

    /**
     * Called when a touch event fires on a widget.
     *
     * @param widget the widget that fired
     * @param event  1 = pressed, 4 = pressed again while inside, 5 = released inside,
     *               2 = deactivated
     * @return true to trigger an action
     */
    public abstract boolean onControlEvent(Widget widget, short event);

    // --- Touch event processing ---

    /**
     * Process an encoded touch event: dispatch it to the touch controls in
     * two passes (release handling first, then presses) and report whether
     * any control action was fired.
     */
    private boolean processEvent(int event)
    {
        // Pass 0 clears enabled and handles releases and leaving a control; pass 1 handles
        // presses. Running releases first lets a control left by the pointer deactivate before
        // another in its group takes the press.
        this.actionFired = false;
        boolean anyActive = false;
        this.currentEvent = event;
        this.eventX = event >> 14 & 1023;
        this.eventY = event >> 4 & 1023;
        int i;
        Widget widget;
        if (this.hasGroupedControls) {
            // Per-event group state; slot 0 is never used because group 0 means ungrouped.
            for (i = 1; i < 4; ++i) {
                this.groupReleased[i] = false;
                this.groupHeld[i] = false;
                this.groupCurrent[i] = this.groupOwner[i] = null;
            }
        }

        for (int pass = 0; pass <= 1; ++pass) {
            for (int index = 0; index < touchControls.size(); ++index) {
                // Group numbers must be 0 to 3, the size of the group arrays.
                int group = (widget = (Widget) touchControls.elementAt(index)).state;
                if (pass == 0) {
                    widget.enabled = false;
                }

                if (widget.visible) {
                    if (group == 0) {
                        this.dispatchControl(widget, pass == 1);
                    } else {
                        Widget swapped;
                        // Once held, the owner's list position receives the first group widget
                        // met, so each widget of the group is still visited once per pass.
                        if (this.groupHeld[group]) {
                            if (widget == this.groupOwner[group]) {
                                swapped = this.groupCurrent[group];
                                widget = swapped;
                            }
                        } else if (this.groupActive[group] != null) {
                            this.groupHeld[group] = true;
                            this.groupCurrent[group] = widget;
                            swapped = this.groupOwner[group] = this.groupActive[group];
                            widget = swapped;
                        }

                        if (pass == 0) {
                            if (!this.groupReleased[widget.state]) {
                                this.dispatchControl(widget, false);
                            }
                        } else if (!this.groupPressed[group]) {
                            this.dispatchControl(widget, true);
                        }
                    }

                    // Reads the widget actually dispatched, which may be the swapped one.
                    anyActive |= widget.highlighted;
                }
            }
        }

        // Group slots are freed only once nothing is highlighted, so the active widget persists
        // through the drag.
        if (!anyActive && this.hasGroupedControls) {
            for (i = 1; i < 4; ++i) {
                this.groupActive[i] = null;
            }
        }

        this.anyControlActive = anyActive;
        return this.actionFired;
    }

    /**
     * Dispatch the current touch event to a single widget using bounds checking.
     */
    private void dispatchControl(Widget widget, boolean pressed)
    {
        int group = widget.state;
        // Bounds are half-open: left and top inclusive, right and bottom exclusive.
        if (this.eventX >= widget.left && this.eventX < widget.right && this.eventY >= widget.top && this.eventY < widget.bottom) {
            if (pressed) {
                // Types 6 (press) and 8 (release) are the only queued types; of those, mask 6
                // matches only the press.
                boolean isPress = (this.currentEvent & 6) == 6;
                // enabled is set on release or leave within the same event, so a widget just
                // released in pass 0 isn't re-entered in pass 1.
                if (!widget.enabled && !widget.highlighted) {
                    if (group == 0) {
                        widget.highlighted = true;
                        this.actionFired |= this.onControlEvent(widget, (short) 1);
                    } else if (!this.groupReleased[group]) {
                        widget.highlighted = true;
                        this.actionFired |= this.onControlEvent(widget, (short) 1);
                        this.groupActive[group] = widget;
                        this.groupPressed[group] = true;
                    }
                }

                // A fresh press on an already highlighted widget still reports event 4.
                if (isPress) {
                    widget.highlighted = true;
                    this.actionFired |= this.onControlEvent(widget, (short) 4);
                    if (group != 0) {
                        this.groupActive[group] = widget;
                        this.groupPressed[group] = true;
                    }
                }
            } else if ((this.currentEvent & 8) == 8) {
                widget.highlighted = false;
                this.actionFired |= this.onControlEvent(widget, (short) 5);
                this.actionFired |= this.onControlEvent(widget, (short) 2);
                widget.enabled = true;
                if (group != 0) {
                    this.groupReleased[group] = true;
                    this.groupPressed[group] = false;
                }
            }
        } else {
            // Only pass 0 handles a pointer outside a widget; leaving deactivates it with event 2
            // alone, no 5.
            if (!pressed) {
                if (widget.highlighted) {
                    widget.highlighted = false;
                    this.actionFired |= this.onControlEvent(widget, (short) 2);
                    widget.enabled = true;
                    if (group != 0) {
                        this.groupReleased[group] = true;
                        this.groupPressed[group] = false;
                    }
                }

                // A release anywhere clears highlight on widgets it missed, without any callback.
                if ((this.currentEvent & 8) == 8) {
                    widget.highlighted = false;
                    widget.enabled = true;
                }
            }

        }
    }

    // --- Key emulation (swipe) ---

    /**
     * Poll for a swipe key event and dispatch it to {@link #onKey}.
     *
     * @return the result of onKey, or false if no key was queued
     */
    public final boolean pollKey()
    {
        int key;
        if ((key = this.dequeueKey()) != 0) {
            // Low 3 bits hold the direction, bit 3 the extended stage.
            return this.onKey(key & 7, (key & 8) == 8);
        } else {
            return false;
        }
    }

    /**
     * Called when a swipe key event fires.
     *
     * @param key      swipe direction: 1 right, 2 left, 3 up, 4 down
     * @param pressed  true for the extended (longer) stage of the swipe
     * @return true to consume the event
     */
    public abstract boolean onKey(int key, boolean pressed);

    /**
     * Enqueue a key event.
     * Bits 0-2: direction. Bit 3: set for the extended stage of the swipe.
     */
    private void enqueueKey(int key, boolean released)
    {
        synchronized (this.keyLock) {
            // Key 0 would read back as empty, so it is never queued; a full queue drops the key.
            if (key != 0 && (this.keyTail + 1) % 16 != this.keyHead) {
                this.keyQueue[this.keyTail++] = key & 7 | (released ? 8 : 0);
                this.keyTail %= 16;
            }
        }
    }

    /**
     * Dequeue the next key event, or 0 if empty.
     */
    private int dequeueKey()
    {
        int key;
        synchronized (this.keyLock) {
            if (this.keyHead == this.keyTail) {
                return 0;
            }

            key = this.keyQueue[this.keyHead++];
            this.keyHead %= 16;
        }
        return key;
    }

    // --- Swipe detection ---

    /**
     * Record the origin point and timestamp for swipe detection.
     */
    public final void setPressOrigin(int x, int y)
    {
        this.pressX = x;
        this.pressY = y;
        // Clearing both flags lets a new swipe be recognised from this origin.
        this.swipeDetected = this.swipeReported = false;
        this.pressTime = System.currentTimeMillis();
    }

    /**
     * Compute swipe direction from displacement.
     * The main axis must exceed twice the cross axis; otherwise 0.
     */
    private static int swipeDirectionOf(int dx, int dy)
    {
        // The main axis must exceed twice the other; e.g. dx = 30, dy = 14 gives right, but dy =
        // 16 gives 0.
        if (dx > Math.abs(dy) * 2) {
            return 1;
        }

        if (-dx > Math.abs(dy) * 2) {
            return 2;
        }

        if (dy > Math.abs(dx) * 2) {
            return 4;
        }

        if (-dy > Math.abs(dx) * 2) {
            return 3;
        }

        return 0;
    }

    /**
     * Reset swipe tracking origin (called on pointer press).
     */
    private void resetPressOrigin(int x, int y)
    {
        this.setPressOrigin(x, y);
    }

    /**
     * End swipe tracking on pointer release.
     * Returns true if a swipe had been recognised. Clears state for next gesture.
     */
    private boolean consumeSwipe()
    {
        // Returns true if either stage fired; both flags are reset together.
        if (!this.swipeDetected && !this.swipeReported) {
            return false;
        } else {
            this.swipeDetected = this.swipeReported = false;
            return true;
        }
    }

    /**
     * Track swipe displacement during pointer drag.
     * Queues direction keys when the drag is fast enough; a slow drag moves the origin.
     */
    private boolean trackSwipe(int x, int y)
    {
        boolean fired = false;
        int dx = x - this.pressX;
        int dy = y - this.pressY;
        int distSq;
        // Ignores drags under 10 pixels from the origin (squared distance 100).
        if ((distSq = dx * dx + dy * dy) > 100) {
            int elapsed;
            // Guards the division below when the drag lands in the same millisecond as the press.
            if ((elapsed = (int) (System.currentTimeMillis() - this.pressTime)) == 0) {
                return false;
            }

            int speed;
            // Squared speed in pixels per second; 900 means 30 px/s. Example: 20 px in 100 ms
            // gives 400 * 1000000 / 10000 = 40000.
            if ((speed = (int) (1000000L * (long) distSq / ((long) elapsed * elapsed))) >= 900) {
                if (!this.swipeDetected) {
                    this.swipeDirection = swipeDirectionOf(dx, dy);
                    if (this.swipeDirection != 0) {
                        this.swipeDetected = true;
                        this.enqueueKey(this.swipeDirection, false);
                        fired = true;
                    }
                }

                // The extended key fires once, past 100 pixels, and only if the direction still
                // matches the first one.
                if (this.swipeDetected && !this.swipeReported && distSq > 10000 && swipeDirectionOf(dx, dy) == this.swipeDirection) {
                    this.swipeReported = true;
                    this.enqueueKey(this.swipeDirection, true);
                    fired = true;
                }
            } else {
                // A slow drag moves the origin and resets the swipe flags, so only a fast leg from
                // the new origin counts.
                this.setPressOrigin(x, y);
            }
        }

        return fired;
    }

    /**
     * Release every highlighted visible touch control.
     */
    public final void cancelActiveControls()
    {
        // Calls back 5 then 2 like a release inside, but leaves enabled and group flags untouched.
        for (int i = 0; i < touchControls.size(); ++i) {
            Widget widget;
            if ((widget = (Widget) touchControls.elementAt(i)).visible && widget.highlighted) {
                widget.highlighted = false;
                this.onControlEvent(widget, (short) 5);
                this.onControlEvent(widget, (short) 2);
                System.out.println(widget.id);
            }
        }
    }
}
