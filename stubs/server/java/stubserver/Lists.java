/*
 * Stand-in for the canton's servers (for the tests and the start command), not part of the app:
 * the XML lists, each computed from the records in stubs/server/data filtered by the request.
 */
package stubserver;

import static stubserver.StubServer.esc;
import static stubserver.StubServer.records;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Req;

/**
 * Answers list requests with XML built from data records: each handler filters the records
 * selected by `of` (file, kind and request language) using request parameters or path segments,
 * sorts them, and cuts one page with `page` (10 items, page 1 when `pageno` is missing or
 * unparsable). It then turns each record into an item holding `id` plus the named fields in the
 * request language (`f` prefers `name.fr`/`name.de` over `name` and substitutes
 * `{lang}`/`{LANG}`), and serializes the items with `list` into `result`/container/`item`
 * elements. Distance filters in `near` and `youth` use the haversine formula with an earth radius
 * of 6371 km, and `near` lists everything by title when `dist` is 0 or missing. Handlers return
 * null for a path they do not match, and no mutable state is kept between calls.
 */
final class Lists {

    private static final int PAGE = 10;

    private Lists() {
    }

    // ------------------------------------------------------------------ www.vs.ch

    /** News: filtered by SD, Codes, ServiceID, cat, view; newest first; pageno, maxelement. */
    static Answer news(Req r) throws IOException {
        List<Map<String, String>> l = of("news.txt", null, r.lang());
        l.removeIf(rec -> !Arrays.stream(new String[] {"SD", "Codes", "ServiceID", "cat", "view"})
                .allMatch(k -> r.param(k) == null || r.param(k).equals(rec.get(k))));
        return dated(r, l);
    }

    /** Police feed and photo galleries: the language's records, newest first. */
    static Answer dated(Req r, String file) throws IOException {
        return dated(r, of(file, null, r.lang()));
    }

    private static Answer dated(Req r, List<Map<String, String>> l) {
        l.sort(Comparator.comparing((Map<String, String> x) -> day(x.get("date"))).reversed());
        return list("data", items(page(l, r.param("pageno"), r.param("maxelement")), r.lang(), "title", "date", "url"));
    }

    /** Crèches: places near lat/long, categories, communes, districts, places by id filters. */
    static Answer creches(Req r) throws IOException {
        String lang = r.lang();
        Map<String, Map<String, String>> communes = byId(of("geography.txt", "commune", lang));
        List<Map<String, String>> places = of("creches.txt", "place", lang);
        String cat = r.param("categoryID"), com = r.param("comrefID"), dis = r.param("districtID");
        boolean free = "1".equals(r.param("disponible"));
        places.removeIf(p -> cat != null && !cat.equals(p.get("category")) || com != null && !com.equals(p.get("commune"))
                || dis != null && !dis.equals(communes.get(p.get("commune")).get("district"))
                || free && Integer.parseInt(p.get("free")) <= 0);
        List<Map<String, String>> out = new ArrayList<>();
        switch (r.path.substring("/Public/public_sta/".length())) {
            case "list.2.xml.asp":
                for (Near n : near(places, r)) {
                    Map<String, String> it = item(n.rec, lang, "title", "url");
                    it.put("text", f(communes.get(n.rec.get("commune")), "title", lang) + n.label());
                    out.add(it);
                }
                return list("data", page(out, r.param("pageno"), null));
            case "list.xml.asp":
                for (Map<String, String> p : sorted(places, lang)) {
                    Map<String, String> it = item(p, lang, "title", "url");
                    int n = Integer.parseInt(p.get("free"));
                    it.put("text", f(communes.get(p.get("commune")), "title", lang) + " – "
                            + (n <= 0 ? (lang.equals("fr") ? "complet" : "voll belegt") : lang.equals("fr")
                                    ? n + (n == 1 ? " place libre" : " places libres") : n + (n == 1 ? " freier Platz" : " freie Plätze")));
                    out.add(it);
                }
                return list("data", page(out, r.param("pageno"), null));
            case "category_list.xml.asp":
                return having(of("creches.txt", "category", lang), places, p -> p.get("category"), lang);
            case "commune_list.xml.asp":
                return having(new ArrayList<>(communes.values()), places, p -> p.get("commune"), lang);
            case "district_list.xml.asp":
                return having(of("geography.txt", "district", lang), places,
                        p -> communes.get(p.get("commune")).get("district"), lang);
            default:
                return null;
        }
    }

    /** The entities that at least one of the places refers to, by title. */
    private static Answer having(List<Map<String, String>> all, List<Map<String, String>> places,
            Function<Map<String, String>, String> ref, String lang) {
        List<Map<String, String>> used = new ArrayList<>(all);
        used.removeIf(e -> places.stream().noneMatch(p -> e.get("id").equals(ref.apply(p))));
        return list("data", items(sorted(used, lang), lang, "title"));
    }

    /** Public offices: all (dist 0) or those within dist km of lat/long, with their address. */
    static Answer offices(Req r) throws IOException {
        String lang = r.lang();
        List<Map<String, String>> out = new ArrayList<>();
        for (Near n : near(of("offices.txt", null, lang), r)) {
            Map<String, String> it = item(n.rec, lang, "title", "url");
            it.put("text", f(n.rec, "text", lang) + n.label());
            out.add(it);
        }
        return list("data", page(out, r.param("pageno"), null));
    }

    /** Agenda: events of year, of month (this year), or from today on; by date; pageno. */
    static Answer agenda(Req r) throws IOException {
        String year = r.param("year"), month = r.param("month");
        LocalDate today = LocalDate.now();
        List<Map<String, String>> l = of("agenda.txt", null, r.lang());
        l.removeIf(e -> {
            LocalDate d = day(e.get("date"));
            if (year == null && month == null) return d.isBefore(today);
            return !String.valueOf(d.getYear()).equals(year == null ? String.valueOf(today.getYear()) : year)
                    || month != null && !String.valueOf(d.getMonthValue()).equals(month.replaceFirst("^0", ""));
        });
        l.sort(Comparator.comparing(e -> day(e.get("date"))));
        return list("data", items(page(l, r.param("pageno"), null), r.lang(), "title", "date", "url"));
    }

    // ------------------------------------------------------------------ votel.vs.ch

    private static final Pattern VOTEL = Pattern.compile("/sites/votel/(?i:fr|de)/1/(mobile_init|mobile_list"
            + "|mobile_archive/([0-9_]+)|mobile_data/(region|district|commune)/([^/]+)/mobile)");

    /** Ballot date, current objects, archives, results of an object by region/district/commune. */
    static Answer votel(Req r) throws IOException {
        Matcher m = VOTEL.matcher(r.path);
        if (!m.matches()) return null;
        String lang = r.lang();
        List<Map<String, String>> ballots = of("votel.txt", "ballot", lang);
        ballots.sort(Comparator.comparing((Map<String, String> b) -> day(b.get("date"))).reversed());
        Map<String, Map<String, String>> ballotById = byId(ballots);
        String current = ballots.get(0).get("id");
        List<Map<String, String>> objects = of("votel.txt", "object", lang);
        List<Map<String, String>> communes = of("geography.txt", "commune", lang);
        Map<String, Map<String, int[]>> counts = new TreeMap<>();
        for (Map<String, String> c : of("votel.txt", "count", lang)) {
            Map<String, int[]> byCommune = new TreeMap<>();
            for (String v : c.get("communes").split("\\s+")) {
                String[] x = v.split(":");
                byCommune.put(x[0], new int[] {Integer.parseInt(x[1]), Integer.parseInt(x[2])});
            }
            counts.put(c.get("object"), byCommune);
        }
        List<Map<String, String>> out = new ArrayList<>();
        if (m.group(1).equals("mobile_init")) {
            out.add(item(ballots.get(0), lang, "title", "date"));
        } else if (m.group(1).equals("mobile_list") || m.group(2) != null) {
            List<String> types = m.group(2) == null ? null : Arrays.asList(m.group(2).split("_"));
            for (Map<String, String> o : objects) {
                boolean now = o.get("ballot").equals(current);
                if (types == null ? !now : now || !types.contains(o.get("type"))) continue;
                Map<String, String> ballot = ballotById.get(o.get("ballot"));
                Map<String, String> it = item(o, lang, "title");
                int counted = counts.getOrDefault(o.get("id"), Map.of()).size();
                it.put("date", ballot.get("date"));
                it.put("year", ballot.get("date").substring(6));
                it.put("url", "https://votel.vs.ch/sites/votel/" + lang.toUpperCase() + "/1/result/object/" + o.get("id") + "/mobile");
                it.put("results", counted == 0 ? "CLOSED" : "OPEN");
                it.put("pourcent", String.valueOf(Math.round(100.0 * counted / communes.size())));
                out.add(it);
            }
            out.sort(Comparator.comparing((Map<String, String> it) -> day(it.get("date"))).reversed());
        } else {
            String level = m.group(3), id = m.group(4);
            if (objects.stream().noneMatch(o -> o.get("id").equals(id))) return null;
            Map<String, int[]> count = counts.getOrDefault(id, Map.of());
            Map<String, Map<String, String>> districts = byId(of("geography.txt", "district", lang));
            Map<String, Map<String, String>> regions = byId(of("geography.txt", "region", lang));
            Map<String, List<String>> groups = new TreeMap<>();
            Map<String, Map<String, String>> entity = new TreeMap<>();
            for (Map<String, String> c : communes) {
                Map<String, String> e = level.equals("commune") ? c : districts.get(c.get("district"));
                if (level.equals("region")) e = regions.get(e.get("region"));
                groups.computeIfAbsent(e.get("id"), k -> new ArrayList<>()).add(c.get("id"));
                entity.put(e.get("id"), e);
            }
            for (Map.Entry<String, List<String>> g : groups.entrySet()) {
                int yes = 0, no = 0, counted = 0;
                for (String c : g.getValue()) {
                    int[] v = count.get(c);
                    if (v != null) {
                        yes += v[0];
                        no += v[1];
                        counted++;
                    }
                }
                Map<String, String> it = item(entity.get(g.getKey()), lang, "title");
                boolean fr = lang.equals("fr");
                it.put("text", counted == 0 ? (fr ? "Pas encore de résultat" : "Noch kein Resultat")
                        : String.format(Locale.ROOT, fr ? "Oui %.1f %% – Non %.1f %%" : "Ja %.1f %% – Nein %.1f %%",
                                100.0 * yes / (yes + no), 100.0 * no / (yes + no))
                                + (counted < g.getValue().size() ? " (" + counted + "/" + g.getValue().size() + ")" : ""));
                it.put("results", counted == 0 ? "CLOSED" : "OPEN");
                it.put("pourcent", String.valueOf(Math.round(100.0 * counted / g.getValue().size())));
                out.add(it);
            }
            out.sort(Comparator.comparing(it -> plain(it.get("title"))));
        }
        return list("data", out);
    }

    // ------------------------------------------------------------------ apps.vs.ch

    /** Legislation: categories, laws of a category, pending, archive (by year), title search. */
    static Answer legislation(Req r) throws IOException {
        String lang = r.lang();
        List<Map<String, String>> laws = of("legislation.txt", "law", lang);
        String node = r.param("nodeid"), year = r.param("year");
        switch (r.path) {
            case "/legxml/site/mobile.arbo.xml.php":
                List<Map<String, String>> nodes = of("legislation.txt", "node", lang);
                nodes.removeIf(n -> node == null ? n.get("parent") != null : !node.equals(n.get("parent")));
                return list("data", items(nodes, lang, "title"));
            case "/legxml/site/mobile.arbolaws.xml.php":
                laws.removeIf(l -> !l.get("status").equals("force") || !l.get("node").equals(node));
                laws.sort(Comparator.comparing(l -> l.get("id")));
                return list("data", law(laws, lang));
            case "/legxml/site/mobile.waiting.xml.php":
                laws.removeIf(l -> !l.get("status").equals("pending"));
                laws.sort(Comparator.comparing((Map<String, String> l) -> day(l.get("date"))).reversed());
                return list("data", law(laws, lang));
            case "/legxml/site/mobile.archive.xml.php":
                laws.removeIf(l -> !l.get("status").equals("archive") || year != null && !year.equals(l.get("year")));
                laws.sort(Comparator.comparing((Map<String, String> l) -> l.get("year")).reversed()
                        .thenComparing(l -> f(l, "title", lang)));
                return list("data", law(laws, lang));
            case "/legxml/site/mobile.search.xml.php":
                String words = plain(r.param("norm_title") == null ? "" : r.param("norm_title"));
                laws.removeIf(l -> words.isBlank()
                        || !Arrays.stream(words.split("\\s+")).allMatch(plain(f(l, "title", lang))::contains));
                return list("datas", law(sorted(laws, lang), lang));
            default:
                return null;
        }
    }

    private static List<Map<String, String>> law(List<Map<String, String>> laws, String lang) {
        List<Map<String, String>> out = items(laws, lang, "title", "date", "url", "year");
        for (Map<String, String> it : out) it.put("number", it.get("id"));
        return out;
    }

    // ------------------------------------------------------------------ www.mobile-vs.ch

    /** Agriculture root, pear/apple and apricot lists and years, vine years and results, youth. */
    static Answer agriculture(Req r) throws IOException {
        String lang = r.lang();
        String[] s = r.path.substring("/agri/sites/agri/".length()).split("/");
        if (s.length == 1 && s[0].isEmpty()) return list("data", items(of("agriculture.txt", "root", lang), lang, "title", "url"));
        if (s.length >= 4 && s[1].equals("13") && s[2].equals("content")) return youth(r, Arrays.copyOfRange(s, 3, s.length));
        if (s.length < 4 || !s[1].equals("12")) return null;
        String kind = s[2].equals("vilist") ? "vine" : s.length == 5 && s[2].equals("list") ? s[3] : null;
        String year = s[s.length - 1];
        if (kind == null || !List.of("vine", "pommepoire", "abricots").contains(kind)
                || kind.equals("vine") && !(s.length == 4 && year.equals("year") || s.length == 5 && s[3].equals("result"))) {
            return null;
        }
        List<Map<String, String>> l = of("agriculture.txt", kind, lang);
        if (year.equals("year")) {
            // read through HTTPXMLParser: the year is child 1 of an apricot item and child 0 of
            // a vine item (no whitespace inside the items)
            List<Map<String, String>> years = new ArrayList<>();
            l.stream().map(x -> x.get("year")).distinct().sorted(Comparator.reverseOrder()).forEach(y -> {
                Map<String, String> it = new LinkedHashMap<>();
                if (!kind.equals("vine")) it.put("id", y);
                it.put("year", y);
                if (kind.equals("vine")) it.put("id", y);
                years.add(it);
            });
            return list("data", years);
        }
        l.removeIf(x -> !x.get("year").equals(year));
        l.sort(Comparator.comparing((Map<String, String> x) -> day(x.get("date"))).reversed());
        List<Map<String, String>> out = items(l, lang, "title", "date", "url", "year");
        if (kind.equals("vine")) {
            for (int i = 0; i < l.size(); i++) {
                Map<String, String> v = l.get(i);
                out.get(i).put("text", String.format(lang.equals("fr") ? "Sucre %s °Oe · Acidité %s g/l · Baie %s g"
                        : "Zucker %s °Oe · Säure %s g/l · Beere %s g", v.get("sugar"), v.get("acidity"), v.get("weight")));
            }
        }
        return list("data", out);
    }

    /** Youth content: path keys pageno, coll, mediatypeid, geo=lat:long:km, orderby. */
    private static Answer youth(Req r, String[] segments) throws IOException {
        Map<String, String> keys = new LinkedHashMap<>();
        for (String seg : segments) {
            int i = seg.indexOf('=');
            if (i > 0) keys.put(seg.substring(0, i), seg.substring(i + 1));
        }
        String lang = r.lang();
        List<Map<String, String>> l = of("youth.txt", null, lang);
        for (String k : new String[] {"coll", "mediatypeid"}) {
            if (keys.containsKey(k)) l.removeIf(x -> !keys.get(k).equals(x.get(k)));
        }
        if (keys.containsKey("geo")) {
            String[] g = keys.get("geo").split(":");
            double lat = Double.parseDouble(g[0]), lon = Double.parseDouble(g[1]), dist = g.length > 2 ? Double.parseDouble(g[2]) : 0;
            l.removeIf(x -> x.get("lat") == null || dist > 0 && km(lat, lon, x) > dist);
        }
        Comparator<Map<String, String>> order = Comparator.comparing(x -> day(x.get("mediadate")));
        l.sort("mediadate_ASC".equals(keys.get("orderby")) ? order : order.reversed());
        List<Map<String, String>> out = items(page(l, keys.get("pageno"), null), lang, "title", "mediadate", "url");
        for (Map<String, String> it : out) it.put("wsid", "13");
        return list("data", out);
    }

    // ------------------------------------------------------------------ helpers

    /** A field in the language (name.fr / name.de, else name), {lang}/{LANG} replaced. */
    static String f(Map<String, String> rec, String name, String lang) {
        String v = rec.getOrDefault(name + "." + lang, rec.get(name));
        return v == null ? null : v.replace("{lang}", lang).replace("{LANG}", lang.toUpperCase());
    }

    /** The records of a file of that kind (any if null) in that language (or in both). */
    static List<Map<String, String>> of(String file, String kind, String lang) throws IOException {
        List<Map<String, String>> l = new ArrayList<>(records(file));
        l.removeIf(x -> kind != null && !kind.equals(x.get("kind")) || x.get("lang") != null && !x.get("lang").equals(lang));
        return l;
    }

    private static Map<String, Map<String, String>> byId(List<Map<String, String>> l) {
        Map<String, Map<String, String>> m = new LinkedHashMap<>();
        for (Map<String, String> x : l) m.put(x.get("id"), x);
        return m;
    }

    /** Items with id (always: the app needs it) and the named fields the record has. */
    private static Map<String, String> item(Map<String, String> rec, String lang, String... names) {
        Map<String, String> it = new LinkedHashMap<>();
        it.put("id", rec.getOrDefault("id", ""));
        for (String n : names) if (f(rec, n, lang) != null) it.put(n, f(rec, n, lang));
        return it;
    }

    private static List<Map<String, String>> items(List<Map<String, String>> l, String lang, String... names) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> rec : l) out.add(item(rec, lang, names));
        return out;
    }

    private static List<Map<String, String>> sorted(List<Map<String, String>> l, String lang) {
        List<Map<String, String>> s = new ArrayList<>(l);
        s.sort(Comparator.comparing(x -> plain(f(x, "title", lang))));
        return s;
    }

    /** Page pageno (1 for 0 or none) of PAGE items, at most maxelement. */
    private static <T> List<T> page(List<T> l, String pageno, String maxelement) {
        int p = 1, max = PAGE;
        try {
            p = Math.max(1, Integer.parseInt(pageno));
        } catch (RuntimeException e) {
            // first page
        }
        try {
            max = Math.min(PAGE, Integer.parseInt(maxelement));
        } catch (RuntimeException e) {
            // a full page
        }
        int from = Math.min(l.size(), (p - 1) * PAGE);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + max)));
    }

    static LocalDate day(String d) {
        try {
            return LocalDate.parse(d, StubServer.DAY);
        } catch (RuntimeException e) {
            return LocalDate.MIN;
        }
    }

    /** Lower case without accents, for search and alphabetical order. */
    private static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private record Near(Map<String, String> rec, double km) {
        String label() {
            return km < 0 ? "" : String.format(Locale.ROOT, " – %.1f km", km);
        }
    }

    /** dist 0 (or none): all, by title; else those within dist km of lat/long, nearest first. */
    private static List<Near> near(List<Map<String, String>> l, Req r) {
        double lat = r.num("lat", 0), lon = r.num("long", 0), dist = r.num("dist", 0);
        List<Near> out = new ArrayList<>();
        for (Map<String, String> x : sorted(l, r.lang())) {
            double d = km(lat, lon, x);
            if (dist <= 0) out.add(new Near(x, -1));
            else if (d <= dist) out.add(new Near(x, d));
        }
        out.sort(Comparator.comparingDouble(n -> n.km));
        return out;
    }

    private static double km(double lat, double lon, Map<String, String> x) {
        double la = Math.toRadians(Double.parseDouble(x.get("lat"))), lo = Math.toRadians(Double.parseDouble(x.get("long")));
        double a = Math.pow(Math.sin((la - Math.toRadians(lat)) / 2), 2)
                + Math.cos(la) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin((lo - Math.toRadians(lon)) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    /**
     * result/container/item… The app re-decodes as UTF-8 the ISO-8859-1 bytes of the title of an
     * item whose wsid is 13 and again of one whose url holds /12/ (youth and agriculture): those
     * titles are sent encoded that many times, so that the app shows them right.
     */
    private static Answer list(String container, List<Map<String, String>> items) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result><" + container + ">\n");
        for (Map<String, String> it : items) {
            String title = it.get("title");
            int times = ("13".equals(it.get("wsid")) ? 1 : 0)
                    + (it.getOrDefault("url", "").toLowerCase().contains("/12/") ? 1 : 0);
            for (int i = 0; title != null && i < times; i++) {
                title = new String(title.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
            }
            b.append("<item>");
            for (Map.Entry<String, String> e : it.entrySet()) {
                String v = e.getKey().equals("title") ? title : e.getValue();
                b.append('<').append(e.getKey()).append('>').append(esc(v)).append("</").append(e.getKey()).append('>');
            }
            b.append("</item>\n");
        }
        return Answer.xml(b.append("</").append(container).append("></result>\n").toString());
    }
}
