package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

/**
 * Byte codec and file access. Shorts and ints are big-endian. Jar resources are read with
 * getResourceAsStream (a leading '/' is added when missing). Files are record stores, one per
 * name, holding the data as record 1; readFile and fileExists also see jar resources.
 */
public final class ResourceLoader
{
    public static void putByte(byte value, byte[] data, int offset) {
        data[offset] = value;
    }

    public static byte getByte(byte[] data, int offset) {
        return data[offset];
    }

    public static void putShort(short value, byte[] data, int offset) {
        data[offset] = (byte)(value >> 8);
        data[offset + 1] = (byte)value;
    }

    public static short getShort(byte[] data, int offset) {
        // The high byte keeps its sign and the low byte is masked. Bytes FF FE read as -2.
        return (short)((data[offset] << 8) | (data[offset + 1] & 0xff));
    }

    public static void putInt(int value, byte[] data, int offset) {
        // High half first, so the int is big-endian like the shorts.
        putShort((short)(value >> 16), data, offset);
        putShort((short)value, data, offset + 2);
    }

    public static int getInt(byte[] data, int offset) {
        // The low half is masked so its sign does not spread into the high half. Bytes 00 01 FF FF
        // read as 131071.
        return (getShort(data, offset) << 16) | (getShort(data, offset + 2) & 0xffff);
    }

    public static short readShort(byte[] data, int offset) {
        return getShort(data, offset);
    }

    public static int readInt(byte[] data, int offset) {
        return getInt(data, offset);
    }

    private static String jarPath(String name) {
        return name.startsWith("/") ? name : "/" + name;
    }

    /** Reads a jar resource; null if it is absent. */
    public static byte[] loadBytes(String name) {
        try {
            InputStream in = ResourceLoader.class.getResourceAsStream(jarPath(name));
            if (in == null) {
                // A name missing from the jar is looked for in the downloaded packs before giving
                // null.
                return packEntry(name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean storeExists(String name) {
        try {
            String[] names = RecordStore.listRecordStores();
            // listRecordStores gives null when no store exists, hence the null check.
            for (int i = 0; names != null && i < names.length; i++) {
                if (names[i].equals(name)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /** Reads a stored file, else the jar resource of that name; null if neither exists. */
    public static byte[] readFile(String name) {
        // A stored file hides a jar resource of the same name. A store that fails to read gives
        // null, with no fall back to the jar.
        if (storeExists(name)) {
            try {
                RecordStore rs = RecordStore.openRecordStore(name, false);
                // Record 1 is the first record a store is given, the one writeFile adds.
                byte[] data = rs.getRecord(1);
                rs.closeRecordStore();
                return data;
            } catch (Exception e) {
                return null;
            }
        }
        return loadBytes(name);
    }

    /** Reads name from the folder dir (null or "" = top level). */
    public static byte[] readFileFrom(String dir, String name) {
        // For example, dir "a" and name "b" read "a/b".
        if (dir == null || dir.length() == 0) {
            return readFile(name);
        }
        return readFile(dir + "/" + name);
    }

    /** Stores the first length bytes of data under name, replacing an older file. */
    public static boolean writeFile(String name, byte[] data, int length, boolean flag) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            // A new store is empty, so the first write adds record 1. Later writes overwrite that
            // record with only length bytes.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, length);
            } else {
                rs.setRecord(1, data, 0, length);
            }
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An entry of a downloaded pack, stored as the file "<pack>.pak", named "<pack>/<entry>" or
     * "z9q<entry>" (an entry's name starts with its pack's); null if no pack holds it. A pack is a
     * short entry count, then per entry its name (short length, UTF-8 bytes), an int length and
     * the entry's bytes.
     */
    private static byte[] packEntry(String name) {
        try {
            String[] names = RecordStore.listRecordStores();
            for (int i = 0; names != null && i < names.length; i++) {
                // A store named "abc.pak" is the pack "abc". Other stores are passed over.
                String pack = names[i].endsWith(".pak") ? names[i].substring(0, names[i].length() - 4) : null;
                // For pack "abc", the name "abc/x" looks up entry "x". A name starting with "z9q"
                // followed by the pack name has those three characters removed and keeps the rest,
                // pack name included.
                String entry = pack == null ? null : name.startsWith(pack + "/") ? name.substring(pack.length() + 1)
                    : name.startsWith("z9q" + pack) ? name.substring(3) : null;
                if (entry == null) {
                    continue;
                }
                // The pack exists as a store, so this reads its record 1.
                byte[] data = readFile(names[i]);
                for (int n = getShort(data, 0), pos = 2; n > 0; n--) {
                    int len = getShort(data, pos);
                    String key = new String(data, pos + 2, len, "UTF-8");
                    // pos moves past the 2-byte length and the name to reach the size, then 4 more
                    // to reach the entry's bytes.
                    int size = getInt(data, pos += 2 + len);
                    pos += 4;
                    if (key.equals(entry)) {
                        byte[] out = new byte[size];
                        System.arraycopy(data, pos, out, 0, size);
                        return out;
                    }
                    // Skips the bytes of an entry that did not match, to reach the next name.
                    pos += size;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean fileExists(String name) {
        // Only "z9q" names are looked up in packs here, though loadBytes tries the packs for any
        // name missing from the jar.
        if (storeExists(name) || name.startsWith("z9q") && packEntry(name) != null) {
            return true;
        }
        InputStream in = ResourceLoader.class.getResourceAsStream(jarPath(name));
        if (in == null) {
            return false;
        }
        try {
            in.close();
        } catch (Exception e) {
        }
        return true;
    }

    public static void deleteFile(String name) {
        try {
            // Deleting a missing or still-open store throws. That case is ignored.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }
}
