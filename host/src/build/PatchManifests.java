/*
 * Patches the jars of a plugins folder in place, visiting its .jar files in sorted name order.
 * Each jar's manifest is read, or an empty one is used when the jar has none, and then one of
 * three branches applies. A jar with a known file-name prefix and no Bundle-SymbolicName gets
 * bundle headers, with its version taken from the file name and an export for every package that
 * holds classes. A commons-jxpath jar with no optional import gets the listed packages marked
 * optional. Any other jar without a symbolic name is deleted. Changed jars are rebuilt by rewrite
 * through a temporary sibling file.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Build step of the host: makes the jars that Maven Central serves into bundles Equinox can load.
 * <ul>
 * <li>the batik, xmlgraphics-commons, commons-logging and xml-apis-ext jars get an OSGi manifest
 * (the symbolic names the CSS bundles require, exports of all their packages);</li>
 * <li>commons-jxpath's imports of javax.servlet, org.jdom and commons-beanutils become optional;</li>
 * <li>jars that are still no bundle (annotation-only jars) are removed.</li>
 * </ul>
 * Usage: {@code java PatchManifests.java <plugins folder>}; running it twice changes nothing.
 */
public class PatchManifests {

    /** File name prefix to the symbolic name given to the jar. */
    private static final Map<String, String> NAMES = Map.of(
            "batik-css-", "org.apache.batik.css",
            "batik-util-", "org.apache.batik.util",
            "batik-i18n-", "org.apache.batik.i18n",
            "batik-constants-", "org.apache.batik.constants",
            "batik-shared-resources-", "org.apache.batik.shared.resources",
            "xmlgraphics-commons-", "org.apache.xmlgraphics",
            "commons-logging-", "org.apache.commons.logging",
            "xml-apis-ext-", "org.w3c.css.sac");

    /**
     * Package names compared exactly against the name part of each Import-Package clause.
     */
    private static final List<String> OPTIONAL_JXPATH_IMPORTS = List.of(
            "javax.servlet", "javax.servlet.http", "javax.servlet.jsp",
            "org.apache.commons.beanutils", "org.jdom", "org.jdom.input");

    /**
     * The folder is the first argument; without one, args[0] throws before anything is touched.
     */
    public static void main(String[] args) throws IOException {
        List<Path> jars;
        try (Stream<Path> s = Files.list(Path.of(args[0]))) {
            // Sorting fixes the processing order, and so the order of the printed lines.
            jars = s.filter(p -> p.toString().endsWith(".jar")).sorted().collect(Collectors.toList());
        }
        for (Path jar : jars) {
            String file = jar.getFileName().toString();
            Manifest mf;
            // Opened with verification off, so a signed jar is read without its signatures being
            // checked.
            try (JarFile jf = new JarFile(jar.toFile(), false)) {
                mf = jf.getManifest() == null ? new Manifest() : jf.getManifest();
            }
            Attributes main = mf.getMainAttributes();
            // The first prefix the file name starts with, or null when none does.
            String prefix = NAMES.keySet().stream().filter(file::startsWith).findFirst().orElse(null);
            if (main.getValue("Bundle-SymbolicName") == null && prefix != null) {
                // The prefix and the 4-character ".jar" are cut off, so "batik-css-1.17.jar" gives
                // "1.17" and then "1.17.0".
                String version = osgiVersion(file.substring(prefix.length(), file.length() - 4));
                main.putValue("Manifest-Version", "1.0");
                main.putValue("Bundle-ManifestVersion", "2");
                main.putValue("Bundle-SymbolicName", NAMES.get(prefix));
                main.putValue("Bundle-Version", version);
                // Each package gets the bundle version, for example
                // org.apache.batik.css.parser;version="1.17.0"; a jar with no packaged classes
                // gets no Export-Package header.
                String exports = packages(jar).stream()
                        .map(p -> p + ";version=\"" + version + "\"").collect(Collectors.joining(","));
                if (!exports.isEmpty()) {
                    main.putValue("Export-Package", exports);
                }
                // Lets the bundle load classes from any package exported at run time without
                // declaring imports.
                main.putValue("DynamicImport-Package", "*");
                rewrite(jar, mf);
                System.out.println("manifest added: " + file);
            } else if (file.startsWith("commons-jxpath-")) {
                String imports = main.getValue("Import-Package");
                // Any clause already marked optional skips the jar, so a second run leaves patched
                // jars alone.
                if (imports != null && !imports.contains("resolution:=optional")) {
                    // Split at the commas outside quoted values.
                    String[] parts = imports.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
                    StringBuilder sb = new StringBuilder();
                    for (String part : parts) {
                        // Only the name before the first ";" is compared; the clause itself is
                        // appended unchanged.
                        String pkg = part.split(";")[0].trim();
                        sb.append(sb.length() == 0 ? "" : ",").append(part)
                                .append(OPTIONAL_JXPATH_IMPORTS.contains(pkg) ? ";resolution:=optional" : "");
                    }
                    main.putValue("Import-Package", sb.toString());
                    rewrite(jar, mf);
                    System.out.println("imports made optional: " + file);
                }
            } else if (main.getValue("Bundle-SymbolicName") == null) {
                Files.delete(jar);
                System.out.println("not a bundle, removed: " + file);
            }
        }
    }

    /** "1.3.04" -> "1.3.4", "1.17" -> "1.17.0". */
    private static String osgiVersion(String mavenVersion) {
        // Splits at dots and hyphens and keeps the first three parts as integers, padding with 0,
        // so "2.10.0-SNAPSHOT" gives "2.10.0". A non-numeric part among the first three, as in
        // "2.0-beta", throws NumberFormatException.
        String[] n = mavenVersion.split("[.-]");
        StringBuilder v = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            v.append(i == 0 ? "" : ".").append(i < n.length ? Integer.parseInt(n[i]) : 0);
        }
        return v.toString();
    }

    /**
     * Collects the folder of each class entry as a dotted name, so "org/a/B.class" gives "org.a".
     * Classes at the jar root and anything under META-INF are skipped, and the TreeSet drops
     * duplicates and keeps the names sorted.
     */
    private static TreeSet<String> packages(Path jar) throws IOException {
        TreeSet<String> packages = new TreeSet<>();
        try (JarFile jf = new JarFile(jar.toFile(), false)) {
            for (Enumeration<JarEntry> e = jf.entries(); e.hasMoreElements();) {
                String name = e.nextElement().getName();
                if (name.endsWith(".class") && name.contains("/") && !name.startsWith("META-INF/")) {
                    packages.add(name.substring(0, name.lastIndexOf('/')).replace('/', '.'));
                }
            }
        }
        return packages;
    }

    /** Writes the jar again with the given manifest, without its old manifest and signature files. */
    private static void rewrite(Path jar, Manifest mf) throws IOException {
        // For example "x.jar" is written to "x.jar.tmp" beside it.
        Path tmp = jar.resolveSibling(jar.getFileName() + ".tmp");
        try (JarFile in = new JarFile(jar.toFile(), false);
                JarOutputStream out = new JarOutputStream(Files.newOutputStream(tmp), mf)) {
            for (Enumeration<JarEntry> e = in.entries(); e.hasMoreElements();) {
                JarEntry entry = e.nextElement();
                // Upper-cased only for the comparison; the entry is written back under its
                // original name.
                String name = entry.getName().toUpperCase();
                // Signature files directly under META-INF are dropped, since they would no longer
                // match the changed manifest.
                if (name.equals("META-INF/MANIFEST.MF") || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) {
                    continue;
                }
                // Only the name is carried over, so the output stream works out size and
                // compression afresh.
                out.putNextEntry(new JarEntry(entry.getName()));
                try (InputStream is = in.getInputStream(entry)) {
                    is.transferTo(out);
                }
                out.closeEntry();
            }
        }
        // Runs after both streams are closed, so the finished temporary file replaces the original
        // jar.
        Files.move(tmp, jar, StandardCopyOption.REPLACE_EXISTING);
    }
}
