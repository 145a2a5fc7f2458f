package TigerWoodsPGATOUR07.EASports;

import javax.microedition.midlet.MIDlet;

/**
 * A screen on the canvas's screen stack. Events: 65535 update, 65530 paint (data = Graphics),
 * 65531 enter (arg = code, data = payload; false = not ready yet, retried), 65532 leave,
 * 65533/65534 pause/shutdown, 258 key pressed, 257 key released, 28673 latched soft key.
 */
public interface ScreenHandler
{
    /**
     * The canvas reads the result only for 65531; false repeats the enter on the next frame.
     */
    boolean handleEvent(MIDlet midlet, int event, int arg, Object data);
}
