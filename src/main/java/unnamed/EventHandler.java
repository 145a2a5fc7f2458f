package unnamed;

/**
 * Marker interface of the game's screens, views and scene parts.
 */
public interface EventHandler
{
}
