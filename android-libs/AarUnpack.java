// Build helper: Maven puts no AAR on a class path, so this unpacks the classes of every AAR it is given
// (classes.jar and libs/*.jar) into one folder, and compiles an R class for each AAR from its R.txt.
// Usage: java AarUnpack.java <out-dir> <aar>...
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.tools.ToolProvider;

public class AarUnpack {
    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args[0]);
        Path rSrc = Files.createTempDirectory("aar-r");
        List<String> rFiles = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            try (ZipFile aar = new ZipFile(args[i])) {
                String pkg = null;
                String rTxt = null;
                for (ZipEntry e : Collections.list(aar.entries())) {
                    String name = e.getName();
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unpackJar(aar.getInputStream(e), out);
                    } else if (name.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(aar.getInputStream(e)));
                        if (m.find()) pkg = m.group(1);
                    } else if (name.equals("R.txt")) {
                        rTxt = read(aar.getInputStream(e));
                    }
                }
                if (pkg != null && rTxt != null && !rTxt.isBlank()) {
                    Path file = rSrc.resolve(pkg.replace('.', '/')).resolve("R.java");
                    Files.createDirectories(file.getParent());
                    Files.writeString(file, rClass(pkg, rTxt));
                    rFiles.add(file.toString());
                }
            }
        }
        if (!rFiles.isEmpty()) {
            List<String> javac = new ArrayList<>(List.of("-nowarn", "-d", out.toString()));
            javac.addAll(rFiles);
            int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0]));
            if (rc != 0) throw new IllegalStateException("javac failed on R classes");
        }
    }

    private static void unpackJar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String name = e.getName();
            if (e.isDirectory() || name.equals("module-info.class") || name.startsWith("META-INF/versions/")
                    || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA|MF)")) continue;
            Path target = out.resolve(name);
            Files.createDirectories(target.getParent());
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // "int drawable icon 0x7f010000" and "int[] styleable Foo { 0x1, 0x2 }" lines become public static fields.
    private static String rClass(String pkg, String rTxt) {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : rTxt.split("\n")) {
            String[] p = line.trim().split(" ", 4);
            if (p.length < 4) continue;
            String value = p[0].equals("int[]") ? "new int[]" + p[3] : p[3];
            if (p[0].equals("int") && Integer.decode(p[3]) == 0) value = "0x" + Integer.toHexString(resourceId(p[1], p[2]));
            types.computeIfAbsent(p[1], k -> new StringBuilder())
                    .append("    public static ").append(p[0]).append(' ').append(p[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\npublic final class R {\n");
        types.forEach((type, fields) -> src.append("  public static final class ").append(type).append(" {\n").append(fields).append("  }\n"));
        return src.append("}\n").toString();
    }

    private static final Map<String, Integer> TYPE_IDS = new HashMap<>();
    private static final Map<String, Integer> IDS = new HashMap<>();
    private static final Map<String, Integer> COUNTS = new HashMap<>();

    // Libraries' R.txt give 0x0 where the app's build would assign ids: one id a (type, name), in package 0x7e, so
    // that View.setTag(key) and the like take them and a name shared by several libraries keeps one id.
    private static int resourceId(String type, String name) {
        int typeId = TYPE_IDS.computeIfAbsent(type, t -> TYPE_IDS.size() + 1);
        Integer id = IDS.get(type + "/" + name);
        if (id == null) {
            id = 0x7e000000 | (typeId << 16) | COUNTS.merge(type, 1, Integer::sum);
            IDS.put(type + "/" + name, id);
        }
        return id;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }
}
