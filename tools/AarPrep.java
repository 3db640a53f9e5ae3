/*
 * Build step run by the pom (maven-antrun-plugin), since Maven leaves Android libraries (AARs)
 * off the class path: jetifies every AAR (android.support -> androidx, as Gradle's Jetifier
 * does), unpacks its classes, jars and resources, and runs Debian's aapt over the app's and the
 * libraries' resources to write R.java and the resource APK that Robolectric loads.
 *
 * Arguments: aarDir outDir frameworkApk manifest appRes rJavaDir apkOut
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AarPrep {
    // Resource folders for API levels above the framework aapt links against can't link.
    private static final Pattern NEWER_API = Pattern.compile(".*-v(\\d+)$");
    private static final int FRAMEWORK_API = 29;
    private static final Pattern ID_TAG = Pattern.compile("<id (name=\"[^\"]+\")\\s*/>");

    public static void main(String[] args) throws Exception {
        File aarDir = new File(args[0]);
        File outDir = new File(args[1]);
        File jetified = new File(outDir, "jetified");
        jetified.mkdirs();
        // Every file in aarDir is treated as an AAR, and a missing or unreadable directory makes
        // listFiles return null, which fails here. Sorting fixes the order of the jars, the -S
        // folders and the extra packages from run to run.
        File[] aars = aarDir.listFiles();
        Arrays.sort(aars);

        // Only AARs with no jetified copy yet are mapped, so reruns skip finished ones, but an
        // existing copy is never refreshed.
        Set<FileMapping> mappings = new LinkedHashSet<>();
        for (File aar : aars) {
            File to = new File(jetified, aar.getName());
            if (!to.exists()) {
                mappings.add(new FileMapping(aar, to));
            }
        }
        // The Jetifier processor is built and run only when at least one AAR still needs
        // transforming.
        if (!mappings.isEmpty()) {
            Processor processor = Processor.Companion.createProcessor3(
                    ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
            processor.transform2(mappings, true, false);
        }

        List<String> jars = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // The positional arguments map to aapt flags: args[2] is the -I framework, args[3] the -M
        // manifest, args[5] the -J R.java folder, args[6] the -F APK and args[4] the app's -S
        // folder, which comes before every library folder added below.
        List<String> aaptArgs = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "--no-version-vectors", "-I", args[2], "-M", args[3],
                "-J", args[5], "-F", args[6], "-S", args[4]));
        // Assets from all AARs share one folder, so when two AARs ship the same asset path, the
        // last one extracted in sorted order wins.
        File assets = new File(outDir, "assets");
        for (File aar : aars) {
            // The unpack folder is the AAR name minus its suffix, so "foo-1.0.aar" unpacks to
            // outDir/foo-1.0.
            File dir = new File(outDir, aar.getName().replaceAll("\\.aar$", ""));
            unpack(new File(jetified, aar.getName()), dir, assets);
            File classes = new File(dir, "classes.jar");
            if (classes.exists()) {
                jars.add(classes.getPath());
            }
            File[] libs = new File(dir, "libs").listFiles();
            if (libs != null) {
                for (File lib : libs) {
                    jars.add(lib.getPath());
                }
            }
            File res = new File(dir, "res");
            if (res.isDirectory()) {
                aaptArgs.add("-S");
                aaptArgs.add(res.getPath());
            }
            // Reading the manifest assumes every AAR has one; a missing AndroidManifest.xml throws
            // here.
            String manifest = new String(Files.readAllBytes(new File(dir, "AndroidManifest.xml").toPath()),
                    StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            // A package is listed only when its AAR also contributes a res folder, so R classes
            // are generated only for libraries that have resources.
            if (m.find() && res.isDirectory()) {
                packages.add(m.group(1));
            }
        }
        if (!packages.isEmpty()) {
            aaptArgs.add("--extra-packages");
            aaptArgs.add(String.join(":", packages));
        }
        if (assets.isDirectory()) {
            aaptArgs.add("-A");
            aaptArgs.add(assets.getPath());
        }
        // The R.java output folder is created before aapt runs, because aapt writes into it.
        new File(args[5]).mkdirs();
        // With inheritIO, aapt's output goes straight to the build log; waitFor blocks, and any
        // nonzero exit fails the build.
        Process aapt = new ProcessBuilder(aaptArgs).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // The same jars are written twice, joined by the path separator for a class path and by
        // commas for a list. Backslashes are doubled because a properties file reads them as
        // escapes, so C:\m\a.jar is written as C:\\m\\a.jar.
        String props = "aar.classpath=" + escape(String.join(File.pathSeparator, jars)) + "\n"
                + "aar.testcp=" + escape(String.join(",", jars)) + "\n";
        Files.write(new File(outDir, "aar.properties").toPath(), props.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\");
    }

    /** Unpacks classes.jar, libs, res and the manifest once; assets go to one shared folder. */
    private static void unpack(File aar, File dir, File assets) throws IOException {
        // An existing folder counts as already unpacked, and the whole AAR is skipped. The mkdirs
        // at the end makes the folder exist even when no entry landed in it.
        if (dir.exists()) {
            return;
        }
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String name = entry.getName();
                File target;
                // The "assets/" prefix is stripped, so "assets/fonts/a.ttf" becomes
                // assets/fonts/a.ttf under the shared folder.
                if (name.startsWith("assets/")) {
                    target = new File(assets, name.substring("assets/".length()));
                } else if (name.equals("classes.jar") || name.equals("AndroidManifest.xml")
                        || (name.startsWith("libs/") && name.endsWith(".jar"))
                        || (name.startsWith("res/") && !isNewer(name))) {
                    target = new File(dir, name);
                } else {
                    continue;
                }
                // Directory entries are skipped; each file's parent folders are created just
                // before it is copied.
                if (entry.isDirectory()) {
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // The prefix also matches qualified folders such as layout-land. Every "@id/
                // reference becomes "@+id/, so layout_below="@id/title" turns into
                // layout_below="@+id/title".
                if (name.startsWith("res/layout")) {
                    // aapt2 takes ids defined further down the layout; aapt wants them declared.
                    String xml = new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8);
                    Files.write(target.toPath(), xml.replace("\"@id/", "\"@+id/").getBytes(StandardCharsets.UTF_8));
                } else if (name.startsWith("res/values")) {
                    // aapt2's <id name="x"/> is <item type="id" name="x"/> for aapt.
                    String xml = new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8);
                    // Only self-closing tags with a name attribute alone match, so <id name="x"/>
                    // becomes <item type="id" name="x"/>.
                    Files.write(target.toPath(), ID_TAG.matcher(xml).replaceAll("<item type=\"id\" $1/>")
                            .getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        dir.mkdirs();
    }

    /**
     * For "res/drawable-v31/a.xml" the folder is "drawable-v31", and 31 > 29 excludes the file.
     * "res/values/strings.xml" has no suffix and is kept, and paths with fewer than three segments
     * are never excluded.
     */
    private static boolean isNewer(String resPath) {
        String[] parts = resPath.split("/");
        if (parts.length < 3) {
            return false;
        }
        Matcher m = NEWER_API.matcher(parts[1]);
        return m.matches() && Integer.parseInt(m.group(1)) > FRAMEWORK_API;
    }
}
