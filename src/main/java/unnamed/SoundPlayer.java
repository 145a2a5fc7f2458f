package unnamed;

/**
 * The game's sound effects, played through the shared {@link SoundPlayer2}.
 */
public final class SoundPlayer
{
    private SoundPlayer2 player;

    public SoundPlayer(SoundPlayer2 player) {
        this.player = player;
    }

    /** Plays sound slot id once. */
    public final void play(byte id) {
        // id goes to the shared player unchanged and plays once.
        player.playOnce(id);
    }
}
