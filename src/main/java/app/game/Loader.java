/*
 * Reads one of the game's resource packs: a big-endian short entry count, then for each entry an
 * int length and that many bytes. An entry is either a PNG image or a Sprite table.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class Loader {
    private byte[][] entries;

    /** Reads every entry of the pack at the resource path {@code name}. */
    public void open(String name) {
        try {
            InputStream in = getClass().getResourceAsStream(name);
            DataInputStream data = new DataInputStream(in);
            entries = new byte[data.readShort()][];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = new byte[data.readInt()];
                data.readFully(entries[i]);
            }
            data.close();
        } catch (IOException e) {
            throw new RuntimeException("cannot read pack " + name + ": " + e);
        }
    }

    /** Decodes entry {@code index} as an image. */
    public Image getImage(int index) {
        return Image.createImage(entries[index], 0, entries[index].length);
    }

    /** A stream over entry {@code index}, for Sprite to read its tables from. */
    DataInputStream entry(int index) {
        return new DataInputStream(new ByteArrayInputStream(entries[index]));
    }

    /** Drops the pack's data. */
    public void close() {
        entries = null;
    }
}
