/*
 * Makes AAR dependencies compilable: for each .aar in the target's aar directory it extracts
 * classes.jar into target/classes, then writes an R.java under target/r from the manifest's
 * package and the rows of R.txt. All R sources go to one javac run at the end, which writes into
 * the same classes directory, and its status becomes the exit code. The id map is shared by every
 * AAR, so a type and name found in two AARs gets one number.
 */
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import javax.tools.ToolProvider;

/**
 * Build step: Maven puts no AAR's classes on a classpath, so this unpacks each AAR's classes.jar
 * into target/classes and, as Android's build does, compiles its R class from its R.txt.
 */
public class UnpackAars {

    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]), classes = target.resolve("classes");
        List<String> javacArgs = new ArrayList<>(List.of("-d", classes.toString()));
        Map<String, Integer> ids = new HashMap<>();
        for (Path aar : Files.newDirectoryStream(target.resolve("aar"), "*.aar")) {
            ZipFile zip = new ZipFile(aar.toFile());
            ZipInputStream jar = new ZipInputStream(zip.getInputStream(zip.getEntry("classes.jar")));
            for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
                Path file = classes.resolve(entry.getName());
                if (!entry.isDirectory()) {
                    Files.createDirectories(file.getParent());
                    // Copies only the current entry's bytes; a same-named entry from a later AAR
                    // overwrites the earlier file.
                    Files.copy(jar, file, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes());
            // With (?s) the pattern spans lines and matches the whole text, so the result is just
            // the package attribute's value.
            String packageName = manifest.replaceFirst("(?s).*package=\"([^\"]+)\".*", "$1");
            StringBuilder source = new StringBuilder("package " + packageName + ";\npublic final class R {\n");
            // "int id name 0x0" gets one app id per type and name; styleable values stay.
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : new String(zip.getInputStream(zip.getEntry("R.txt")).readAllBytes()).split("\n")) {
                // At most four parts, so a value containing spaces stays whole in parts[3]; rows
                // with fewer parts, such as blank ones, are skipped.
                String[] parts = line.trim().split(" ", 4);
                if (parts.length == 4) {
                    // computeIfAbsent reads ids.size() before inserting, so the first new
                    // type/name gets 0x7f000001 and the next 0x7f000002, written in decimal; a
                    // repeat reuses its number.
                    String value = parts[1].equals("styleable") ? parts[3] : "" + ids.computeIfAbsent(parts[1] + '/' + parts[2], name -> 0x7f000001 + ids.size());
                    types.computeIfAbsent(parts[1], type -> new StringBuilder()).append(String.format("public static final %s %s = %s;%n", parts[0], parts[2], value));
                }
            }
            types.forEach((type, fields) -> source.append("public static final class ").append(type).append(" {\n").append(fields).append("}\n"));
            Path file = target.resolve("r").resolve(packageName.replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, source.append("}\n"));
            javacArgs.add(file.toString());
        }
        System.exit(ToolProvider.getSystemJavaCompiler().run(null, null, null, javacArgs.toArray(new String[0])));
    }
}
