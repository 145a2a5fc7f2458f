/*
 * Plays a named frame sequence taken from either a Sprite2 or a SpriteSet. It steps through frames
 * by accumulated time and sends each new frame id to registered ValueSink listeners. start must
 * run first, because it creates the listener list that addListener, advance and reset all read.
 * advance turns elapsed time into a frame index. Once time passes the sequence's full length, it
 * marks the animation finished, sends the end frame id and the sequence name to listeners, then
 * re-enters with the leftover time. draw renders the current frame through whichever source was
 * given.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Animation
{
    private Sprite2 sprite;
    private SpriteSet frames;
    private FrameData sequence;
    private int elapsed;
    public short frameIndex;
    /**
     * Set to 1 once the sequence end is reached. While it is 1, advance does nothing; reset clears
     * it.
     */
    private byte finished;
    private Vector listeners;
    private String name;

    public Animation(Sprite2 sprite) {
        this.sprite = sprite;
        this.frames = null;
    }

    public Animation(SpriteSet spriteSet) {
        this.frames = spriteSet;
        this.sprite = null;
    }

    public final boolean start(String string) {
        this.listeners = new Vector(2);
        return this.load(string);
    }

    public final void addListener(ValueSink valueSink) {
        this.listeners.addElement(valueSink);
        valueSink.putShort(this.sequence.frameIds[this.frameIndex]);
    }

    public final void advance(int delta) {
        if (this.finished == 1) {
            return;
        }
        this.elapsed += delta;
        int lastFrame = this.sequence.frameCount - 1;
        // The frame index is elapsed time divided by frame delay, capped at the last frame.
        // Example: delay 100, count 4, elapsed 250 gives frame 2; elapsed 900 gives min(9, 3) = 3.
        int targetFrame = Math.min(this.elapsed / this.sequence.frameDelay, lastFrame);
        // A large delta can skip several frames in one call, but each intermediate frame id is
        // still sent to every listener in order.
        while (this.frameIndex < targetFrame) {
            this.frameIndex = (short)(this.frameIndex + 1);
            short s = this.sequence.frameIds[this.frameIndex];
            int i = 0;
            while (i < this.listeners.size()) {
                ((ValueSink)this.listeners.elementAt(i)).putShort(s);
                ++i;
            }
        }
        // Time past the end of the sequence is carried into the finishing call
        int overflow;
        // Example: count 4, delay 100, elapsed 430 gives overflow 30, and elapsed is clamped to
        // 400.
        if ((overflow = this.elapsed - this.sequence.frameCount * this.sequence.frameDelay) <= 0) return;
        this.elapsed -= overflow;
        this.finished = 1;
        String ended = this.name;
        int i = 0;
        while (i < this.listeners.size()) {
            ((ValueSink)this.listeners.elementAt(i)).putShort(this.sequence.endFrameId);
            // The end event names the sequence; a listener may load the next one here.
            ((ValueSink)this.listeners.elementAt(i)).putText(ended);
            ++i;
        }
        // This returns at once unless a listener reset or reloaded the sequence during putText. In
        // that case the leftover time plays on the restarted sequence.
        this.advance(overflow);
    }

    public final void draw(Graphics graphics, int x, int y) {
        if (this.sprite != null) {
            this.sprite.drawFrame(graphics, x, y, this.sequence.frameIds[this.frameIndex]);
            return;
        }
        this.frames.drawFrame(graphics, x, y, this.sequence.frameIds[this.frameIndex], 0, 9);
    }

    public final void reset() {
        this.elapsed = 0;
        this.frameIndex = 0;
        this.finished = 0;
        short s = this.sequence.frameIds[this.frameIndex];
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((ValueSink)this.listeners.elementAt(i)).putShort(s);
        }
    }

    public final boolean load(String string) {
        this.name = string;
        // The name is stored even when the lookup fails and false is returned, leaving the
        // previous sequence field null.
        this.sequence = this.sprite != null ? this.sprite.findSequence(string) : this.frames.sequences.findSequence(string);
        if (this.sequence == null) {
            return false;
        }
        // reset reads the listener list, so start must already have created it.
        this.reset();
        return true;
    }

    public final int getFrameCount() {
        return this.sequence.frameCount;
    }

    public final int getFrameDelay() {
        return this.sequence.frameDelay;
    }
}
