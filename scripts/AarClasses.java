/*
 * Copies Android resources and compiled classes out of each .aar in the folder given as the first
 * argument. Entries under res/ go to a folder named after the archive. The .class entries of its
 * nested classes.jar go into the folder given as the second argument, replacing files of the same
 * name.
 */
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/** Unpacks each AAR of a folder: its res/ beside it, the classes of its classes.jar into the build's class folder. */
public class AarClasses {
    public static void main(String[] args) throws IOException {
        Path classes = Paths.get(args[1]);
        File[] aars = new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"));
        // listFiles gives null when the first argument is not a readable folder, and then nothing
        // is unpacked.
        if (aars == null) return;
        for (File aar : aars) {
            // For example, libs/foo.aar puts its res/values/values.xml at
            // libs/foo/res/values/values.xml.
            Path res = Paths.get(args[0], aar.getName().replace(".aar", ""));
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(aar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    if (e.getName().equals("classes.jar")) {
                        // Reads the nested jar straight from the current entry without extracting
                        // it. The wrapper is not closed, because closing it would also close the
                        // AAR stream.
                        unpackJar(new ZipInputStream(in), classes);
                    } else if (e.getName().startsWith("res/") && !e.isDirectory()) {
                        write(in, res.resolve(e.getName()));
                    }
                }
            }
        }
    }

    private static void unpackJar(ZipInputStream jar, Path to) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.getName().endsWith(".class")) write(jar, to.resolve(e.getName()));
        }
    }

    private static void write(InputStream in, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
    }
}
