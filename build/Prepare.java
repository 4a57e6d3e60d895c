/*
 * Runs as one program whose main method calls the steps in a fixed order, and every step shares
 * the static paths root (the working folder) and target (the first argument). unpackAars must come
 * first, because its package-to-folder map feeds both link and writeRClasses. link must come
 * before writeRClasses, because aapt writes the R.txt that the R classes are built from.
 * copySources empties generated-sources/app before writeRClasses writes into it, so swapping those
 * two would delete the R files. A failing aapt run or an I/O error ends the run with an exception.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The build step that Android's Gradle plugin would do, run by exec-maven-plugin before the
 * compilers (java build/Prepare.java TARGET_DIR FRAMEWORK_RES_APK SOURCES_ALL):
 *
 * <ol>
 *   <li>unpacks each AAR in TARGET/aars: its classes.jar and libs/*.jar into TARGET/classes, its
 *       res/ (fixed so that aapt 1 links it) into TARGET/aar-res/NAME, its R.txt and package;
 *   <li>links src/main/res and the AARs' res with aapt into TARGET/resources.ap_;
 *   <li>copies the sources of src/main/java and stubs/ into TARGET/generated-sources/app, the
 *       folder that the compilers read, less those listed in build/sources-not-built.txt (unless
 *       SOURCES_ALL is true);
 *   <li>writes R classes there from aapt's R.txt: the app's packages with every symbol, each
 *       library package with the symbols of its own R.txt, all with the same ids;
 *   <li>writes com/android/tools/test_config.properties, which tells Robolectric where the
 *       manifest and the resource apk are.
 * </ol>
 */
public class Prepare {
  static final String APP_PACKAGE = "com.dalsanix.anywhereworks";
  /** The code imports R from these packages; all carry the app's ids. */
  static final String[] APP_R_PACKAGES = {APP_PACKAGE, "com.answerconnect.mobile", "app", "chat.support"};
  /** android:lStar (API 31) is unknown to aapt 1: dropped before linking, put back into R. */
  static final int ATTR_LSTAR = 0x01010647;

  /**
   * Taken from the process's working folder, so the program must start in the project folder for
   * src/main, stubs and build/sources-not-built.txt to be found.
   */
  static Path root = Paths.get("").toAbsolutePath();
  /**
   * Set by main before any other step; every output path resolves against it, so calling a step
   * first throws a NullPointerException.
   */
  static Path target;

  public static void main(String[] args) throws Exception {
    target = Paths.get(args[0]).toAbsolutePath();
    String frameworkRes = args[1];
    // Any value but "true" (ignoring case) gives false, so the skip list is applied.
    boolean allSources = Boolean.parseBoolean(args[2]);

    Map<String, Path> libraries = unpackAars();
    Path apk = target.resolve("resources.ap_");
    // aapt writes both R.txt and its own R.java here; only R.txt is read afterwards.
    Path symbols = target.resolve("r-txt");
    link(frameworkRes, libraries.values(), apk, symbols);
    copySources(allSources);
    writeRClasses(symbols.resolve("R.txt"), libraries);
    writeTestConfig(apk);
  }

  // ---- AARs -------------------------------------------------------------------------------

  /** Returns the res folder of each unpacked AAR, by its package. */
  static Map<String, Path> unpackAars() throws IOException {
    // Insertion order follows the sorted AAR files, and it sets both the order of aapt's -S
    // folders and the order in which library R classes are written.
    Map<String, Path> libraries = new LinkedHashMap<>();
    Path aars = target.resolve("aars");
    // target/classes is laid anew each build, so that no class of an earlier build hides an error
    Path classes = target.resolve("classes");
    deleteTree(classes);
    Files.createDirectories(classes);
    List<Path> files = new ArrayList<>();
    if (Files.isDirectory(aars)) {
      try (Stream<Path> list = Files.list(aars)) {
        // Sorting keeps the order repeatable; when two AARs hold the same class entry, the later
        // file's copy overwrites the earlier one.
        list.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(files::add);
      }
    }
    for (Path aar : files) {
      // For example, lib-1.0.aar unpacks into aar-res/lib-1.0.
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path out = target.resolve("aar-res").resolve(name);
      Path stamp = out.resolve(".done");
      // Without the stamp, a half-written folder from an interrupted run is wiped and rebuilt;
      // with it, the resources are reused as already fixed.
      boolean unpacked = Files.exists(stamp);
      if (!unpacked) deleteTree(out);
      try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
          String entry = e.getName();
          if (e.isDirectory()) continue;
          // && binds tighter than ||, so this matches classes.jar or any .jar under libs/; classes
          // are pulled out on every run because target/classes was just emptied.
          if (entry.equals("classes.jar") || entry.startsWith("libs/") && entry.endsWith(".jar")) {
            // The nested jar is read straight from the current AAR entry, with no temporary file.
            unzipClasses(zip, classes);
          } else if (!unpacked && (entry.startsWith("res/") || entry.equals("R.txt")
              || entry.equals("AndroidManifest.xml"))) {
            copy(zip, out.resolve(entry));
          }
        }
      }
      if (!unpacked) {
        fixResources(out.resolve("res"));
        Files.writeString(stamp, "");
      }
      // An AAR with no manifest throws here; one whose manifest has no package attribute is left
      // out of the map, so its res is not linked and it gets no R class.
      String manifest = Files.readString(out.resolve("AndroidManifest.xml"));
      Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
      // Two AARs with the same package leave only the later folder in the map.
      if (m.find()) libraries.put(m.group(1), out);
    }
    return libraries;
  }

  static void unzipClasses(InputStream jar, Path classes) throws IOException {
    ZipInputStream zip = new ZipInputStream(jar);
    for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
      String entry = e.getName();
      if (e.isDirectory()) continue;
      // Other META-INF entries are skipped, but .kotlin_module files are kept because the Kotlin
      // compiler reads them from the classpath.
      if (entry.startsWith("META-INF/") && !entry.endsWith(".kotlin_module")) continue;
      copy(zip, classes.resolve(entry));
    }
  }

  /** The copy-and-fix step that lets aapt 1 (API 29) link the AARs' resources. */
  static void fixResources(Path res) throws IOException {
    if (!Files.isDirectory(res)) return;
    List<Path> folders = new ArrayList<>();
    try (Stream<Path> list = Files.list(res)) {
      list.forEach(folders::add);
    }
    // Matches a version qualifier: "drawable-v31" gives 31 and is dropped, "values-v21" gives 21
    // and is kept.
    Pattern newApi = Pattern.compile("-v(\\d+)(-|$)");
    Map<String, String> macros = new TreeMap<>();
    // The trailing whitespace is part of the match, so removing the macros later leaves no blank
    // lines.
    Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
    for (Path folder : folders) {
      Matcher m = newApi.matcher(folder.getFileName().toString());
      // Folders for API 30 or later are removed whole, so their names never reach aapt or R.txt.
      if (m.find() && Integer.parseInt(m.group(1)) >= 30) {
        deleteTree(folder);
      } else if (folder.getFileName().toString().startsWith("values")) {
        // Macros from every values folder are collected before any file is rewritten, so a file
        // can use a macro defined in another folder.
        for (Path file : listFiles(folder)) {
          Matcher mm = macro.matcher(Files.readString(file));
          while (mm.find()) macros.put(mm.group(1), mm.group(2).trim());
        }
      }
    }
    // Listed again because the first loop may have deleted folders.
    for (Path folder : listFiles(res)) {
      boolean values = folder.getFileName().toString().startsWith("values");
      for (Path file : listFiles(folder)) {
        if (!file.toString().endsWith(".xml")) continue;
        String text = Files.readString(file);
        String fixed = text;
        // Up to five passes resolve macros whose values name other macros; a deeper chain leaves
        // @macro/ text behind. A match needs < or " right after the name, so "@macro/a" is not
        // replaced inside "@macro/ab".
        for (int i = 0; i < 5 && fixed.contains("@macro/"); i++) {
          for (Map.Entry<String, String> e : macros.entrySet()) {
            fixed = fixed.replace("@macro/" + e.getKey() + "<", e.getValue() + "<")
                .replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"");
          }
        }
        if (values) {
          fixed = macro.matcher(fixed).replaceAll("");
          // <id name="x"/> becomes <item type="id" name="x"/>.
          fixed = fixed.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
          // Drops the format of attributes that reference android: ones, whichever of the two
          // attributes comes first.
          fixed = fixed.replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", "$1")
              .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
          fixed = fixed.replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
          // For example, <dimen name="w">50%</dimen> becomes <item name="w" type="dimen"
          // format="fraction">50%</item>.
          fixed = fixed.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
              "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        } else {
          // In non-values files every @id reference becomes @+id, so the id is declared even when
          // no values file declares it.
          fixed = fixed.replace("\"@id/", "\"@+id/");
        }
        // Only changed files are rewritten.
        if (!fixed.equals(text)) Files.writeString(file, fixed);
      }
    }
  }

  // ---- resources ------------------------------------------------------------------------

  static void link(String frameworkRes, Iterable<Path> libraries, Path apk, Path symbols)
      throws IOException, InterruptedException {
    Files.createDirectories(symbols);
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
        "--no-version-vectors", "-M", root.resolve("src/main/AndroidManifest.xml").toString(),
        "-I", frameworkRes, "-F", apk.toString(), "--output-text-symbols", symbols.toString(), "-J", symbols.toString()));
    // The app's res comes first, then each AAR's in map order; folders that do not exist are
    // skipped, including an AAR without res.
    List<Path> folders = new ArrayList<>(List.of(root.resolve("src/main/res")));
    for (Path library : libraries) folders.add(library.resolve("res"));
    for (Path res : folders) {
      if (Files.isDirectory(res)) {
        cmd.add("-S");
        cmd.add(res.toString());
      }
    }
    Path assets = root.resolve("src/main/assets");

    if (Files.isDirectory(assets)) {
      cmd.add("-A");
      cmd.add(assets.toString());
    }
    // aapt's output goes straight to the build log.
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
  }

  /** One R.txt line: "int type name value" or "int[] styleable name { v, v }". */
  record Symbol(String javaType, String type, String name, String value) {}

  static Map<String, Symbol> readSymbols(Path rTxt) throws IOException {
    Map<String, Symbol> symbols = new LinkedHashMap<>();
    for (String line : Files.readAllLines(rTxt)) {
      // The limit of 4 keeps an array value whole: "int[] styleable Foo { 0x7f010001, 0x7f010002
      // }" gives the value "{ 0x7f010001, 0x7f010002 }". Shorter lines, such as blank ones, are
      // skipped.
      String[] parts = line.trim().split(" ", 4);
      if (parts.length < 4) continue;
      // Keyed by "type/name"; a repeated key takes the later symbol but keeps the first one's
      // position.
      symbols.put(parts[1] + "/" + parts[2], new Symbol(parts[0], parts[1], parts[2], parts[3]));
    }
    return symbols;
  }

  static void writeRClasses(Path rTxt, Map<String, Path> libraries) throws IOException {
    Map<String, Symbol> app = restoreLStar(readSymbols(rTxt));
    Path out = target.resolve("generated-sources/app");
    // Every app package gets the same full symbol set, so their ids agree.
    for (String pkg : APP_R_PACKAGES) writeR(out, pkg, app.values());
    for (Map.Entry<String, Path> library : libraries.entrySet()) {
      Path own = library.getValue().resolve("R.txt");
      if (!Files.exists(own)) continue;
      List<Symbol> symbols = new ArrayList<>();
      // A library R keeps only the names its own R.txt lists, with the app's ids; names the app's
      // R.txt lacks, for example from deleted API 30+ folders, are dropped.
      for (String key : readSymbols(own).keySet()) {
        Symbol s = app.get(key);
        if (s != null) symbols.add(s);
      }
      writeR(out, library.getKey(), symbols);
    }
  }

  /** Puts android:lStar back into the styleables that declared it (core's ColorStateListItem). */
  static Map<String, Symbol> restoreLStar(Map<String, Symbol> symbols) {
    Symbol array = symbols.get("styleable/ColorStateListItem");
    // Nothing changes when the styleable is missing or already holds the id.
    if (array == null || array.value().contains("0x01010647")) return symbols;
    List<Integer> ids = new ArrayList<>();
    for (String v : array.value().replaceAll("[{}\\s]", "").split(",")) {
      if (!v.isEmpty()) ids.add(Integer.decode(v));
    }
    int at = 0;
    while (at < ids.size() && Integer.compareUnsigned(ids.get(at), ATTR_LSTAR) < 0) at++;
    ids.add(at, ATTR_LSTAR);
    Map<String, Symbol> result = new LinkedHashMap<>();
    for (Map.Entry<String, Symbol> e : symbols.entrySet()) {
      Symbol s = e.getValue();
      if (s == array) {
        StringBuilder v = new StringBuilder("{ ");
        for (int i = 0; i < ids.size(); i++) v.append(i > 0 ? ", " : "").append(String.format("0x%08x", ids.get(i)));
        s = new Symbol(s.javaType(), s.type(), s.name(), v.append(" }").toString());
      } else if (s.type().equals("styleable") && s.name().startsWith("ColorStateListItem_")
          && Integer.parseInt(s.value()) >= at) {
        s = new Symbol(s.javaType(), s.type(), s.name(), String.valueOf(Integer.parseInt(s.value()) + 1));
      }
      result.put(e.getKey(), s);
    }
    // The new index constant is added at the end of the map.
    result.put("styleable/ColorStateListItem_android_lStar",
        new Symbol("int", "styleable", "ColorStateListItem_android_lStar", String.valueOf(at)));
    return result;
  }

  static void writeR(Path out, String pkg, Iterable<Symbol> symbols) throws IOException {
    // Inner classes come out sorted by type name, while symbols within each class keep their input
    // order.
    Map<String, StringBuilder> types = new TreeMap<>();
    for (Symbol s : symbols) {
      // An int[] value such as "{ 0x1, 0x2 }" becomes an array initializer.
      String init = s.javaType().equals("int[]") ? "new int[] " + s.value() : s.value();
      types.computeIfAbsent(s.type(), t -> new StringBuilder())
          .append("    public static final ").append(s.javaType()).append(' ').append(s.name())
          .append(" = ").append(init).append(";\n");
    }
    StringBuilder java = new StringBuilder("/* Written by build/Prepare.java from aapt's R.txt. */\n");
    java.append("package ").append(pkg).append(";\n\npublic final class R {\n");
    for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
      java.append("  public static final class ").append(t.getKey()).append(" {\n")
          .append(t.getValue()).append("  }\n");
    }
    java.append("}\n");
    Path file = out.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(file.getParent());
    Files.writeString(file, java);
  }

  // ---- sources and test config ---------------------------------------------------------

  static void copySources(boolean all) throws IOException {
    Set<String> skipped = new HashSet<>();
    if (!all) {
      // When the list is applied this file must exist, or the read throws.
      for (String line : Files.readAllLines(root.resolve("build/sources-not-built.txt"))) {
        // Text after # is a comment; blank results are ignored.
        String path = line.replaceAll("#.*", "").trim();
        if (!path.isEmpty()) skipped.add(path);
      }
    }
    Path out = target.resolve("generated-sources/app");
    // Emptied first, so deleted or newly skipped sources do not survive from an earlier build.
    deleteTree(out);
    for (String sourceRoot : new String[] {"src/main/java", "stubs"}) {
      Path src = root.resolve(sourceRoot);
      if (!Files.isDirectory(src)) continue;
      try (Stream<Path> walk = Files.walk(src)) {
        // The stream is turned into an Iterable so the loop body can throw IOException.
        for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
          // Paths are relative to the project root, such as "src/main/java/app/Foo.java", the form
          // the skip list uses.
          String relative = root.relativize(file).toString();
          if (isSkipped(relative, skipped)) continue;
          // Both roots map into one tree, and stubs is copied second, so a stub with the same
          // relative path replaces the source file.
          Path to = out.resolve(src.relativize(file));
          Files.createDirectories(to.getParent());
          Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  /** A listed path skips that file, or everything below it when it names a folder. */
  static boolean isSkipped(String relative, Set<String> skipped) {
    // Checks the path and then each parent: "src/main/java/a/B.java", "src/main/java/a",
    // "src/main/java", "src/main", "src", and then stops.
    for (String path = relative; path != null; ) {
      if (skipped.contains(path)) return true;
      int slash = path.lastIndexOf('/');
      path = slash < 0 ? null : path.substring(0, slash);
    }
    return false;
  }

  static void writeTestConfig(Path apk) throws IOException {
    // Placed under test-classes, where Robolectric looks this file up on the test classpath.
    Path file = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(file.getParent());
    Files.writeString(file,
        "android_merged_manifest=" + root.resolve("src/main/AndroidManifest.xml") + "\n"
            + "android_resource_apk=" + apk + "\n"
            + "android_custom_package=" + APP_PACKAGE + "\n",
        StandardCharsets.UTF_8);
  }

  // ---- files ----------------------------------------------------------------------------

  static List<Path> listFiles(Path folder) throws IOException {
    List<Path> files = new ArrayList<>();
    if (!Files.isDirectory(folder)) return files;
    try (Stream<Path> list = Files.list(folder)) {
      // Sorted so files are processed in a repeatable order.
      list.sorted().forEach(files::add);
    }
    return files;
  }

  static void copy(InputStream in, Path to) throws IOException {
    Files.createDirectories(to.getParent());
    try (OutputStream out = Files.newOutputStream(to)) {
      in.transferTo(out);
    }
  }

  static void deleteTree(Path path) throws IOException {
    if (!Files.exists(path)) return;
    try (Stream<Path> walk = Files.walk(path)) {
      // Reverse order puts each child before its parent (a/b/c, then a/b, then a), so every folder
      // is empty when it is deleted.
      for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
    }
  }
}
