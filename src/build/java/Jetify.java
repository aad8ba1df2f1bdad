/*
 * Rewrites compiled classes so that references to a few support-library types point at their
 * AndroidX counterparts. main walks every directory named on the command line and passes each
 * .class file to rewrite. It writes the result back over the file only when rewrite returns bytes.
 * rewrite copies the constant pool entry by entry, applies MAP to every UTF-8 string, and copies
 * all bytes after the pool unchanged.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/**
 * Build step: rewrites support-library class names to their AndroidX names in compiled classes, as
 * Android's Jetifier does for libraries built against the support library (here ARouter's API and
 * its annotation processor, which otherwise neither know nor accept AndroidX fragments).
 * Usage: java Jetify.java DIR... (every .class file below each DIR is rewritten in place).
 */
public class Jetify {

    /**
     * Each pair is a plain substring replacement, applied in order, for both slash-separated and
     * dotted names. Descriptors such as Landroid/support/v4/app/Fragment; and longer names that
     * begin with a mapped name are rewritten as well.
     */
    private static final String[][] MAP = {
            {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
            {"android.support.v4.app.Fragment", "androidx.fragment.app.Fragment"},
            {"android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"},
            {"android/support/v4/app/ActivityOptionsCompat", "androidx/core/app/ActivityOptionsCompat"},
    };

    public static void main(String[] args) throws IOException {
        for (String dir : args) {
            try (Stream<Path> files = Files.walk(Path.of(dir))) {
                // Casting the stream's iterator method to Iterable allows a for-each loop, so an
                // IOException from reading or writing leaves main directly instead of being
                // trapped inside a lambda.
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    byte[] in = Files.readAllBytes(p);
                    byte[] out = rewrite(in);
                    if (out != null) {
                        Files.write(p, out);
                    }
                }
            }
        }
    }

    /**
     * Returns the class file with its constant pool strings mapped, or null when nothing changed.
     */
    static byte[] rewrite(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
        ByteArrayOutputStream buf = new ByteArrayOutputStream(bytes.length + 64);
        DataOutputStream out = new DataOutputStream(buf);
        out.writeInt(in.readInt());          // magic
        out.writeInt(in.readInt());          // minor, major
        // The stored count is one more than the number of slots used, so valid indexes run from 1
        // to count - 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean changed = false;
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: {
                    String s = in.readUTF();
                    String m = s;
                    for (String[] e : MAP) {
                        m = m.replace(e[0], e[1]);
                    }
                    changed |= !m.equals(s);
                    out.writeUTF(m);
                    break;
                }
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 5: case 6:
                    out.writeLong(in.readLong());
                    // Long and double entries take two pool slots, so the next index is skipped.
                    i++;
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                // An unknown tag ends the whole run with this exception; files already rewritten
                // stay rewritten.
                default:
                    throw new IOException("unknown constant pool tag " + tag);
            }
        }
        if (!changed) {
            return null;
        }
        // Everything after the pool refers to entries by index, and the number and order of
        // entries are unchanged, so the rest copies through even when string lengths changed.
        in.transferTo(out);
        out.flush();
        return buf.toByteArray();
    }
}
