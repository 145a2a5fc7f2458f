package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One menu group: its rows ({@link FrameMark}), its soft keys ({@link IntKey} 1 = left,
 * 2 = right, to {@link FrameMark}) and the selected row.
 */
public final class FrameSequence
{
    public Vector items = new Vector();
    /**
     * The keys are IntKey values, so one IntKey can be reused to look up either soft key.
     */
    public Hashtable softKeys = new Hashtable();
    /**
     * An index into items.
     */
    public int selected;

    public final int size() {
        return items.size();
    }
}
