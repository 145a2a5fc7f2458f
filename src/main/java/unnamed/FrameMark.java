package unnamed;

/**
 * One menu row or soft key: its text id, action and target group (-1 = none).
 */
public final class FrameMark
{
    public int textId;
    public int action;
    public int targetGroup;
}
