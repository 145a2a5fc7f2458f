/*
 * Adds key-code translation to the touch-aware game canvas. enqueueEvent looks each incoming code
 * up in a fixed table of negative codes from -320 to -301 and returns the paired value. It returns
 * -444 unchanged and hands any other code to the default branch.
 */
package unnamed;

public abstract class AbstractKeyMap extends TouchGameCanvas {
    public AbstractKeyMap(boolean enabled) {
        super();
    }

    public static boolean isEnabled() {
        return false;
    }

    public final int enqueueEvent(int keyCode) {
        switch (keyCode) {
            case -444: return -444;
            case -320: return -8;
            case -319: return -7;
            case -318: return -6;
            case -317: return 8;
            case -316: return 5;
            case -315: return 2;
            case -314: return 6;
            case -313: return 1;
            case -312: return 35;
            case -311: return 42;
            case -310: return 57;
            case -309: return 56;
            case -308: return 55;
            case -307: return 54;
            case -306: return 53;
            case -305: return 52;
            case -304: return 51;
            case -303: return 50;
            case -302: return 49;
            case -301: return 48;
            default:
                // Because isSupported returns true, an unmapped code such as -5 comes back as -5.
                return isSupported() ? keyCode : 0;
        }
    }

    public static boolean isSupported() {
        return true;
    }
}
