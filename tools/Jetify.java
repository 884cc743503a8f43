import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Some served AARs (SmartRefreshLayout 2.0.5, Mosby 3, Grantor) are built against the old support
 * library and are meant to be rewritten to AndroidX names at build time, as an Android build's
 * Jetifier does. This does that for the names they use: every class-file constant naming a
 * support class is rewritten, and a class that itself lies in a mapped name moves with it.
 * Usage: java tools/Jetify.java JAR...  (each jar is rewritten in place when it holds a mapped name)
 */
public class Jetify {
    private static final String[][] MAP = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
            {"android/support/v4/content/PermissionChecker", "androidx/core/content/PermissionChecker"},
            {"android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"},
            {"android/support/v4/app/BackstackAccessor", "androidx/fragment/app/BackstackAccessor"},
            {"android/support/v4/app/DialogFragment", "androidx/fragment/app/DialogFragment"},
            {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
            {"android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity"},
            {"android/support/v4/app/FragmentManager", "androidx/fragment/app/FragmentManager"},
            {"android/support/v4/os/ParcelableCompat", "androidx/core/os/ParcelableCompat"},
            {"android/support/v4/os/ParcelableCompatCreatorCallbacks", "androidx/core/os/ParcelableCompatCreatorCallbacks"},
            {"android/support/v4/util/ArrayMap", "androidx/collection/ArrayMap"},
            {"android/support/v4/view/AbsSavedState", "androidx/customview/view/AbsSavedState"},
            {"android/support/v4/view/NestedScrollingChild", "androidx/core/view/NestedScrollingChild"},
            {"android/support/v4/view/NestedScrollingChildHelper", "androidx/core/view/NestedScrollingChildHelper"},
            {"android/support/v4/view/NestedScrollingParent", "androidx/core/view/NestedScrollingParent"},
            {"android/support/v4/view/NestedScrollingParentHelper", "androidx/core/view/NestedScrollingParentHelper"},
            {"android/support/v4/view/ScrollingView", "androidx/core/view/ScrollingView"},
            {"android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"},
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
            {"android/support/v7/app/AlertDialog", "androidx/appcompat/app/AlertDialog"},
            {"android/support/v7/app/AppCompatActivity", "androidx/appcompat/app/AppCompatActivity"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
            {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
            {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
    };

    public static void main(String[] args) throws IOException {
        for (String jar : args) {
            Path in = Paths.get(jar);
            Path out = Paths.get(jar + ".jetified");
            boolean changed = false;
            try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(in));
                 ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(out))) {
                ZipEntry e;
                while ((e = zin.getNextEntry()) != null) {
                    byte[] data = readAll(zin);
                    String name = e.getName();
                    if (name.endsWith(".class")) {
                        byte[] fixed = rewriteClass(data);
                        String newName = map(name.substring(0, name.length() - 6)) + ".class";
                        changed |= fixed != data || !newName.equals(name);
                        data = fixed;
                        name = newName;
                    }
                    zout.putNextEntry(new ZipEntry(name));
                    zout.write(data);
                    zout.closeEntry();
                }
            }
            if (changed) {
                Files.move(out, in, StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.delete(out);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    /** Replaces each mapped name that stands as a whole class name (or its prefix, for a package). */
    static String map(String s) {
        if (!s.contains("android/support/")) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s);
        for (String[] m : MAP) {
            int from = 0;
            int i;
            while ((i = sb.indexOf(m[0], from)) >= 0) {
                int end = i + m[0].length();
                boolean whole = m[0].endsWith("/") || end == sb.length()
                        || !Character.isJavaIdentifierPart(sb.charAt(end)) || sb.charAt(end) == '$';
                if (whole) {
                    sb.replace(i, end, m[1]);
                    from = i + m[1].length();
                } else {
                    from = end;
                }
            }
        }
        return sb.toString();
    }

    /** Rewrites the Utf8 entries of the constant pool; the rest of the class file is copied as it is. */
    private static byte[] rewriteClass(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream buf = new ByteArrayOutputStream(data.length + 256);
        DataOutputStream out = new DataOutputStream(buf);
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean changed = false;
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    String s = in.readUTF();
                    String t = map(s);
                    changed |= !t.equals(s);
                    out.writeUTF(t);
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 5: case 6:
                    out.writeLong(in.readLong());
                    i++;
                    break;
                default:
                    throw new IOException("unknown constant tag " + tag);
            }
        }
        if (!changed) {
            return data;
        }
        byte[] rest = readAll(in);
        out.write(rest);
        out.flush();
        return buf.toByteArray();
    }
}
