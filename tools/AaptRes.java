import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * The resource step of the build, run from pom.xml by the Java source launcher with android-all on the class path.
 * Packages the app's res and the res of every AAR with Debian's aapt v1 against framework-res.apk (API 29), so
 * that every resource named in the committed R files keeps the committed id, and writes the R classes that are
 * not committed: one per AAR package (from its R.txt) and one per package in OWN_PKGS holding the app res symbols.
 * Args: AAR_DIR MANIFEST APP_RES COMMITTED_R[:..] FRAMEWORK_APK OUT GEN OWN_PKGS[:..]
 */
public class AaptRes {
    static final String AAPT = System.getProperty("aapt", "aapt");
    static final Pattern NAMED = Pattern.compile("spec resource 0x(\\p{XDigit}{8}) [^:]+:([\\w-]+)/(\\S+):");

    public static void main(String[] a) throws Exception {
        Path aars = Path.of(a[0]), manifest = Path.of(a[1]), appRes = Path.of(a[2]), out = Path.of(a[5]), gen = Path.of(a[6]);
        String fw = a[4];
        delete(out);
        delete(gen);
        Set<String> fwAttrs = new HashSet<>(), newer = new TreeSet<>();
        for (String[] r : dump(Path.of(fw))) if (r[1].equals("attr")) fwAttrs.add(r[2]);

        // the AARs: their packages (for R) and aapt2 <macro> values (inlined, aapt v1 has no macros)
        Map<String, List<Path>> libR = new TreeMap<>();
        Map<String, String> macros = new HashMap<>();
        List<Path> libs = list(aars).stream().filter(d -> Files.exists(d.resolve("AndroidManifest.xml"))).toList();
        for (Path lib : libs) {
            Path rTxt = lib.resolve("R.txt");
            if (Files.exists(rTxt) && Files.size(rTxt) > 0)
                libR.computeIfAbsent(pkg(lib.resolve("AndroidManifest.xml")), k -> new ArrayList<>()).add(rTxt);
            for (Path f : files(lib.resolve("res"))) {
                if (!f.getParent().getFileName().toString().startsWith("values")) continue;
                Matcher m = Pattern.compile("(?s)<macro name=\"([^\"]+)\">(.*?)</macro>").matcher(read(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        libR.remove(pkg(manifest));
        List<String> ownPkgs = List.of(a[7].split(":"));
        ownPkgs.forEach(libR::remove);

        // res copies fit for aapt v1; the app's first (it wins over the libraries, which are overlays)
        List<String> resDirs = new ArrayList<>();
        Path app = out.resolve("res/app");
        copyRes(appRes, app, macros, fwAttrs, newer, resDirs);
        for (Path lib : libs) copyRes(lib.resolve("res"), out.resolve("res/" + lib.getFileName()), macros, fwAttrs, newer, resDirs);

        // framework attrs newer than API 29 (android:lStar of androidx.core): a stand-in "android" package that
        // declares them with their real ids, read from android-all, linked as a second -I
        List<String> includes = new ArrayList<>(List.of(fw));
        if (!newer.isEmpty()) {
            Path ext = out.resolve("android-ext");
            StringBuilder x = new StringBuilder("<resources>\n");
            for (String n : newer) {
                int id = Class.forName("android.R$attr").getField(n).getInt(null);
                x.append(String.format("<attr name=\"%s\"/><public type=\"attr\" name=\"%1$s\" id=\"0x%08x\"/>%n", n, id));
            }
            write(ext.resolve("res/values/attrs.xml"), x.append("</resources>\n").toString());
            write(ext.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n");
            aapt(List.of("package", "-f", "-x", "-M", ext.resolve("AndroidManifest.xml").toString(),
                    "-S", ext.resolve("res").toString(), "-F", ext.resolve("ext.apk").toString()));
            includes.add(ext.resolve("ext.apk").toString());
        }

        // pass 1 tells which resources exist; those named in the committed R are pinned to their ids by a public
        // file (aapt v1 refuses a public entry that nothing defines)
        Map<String, Integer> committed = new HashMap<>();  // "type/javaName" -> id
        Set<Integer> types = new TreeSet<>();
        for (String r : a[3].split(":")) {
            Matcher m = Pattern.compile("class (\\w+)|int (\\w+) = (0x\\p{XDigit}+|\\d+);").matcher(read(Path.of(r)));
            for (String type = null; m.find(); ) {
                if (m.group(1) != null) { type = m.group(1); continue; }
                if (type.equals("styleable")) continue;
                int id = Integer.decode(m.group(3));
                committed.put(type + "/" + m.group(2), id);
                types.add(type.equals("attr") ? -(id >> 16 & 0xff) : id >> 16 & 0xff);
            }
        }
        // aapt v1 needs attr at type 0x01 ("First type is not attr!"), aapt2 sorts types by name: the type that
        // the committed R has at 0x01 is linked at attr's committed type id (or a free one), then the two swap
        int attrType = types.stream().filter(t -> t < 0).map(t -> -t).findFirst()
                .orElseGet(() -> IntStream.range(2, 255).filter(t -> !types.contains(t)).findFirst().getAsInt());
        int spare = types.contains(1) ? attrType : 1;
        Path ap1 = out.resolve("pass1.ap_"), ap = out.resolve("resources.ap_");
        aapt(link(manifest, includes, resDirs, ap1));
        Map<String, Integer> pins = new TreeMap<>();
        StringBuilder pub = new StringBuilder("<resources>\n");
        for (String[] r : dump(ap1)) {
            Integer id = committed.get(r[1] + "/" + r[2].replace('.', '_'));
            if (id == null) continue;
            pins.put(r[1] + "/" + r[2], id);
            pub.append(String.format("<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", r[1], r[2], swap(id, spare)));
            if (r[1].equals("id")) pub.append("<item type=\"id\" name=\"").append(r[2]).append("\"/>\n");  // @+id comes too late
        }
        write(app.resolve("values/zz_public.xml"), pub.append("</resources>\n").toString());

        // pass 2: the package and R.txt (which aapt writes only with -J; that R.java is not used)
        List<String> cmd = link(manifest, includes, resDirs, ap);
        cmd.addAll(List.of("-J", out.toString(), "--output-text-symbols", out.toString()));
        aapt(cmd);
        Path rTxt = out.resolve("R.txt");
        if (spare != 1) {
            swapApk(ap, spare);
            write(rTxt, Pattern.compile("0x7f\\p{XDigit}{6}").matcher(read(rTxt))
                    .replaceAll(m -> String.format("0x%08x", swap(Integer.parseUnsignedInt(m.group().substring(2), 16), spare))));
        }
        for (String[] r : dump(ap)) {
            Integer want = pins.remove(r[1] + "/" + r[2]);
            if (want != null && want != Integer.parseUnsignedInt(r[0], 16))
                throw new IllegalStateException(r[1] + "/" + r[2] + " is 0x" + r[0] + ", the committed R says 0x" + Integer.toHexString(want));
        }
        if (!pins.isEmpty()) throw new IllegalStateException("pinned but not packaged: " + pins.keySet());

        // R classes: each AAR package from its own R.txt, each own package with the symbols the app res defines
        Map<String, String> sym = new LinkedHashMap<>();  // "type name" -> whole R.txt line
        for (String l : Files.readAllLines(rTxt)) sym.put(l.split(" ", 4)[1] + " " + l.split(" ", 4)[2], l);
        int lost = 0;
        for (Map.Entry<String, List<Path>> e : libR.entrySet()) {
            Set<String> keys = new LinkedHashSet<>();
            for (Path p : e.getValue()) for (String l : Files.readAllLines(p)) keys.add(l.split(" ", 4)[1] + " " + l.split(" ", 4)[2]);
            lost += keys.size();
            keys.retainAll(sym.keySet());
            lost -= keys.size();
            writeR(gen, e.getKey(), keys.stream().map(sym::get).toList());
        }
        Set<String> own = ownSymbols(appRes);
        List<String> ownLines = sym.entrySet().stream().filter(e -> own.contains(e.getKey())
                || e.getKey().startsWith("styleable ") && own.contains(e.getKey().replaceFirst("_.*", ""))).map(Map.Entry::getValue).toList();
        for (String p : ownPkgs) writeR(gen, p, ownLines);
        System.out.printf("aapt: %s: %d AAR res dirs; %d of %d committed ids pinned (the rest have no resource yet);"
                + " type 0x01<->0x%02x; R for %d AAR packages (%d R.txt symbols not packaged) and %s (%d symbols)%n",
                ap, resDirs.size() - 1, pub.toString().split("<public ").length - 1, committed.size(), spare,
                libR.size(), lost, ownPkgs, ownLines.size());
    }

    /** copies res/ (except folders for API > 29) with the rewrites aapt v1 needs in aapt2-made resources */
    static void copyRes(Path res, Path to, Map<String, String> macros, Set<String> fwAttrs, Set<String> newer, List<String> dirs) throws Exception {
        Pattern api = Pattern.compile("-v(\\d+)(-|$)");
        for (Path f : files(res)) {
            Matcher v = api.matcher(f.getParent().getFileName().toString());
            if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;  // material's values-v31 / color-v31 (dynamic colours)
            Path d = to.resolve(res.relativize(f).toString());
            Files.createDirectories(d.getParent());
            if (!f.toString().endsWith(".xml")) { Files.copy(f, d); continue; }
            String x = read(f).replaceAll("(?s)<macro name=.*?</macro>", "")
                    .replace("<id name=", "<item type=\"id\" name=").replace("</id>", "</item>")
                    .replace("=\"@id/", "=\"@+id/")  // a forward @id reference
                    .replaceAll("<dimen name=(\"[^\"]+\")>([^<]*%)</dimen>", "<item name=$1 type=\"dimen\" format=\"fraction\">$2</item>");
            while (x.contains("@macro/"))
                x = Pattern.compile("@macro/([\\w.]+)").matcher(x).replaceAll(m -> Matcher.quoteReplacement(macros.get(m.group(1))));
            // <attr name="android:x" format=".."/> in a styleable reads as a second definition to aapt v1
            x = x.replaceAll("<attr [^>]*name=\"android:(\\w+)\"[^>]*/>", "<attr name=\"android:$1\"/>");
            Matcher m = Pattern.compile("(?:name=\"|\\s)android:(\\w+)[\"=]").matcher(x);
            while (m.find()) if (!fwAttrs.contains(m.group(1))) newer.add(m.group(1));
            write(d, x);
        }
        if (Files.isDirectory(to)) dirs.add(to.toString());
    }

    /** "type name" of every symbol defined in a res dir (the name as in R) */
    static Set<String> ownSymbols(Path res) throws Exception {
        Set<String> s = new HashSet<>();
        for (Path f : files(res)) {
            String type = f.getParent().getFileName().toString().split("-")[0], name = f.getFileName().toString();
            if (!name.endsWith(".xml")) { s.add(type + " " + name.substring(0, name.indexOf('.'))); continue; }
            Matcher m = Pattern.compile("@\\+id/([\\w.]+)").matcher(read(f));
            while (m.find()) s.add("id " + m.group(1).replace('.', '_'));
            if (!type.equals("values")) { s.add(type + " " + name.substring(0, name.indexOf('.'))); continue; }
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile()).getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (!(nodes.item(i) instanceof Element e)) continue;
                String t = switch (e.getTagName()) {
                    case "item" -> e.getAttribute("type");
                    case "string-array", "integer-array" -> "array";
                    case "declare-styleable" -> "styleable";
                    default -> e.getTagName();
                };
                s.add(t + " " + e.getAttribute("name").replace('.', '_'));
                NodeList attrs = e.getElementsByTagName("attr");
                for (int k = 0; t.equals("styleable") && k < attrs.getLength(); k++)
                    s.add("attr " + ((Element) attrs.item(k)).getAttribute("name"));
            }
        }
        return s;
    }

    static void writeR(Path gen, String pkg, List<String> lines) throws Exception {
        Map<String, StringBuilder> byType = new TreeMap<>();
        for (String l : lines) {
            String[] f = l.split(" ", 4);  // int|int[] type name value
            byType.computeIfAbsent(f[1], k -> new StringBuilder())
                    .append("    public static final ").append(f[0]).append(' ').append(f[2]).append(" = ").append(f[3]).append(";\n");
        }
        StringBuilder j = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        byType.forEach((t, b) -> j.append("  public static final class ").append(t).append(" {\n").append(b).append("  }\n"));
        write(gen.resolve(pkg.replace('.', '/') + "/R.java"), j.append("}\n").toString());
    }

    /** a 0x7f id of type 0x01 gets type `spare` and the other way round */
    static int swap(int id, int spare) {
        int t = id >>> 16 & 0xff;
        if (id >>> 24 != 0x7f || t != 1 && t != spare) return id;
        return id & 0xff00ffff | (t == 1 ? spare : 1) << 16;
    }

    /** swaps the type ids 0x01 and `spare` in resources.arsc and in every compiled XML file of the package */
    static void swapApk(Path apk, int spare) throws Exception {
        Path tmp = apk.resolveSibling("swap.tmp");
        try (ZipFile in = new ZipFile(apk.toFile()); ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e : Collections.list(in.entries())) {
                byte[] b = in.getInputStream(e).readAllBytes();
                ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
                if ((e.getName().equals("resources.arsc") || e.getName().endsWith(".xml")) && b.length > 8
                        && (bb.getShort(0) == 2 || bb.getShort(0) == 3)) chunks(bb, 0, b.length, spare);
                ZipEntry o = new ZipEntry(e.getName());
                o.setMethod(e.getMethod());
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(b);
                    o.setSize(b.length);
                    o.setCrc(crc.getValue());
                }
                zo.putNextEntry(o);
                zo.write(b);
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    /** walks the chunks in [from, to) (ResChunk_header: u16 type, u16 header size, u32 size) */
    static void chunks(ByteBuffer b, int from, int to, int spare) {
        for (int p = from; p < to; p += b.getInt(p + 4)) {
            int h = b.getShort(p + 2) & 0xffff, end = p + b.getInt(p + 4);
            switch (b.getShort(p)) {
                case 0x0002, 0x0003 -> chunks(b, p + h, end, spare);  // table, XML document
                case 0x0200 -> {  // package: the type name strings at index 0 and spare-1 trade places
                    int pool = p + b.getInt(p + 268), offs = pool + (b.getShort(pool + 2) & 0xffff);
                    int first = b.getInt(offs);
                    b.putInt(offs, b.getInt(offs + 4 * (spare - 1))).putInt(offs + 4 * (spare - 1), first);
                    chunks(b, p + h, end, spare);
                }
                case 0x0202 -> b.put(p + 8, (byte) typeSwap(b.get(p + 8), spare));  // type spec
                case 0x0201 -> {  // type: its id, then every entry
                    b.put(p + 8, (byte) typeSwap(b.get(p + 8), spare));
                    if ((b.get(p + 9) & 1) != 0) throw new IllegalStateException("sparse type chunk");
                    for (int i = 0; i < b.getInt(p + 12); i++) {
                        int off = b.getInt(p + h + 4 * i);
                        if (off == -1) continue;
                        int e = p + b.getInt(p + 16) + off, size = b.getShort(e) & 0xffff;
                        if ((b.getShort(e + 2) & 1) == 0) { value(b, e + size, spare); continue; }
                        b.putInt(e + 8, swap(b.getInt(e + 8), spare));  // bag: parent, then (attr, value) pairs
                        for (int k = 0; k < b.getInt(e + 12); k++) {
                            b.putInt(e + size + 12 * k, swap(b.getInt(e + size + 12 * k), spare));
                            value(b, e + size + 12 * k + 4, spare);
                        }
                    }
                }
                case 0x0180 -> { for (int q = p + h; q < end; q += 4) b.putInt(q, swap(b.getInt(q), spare)); }  // XML attr ids
                case 0x0102 -> {  // XML start tag: each attribute's typed value
                    int x = p + h, start = b.getShort(x + 8) & 0xffff, size = b.getShort(x + 10) & 0xffff;
                    for (int i = 0; i < (b.getShort(x + 12) & 0xffff); i++) value(b, x + start + size * i + 12, spare);
                }
                case 0x0104 -> value(b, p + h + 4, spare);  // XML text
                default -> { }
            }
        }
    }

    static int typeSwap(byte t, int spare) { return swap(0x7f000000 | (t & 0xff) << 16, spare) >> 16 & 0xff; }

    /** Res_value (u16 size, u8 0, u8 type, u32 data): references and attribute references hold an id */
    static void value(ByteBuffer b, int p, int spare) {
        int t = b.get(p + 3);
        if (t == 1 || t == 2 || t == 7 || t == 8) b.putInt(p + 4, swap(b.getInt(p + 4), spare));
    }

    static List<String> link(Path manifest, List<String> includes, List<String> resDirs, Path apk) {
        List<String> c = new ArrayList<>(List.of("package", "-f", "--auto-add-overlay", "-M", manifest.toString(), "-F", apk.toString()));
        includes.forEach(i -> c.addAll(List.of("-I", i)));
        resDirs.forEach(d -> c.addAll(List.of("-S", d)));
        return c;
    }

    static void aapt(List<String> args) throws Exception {
        List<String> c = new ArrayList<>(List.of(AAPT));
        c.addAll(args);
        Process p = new ProcessBuilder(c).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed (exit " + p.exitValue() + "): " + String.join(" ", c));
    }

    /** `aapt dump resources`: {hex id, type, name} per resource */
    static List<String[]> dump(Path apk) throws Exception {
        Process p = new ProcessBuilder(AAPT, "dump", "resources", apk.toString()).redirectErrorStream(true).start();
        Matcher m = NAMED.matcher(new String(p.getInputStream().readAllBytes()));
        if (p.waitFor() != 0) throw new IllegalStateException("aapt dump failed: " + apk);
        List<String[]> rows = new ArrayList<>();
        while (m.find()) rows.add(new String[] {m.group(1), m.group(2), m.group(3)});
        return rows;
    }

    static String pkg(Path manifest) throws Exception {
        Matcher m = Pattern.compile("\\bpackage=\"([^\"]+)\"").matcher(read(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    static String read(Path p) throws Exception { return Files.readString(p); }

    static void write(Path p, String s) throws Exception {
        Files.createDirectories(p.getParent());
        Files.writeString(p, s);
    }

    static List<Path> list(Path dir) throws Exception {
        try (Stream<Path> s = Files.list(dir)) { return s.sorted().toList(); }
    }

    static List<Path> files(Path dir) throws Exception {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) { return s.filter(Files::isRegularFile).sorted().toList(); }
    }

    static void delete(Path dir) throws Exception {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) { for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p); }
    }
}
