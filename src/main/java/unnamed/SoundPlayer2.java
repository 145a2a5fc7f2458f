/*
 * Plays one sound resource at a time through an MMAPI Player and triggers device vibration, with
 * static switches for both. create must run first: it turns both switches on and gets the Display
 * that vibrate uses. setSoundFiles installs the resource paths, and play picks one by index. play
 * releases any existing player before opening a new one, so at most one player is held.
 */
package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer2 {
  public static final boolean ENABLED = true;

  public boolean looping;

  public static boolean sfxEnabled;

  public static boolean vibrateEnabled;

  public static Display display;

  public Player player;

  public byte currentSound;

  /**
   * Indexed by the sound byte passed to play; play returns without playing when the entry is null.
   */
  public String[] soundFiles = new String[15];

  public static SoundPlayer2 create() {
    SoundPlayer2 instance = new SoundPlayer2();
    sfxEnabled = true;
    vibrateEnabled = true;
    display = Display.getDisplay(Mobile.getInstance());
    return instance;
  }

  public final void setSoundFiles(String[] files) {
    if (!ENABLED) {
      return;
    } else {
      soundFiles = new String[files.length];
      System.arraycopy(files, 0, soundFiles, 0, files.length);
    }
  }

  public final void release() {
    if (!ENABLED) {
      return;
    } else {
      if (isPlaying()) {
        stopPlayback();
      }

      if (player != null) {
        player.close();
        player = null;
      }
    }
  }

  /**
   * Returns early when effects are off, the entry is empty, or the sound equals currentSound;
   * stopPlayback sets currentSound to -1 so the same sound can play again after a stop. Only names
   * ending in wav or mid get a player; for any other name player stays null, the start step fails
   * inside its try, and the failure is ignored.
   */
  public final void play(byte sound, boolean loop) {
    if (!ENABLED) {
      return;
    } else if (!sfxEnabled) {
      return;
    } else if (soundFiles[sound] == null) {
      return;
    } else if (currentSound == sound) {
      return;
    } else {
      currentSound = sound;

      if (player != null) {
        release();
      }

      try {
        if (soundFiles[sound].endsWith("wav")) {
          player =
              Manager.createPlayer(
                  getClass().getResourceAsStream(soundFiles[sound]), "audio/x-wav");
        } else if (soundFiles[sound].endsWith("mid")) {
          player =
              Manager.createPlayer(
                  getClass().getResourceAsStream(soundFiles[sound]), "audio/midi");
        }
      } catch (Exception e) {
        player = null;
        return;
      }

      looping = loop;

      try {
        // A loop count of -1 repeats the sound until it is stopped.
        player.setLoopCount(looping ? -1 : 1);
        player.start();

        try {
          Thread.yield();
        } catch (Throwable t) {}

        try {
          Thread.sleep(10L);
        } catch (Throwable t) {}
      } catch (Exception e) {}
    }
  }

  public final void playOnce(byte sound) {
    if (!ENABLED) {
      return;
    } else {
      play(sound, false);
    }
  }

  public final void stopPlayback() {
    if (!ENABLED) {
      return;
    } else {
      currentSound = (byte)-1;

      try {
        player.stop();
      } catch (Exception e) {}
    }
  }

  public final void stop() {
    if (!ENABLED) {
      return;
    } else {
      stopPlayback();
    }
  }

  public static void enableSound() {
    sfxEnabled = true;
  }

  /**
   * Also stops the current sound, whereas enableSound only sets the flag and starts nothing.
   */
  public final void disableSound() {
    sfxEnabled = false;
    stopPlayback();
  }

  public final boolean isPlaying() {
    if (!ENABLED) {
      return false;
    } else if (player == null) {
      return false;
    } else {
      // 400 is Player.STARTED, so a paused or finished player counts as not playing.
      return player.getState() == 400 ? true : false;
    }
  }

  public static void vibrate() {
    if (vibrateEnabled) {
      // Vibrates for 200 milliseconds and needs create to have set display.
      display.vibrate(200);
    }
  }

  public static void enableVibration() {
    vibrateEnabled = true;
  }

  public static void disableVibration() {
    vibrateEnabled = false;
  }
}
