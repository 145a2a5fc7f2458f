/*
 * Holds a mode byte, starting at 0, plus stats and config objects created once.
 */
package unnamed;

public final class GameContext
{
    public byte mode;
    public final ShortTriple stats;
    public final Vector3 config;

    public GameContext()
    {
        this.config = new Vector3();
        this.stats = new ShortTriple();
        this.mode = 0;
    }

}
