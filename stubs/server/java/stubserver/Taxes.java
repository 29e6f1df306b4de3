/*
 * Stand-in for the canton's servers (for the tests and the start command), not part of the app:
 * the tax calculator. POST form field data = calculetteParameters XML; answers
 * calculetteResults computed with the made-up schedule of stubs/server/data/tax.txt and the
 * commune coefficients of geography.txt. Unreadable or invalid requests get a plain-text
 * error page with status 500.
 */
package stubserver;

import static stubserver.StubServer.records;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Req;

final class Taxes {

    private final Document d;
    private final Map<String, Double> years = new LinkedHashMap<>();
    private final Map<String, List<double[]>> scales = new HashMap<>();
    private final Map<String, Double> params = new HashMap<>();
    private final Map<String, Map<String, String>> communes = new LinkedHashMap<>();

    private Taxes(Document d) throws IOException {
        this.d = d;
        for (Map<String, String> rec : records("tax.txt")) {
            switch (rec.get("kind")) {
                case "year" -> years.put(rec.get("annee"), Double.parseDouble(rec.get("indexation")));
                case "scale" -> scales.computeIfAbsent(rec.get("scale"), k -> new ArrayList<>())
                        .add(new double[] {Double.parseDouble(rec.get("from")), Double.parseDouble(rec.get("rate"))});
                default -> rec.forEach((k, v) -> {
                    if (!k.equals("kind")) params.put(k, Double.parseDouble(v));
                });
            }
        }
        for (Map<String, String> c : records("geography.txt")) if ("commune".equals(c.get("kind"))) communes.put(c.get("id"), c);
    }

    static Answer answer(Req r) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = f.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // no "[Fatal Error]" on stderr
            doc = builder.parse(new InputSource(new StringReader(r.param("data"))));
        } catch (Exception e) {
            return error("the form field data is missing or is not readable XML");
        }
        try {
            return Answer.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<calculetteResults>"
                    + new Taxes(doc).answer() + "</calculetteResults>\n");
        } catch (IllegalArgumentException e) {
            return error(e.getMessage());
        }
    }

    private static Answer error(String why) {
        return new Answer(500, "text/plain; charset=UTF-8", "Erreur 500 - calculette: " + why + "\n");
    }

    private String answer() {
        String type = text("typeCalculetteEnum"), step = text("typeTraitementEnum"), year = text("annee");
        if (!List.of("RF", "PC", "GL", "PM", "FO").contains(type)) throw new IllegalArgumentException("unknown typeCalculetteEnum " + type);
        if ("ANNEES".equals(step)) {
            StringBuilder b = new StringBuilder();
            for (String y : years.keySet()) b.append(e("annee", y));
            return e("anneesFiscales", b.toString());
        }
        if (!years.containsKey(year)) throw new IllegalArgumentException("unknown fiscal year " + year);
        double index = years.get(year);
        if ("PARAMETRES".equals(step)) {
            StringBuilder b = new StringBuilder();
            communes.values().stream().sorted(Comparator.comparing(c -> c.get("title.fr"))).forEach(c -> b.append(e("communeParameter",
                    e("libelleCommune", StubServer.esc(c.get("title.fr"))) + e("coefficientImposition", c.get("coefficient"))
                    + e("tauxIndexation", pct(index)) + e("idCommune", c.get("id")))));
            return e("communes", b.toString());
        }
        if (!"CALCUL".equals(step)) throw new IllegalArgumentException("unknown typeTraitementEnum " + step);
        return switch (type) {
            case "RF" -> income(index, false);
            case "FO" -> income(index, true);
            case "PC" -> capital(index);
            case "GL" -> gains(index);
            default -> company();
        };
    }

    /** RF (private persons) and FO (expenditure-based): income and wealth, canton, commune, federal. */
    private String income(double index, boolean fo) {
        double div = "MARIE".equals(text("etatCivil")) ? p("splitting") : 1;
        double children = fo ? 0 : amount("nbEnfants");
        double coef = fo ? p("coefficientWithoutCommune") : coefficient();
        double income = amount("revenuCantonCommune"), wealth = amount("fortuneCantonCommune");
        double incomeF = amount("revenuConfederation");
        double rate = rate("income", or(amount("revenuDetCantonCommune"), income) / div);
        double rateF = rate("federal", or(amount("revenuDetConfederation"), incomeF) / div);
        double brut = r05(income * rate / 100);
        double reduction = fo ? Math.min(brut, r05(amount("rendementCapitalCantonCommune") * rate / 100 * p("capitalYieldReduction") / 100)) : 0;
        double abatement = r05((brut - reduction) * index / 100);
        double rebate = Math.min(brut - reduction - abatement, children * p("childCanton"));
        double fortune = r05(wealth * rate("wealth", or(amount("fortuneDetCantonCommune"), wealth)) / 100);
        double brutF = r05(incomeF * rateF / 100);
        double rebateF = Math.min(brutF, children * p("childFederal"));
        double[] canton = {brut, reduction, abatement, rebate, fortune};
        double[] commune = {r05(brut * coef), r05(reduction * coef), r05(abatement * coef), r05(rebate * coef), r05(fortune * coef)};
        double[] federal = {brutF, 0, 0, rebateF, 0};
        StringBuilder b = new StringBuilder();
        double[] totals = new double[2];
        String[] names = {"impotCanton", "impotCommune", "impotConfederation"};
        double[][] levels = {canton, commune, federal};
        for (int i = 0; i < 3; i++) {
            double[] v = levels[i];
            double net = v[0] - v[1] - v[2] - v[3];
            totals[0] += net;
            totals[1] += v[4];
            b.append(e(names[i], e("impotRevenuBrut", m(v[0])) + (fo ? e("reductionRendementCapital", m(v[1])) : "")
                    + e("abattement", m(v[2])) + (fo ? "" : e("rabais", m(v[3]))) + e("impotRevenuNet", m(net))
                    + e("impotFortune", m(v[4])) + e("impotTotal", m(net + v[4]))));
        }
        b.append(e("totalRevenu", m(totals[0]))).append(e("totalFortune", m(totals[1])))
                .append(e("totalImpot", m(totals[0] + totals[1])));
        return e(fo ? "impotsFO" : "impotsRF", b.toString());
    }

    /** PC (capital benefits): each spouse at the income rate of the annuity the capital buys. */
    private String capital(double index) {
        double coef = coefficient();
        boolean married = "MARIE".equals(text("etatCivil"));
        double[] one = person("Contribuable", index, coef);
        double[] two = married ? person("Conjoint", index, coef) : new double[7];
        StringBuilder b = new StringBuilder();
        String[] who = {"contribuable", "conjoint"};
        double[][] v = {one, two};
        for (int i = 0; i < 2; i++) {
            b.append(e(who[i], e("tauxConversion", pct(v[i][0])) + e("tauxCommune", pct(v[i][2]))
                    + e("tauxCanton", pct(v[i][1])) + e("tauxConfederation", pct(v[i][3]))));
        }
        double canton = one[4] + two[4], commune = one[5] + two[5], federal = one[6] + two[6];
        b.append(e("impotCanton", m(canton))).append(e("impotCommune", m(commune)))
                .append(e("impotConfederation", m(federal))).append(e("totalImpot", m(canton + commune + federal)));
        return e("impotsPC", b.toString());
    }

    /** {conversion, canton, commune, federal rate, canton, commune, federal tax} of one person. */
    private double[] person(String who, double index, double coef) {
        double amount = amount("montant" + who);
        double age = amount("age" + who) > 0 ? amount("age" + who) : 65;
        double conversion = Math.round(Math.max(1, Math.min(10, p("conversionBase") + (age - 65) * p("conversionPerYear")
                + ("FEMININ".equals(text("genre" + who)) ? p("conversionWomen") : 0))) * 100) / 100.0;
        double canton = round2(rate("income", amount * conversion / 100) * (1 - index / 100));
        double commune = round2(canton * coef);
        double federal = round2(rate("federal", amount) * p("capitalFederalShare") / 100);
        return new double[] {conversion, canton, commune, federal,
            r05(amount * canton / 100), r05(amount * commune / 100), r05(amount * federal / 100)};
    }

    /** GL (lottery gains): canton tax less the credit, commune tax = canton tax times coefficient. */
    private String gains(double index) {
        double coef = coefficient();
        double with = amount("gainsAvecDeduction"), without = amount("gainsSansDeduction");
        double taxable = Math.max(0, with - Math.min(with * p("gainCostDeduction") / 100, p("gainCostDeductionMax"))
                + without + amount("gainsEnNature") - amount("deductionMises"));
        if (taxable < p("gainExemption")) taxable = 0;
        double canton = r05(taxable * p("gainRate") * (1 - index / 100) / 100);
        double credit = Math.min(canton, r05(without * p("gainCredit") / 100));
        double commune = r05(canton * coef);
        return e("impotsGL", e("impotCanton", e("impotGains", m(canton)) + e("deductionImpotAnticipe", m(credit))
                + e("impotTotal", m(canton - credit))) + e("impotCommune", e("impotGains", m(commune)) + e("impotTotal", m(commune)))
                + e("totalImpot", m(canton - credit + commune)));
    }

    /** PM (legal persons): profit and capital in two tiers, land; commune with a coefficient. */
    private String company() {
        double coef = p("coefficientWithoutCommune"), fed = p("profitFederal");
        double capital = amount("capitalPropre"), land = amount("valeurFiscale");
        double net = r05(amount("beneficeBrut") / (1 + fed / 100));
        double p1 = Math.min(net, p("profitTier")), c1 = Math.min(capital, p("capitalTier"));
        // profit tier 1 and 2, capital tier 1 and 2, land: {tax, rate}
        double[][] canton = {
            {r05(p1 * p("profitRate1") / 100), p("profitRate1")}, {r05((net - p1) * p("profitRate2") / 100), p("profitRate2")},
            {r05(c1 * p("capitalRate1") / 100), p("capitalRate1")}, {r05((capital - c1) * p("capitalRate2") / 100), p("capitalRate2")},
            {r05(land * p("landRate") / 100), p("landRate")}};
        double[][] commune = new double[5][];
        for (int i = 0; i < 5; i++) commune[i] = new double[] {r05(canton[i][0] * coef), round2(canton[i][1] * coef)};
        double federalProfit = r05(net * fed / 100);
        double[][] federal = {{federalProfit, fed}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
        StringBuilder b = new StringBuilder();
        double[] totals = new double[3];
        String[] names = {"impotCanton", "impotCommune", "impotConfederation"};
        double[][][] levels = {canton, commune, federal};
        for (int i = 0; i < 3; i++) {
            double[][] v = levels[i];
            double profit = v[0][0] + v[1][0], cap = v[2][0] + v[3][0];
            totals[0] += profit;
            totals[1] += cap;
            totals[2] += v[4][0];
            b.append(e(names[i], e("impotBenefice", m(profit)) + e("impotBeneficePalier1", m(v[0][0]))
                    + e("tauxBeneficePalier1", pct(v[0][1])) + e("impotBeneficePalier2", m(v[1][0]))
                    + e("tauxBeneficePalier2", pct(v[1][1])) + e("impotCapital", m(cap))
                    + e("tauxCapital", pct(capital > 0 ? cap / capital * 100 : 0)) + e("impotCapitalPalier1", m(v[2][0]))
                    + e("tauxCapitalPalier1", pct(v[2][1])) + e("impotCapitalPalier2", m(v[3][0]))
                    + e("tauxCapitalPalier2", pct(v[3][1])) + e("impotFoncier", m(v[4][0]))
                    + e("tauxFoncier", pct(v[4][1])) + e("impotTotal", m(profit + cap + v[4][0]))));
        }
        b.append(e("beneficeNet", m(net))).append(e("totalBenefice", m(totals[0]))).append(e("totalCapital", m(totals[1])))
                .append(e("totalFoncier", m(totals[2]))).append(e("totalImpot", m(totals[0] + totals[1] + totals[2])));
        return e("impotsPM", b.toString());
    }

    // ------------------------------------------------------------------ helpers

    /** Effective rate (%) of the amount on a scale of marginal rates. */
    private double rate(String scale, double amount) {
        List<double[]> s = scales.get(scale);
        double tax = 0;
        for (int i = 0; i < s.size(); i++) {
            double top = i + 1 < s.size() ? s.get(i + 1)[0] : Double.MAX_VALUE;
            if (amount > s.get(i)[0]) tax += (Math.min(amount, top) - s.get(i)[0]) * s.get(i)[1] / 100;
        }
        return amount > 0 ? tax / amount * 100 : 0;
    }

    private double coefficient() {
        Map<String, String> c = communes.get(text("idCommune"));
        if (c == null) throw new IllegalArgumentException("unknown idCommune " + text("idCommune"));
        return Double.parseDouble(c.get("coefficient"));
    }

    private double p(String name) {
        return params.get(name);
    }

    private String text(String name) {
        NodeList l = d.getElementsByTagName(name);
        return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
    }

    /** A posted amount: 0 when absent, empty, "null", unreadable or negative. */
    private double amount(String name) {
        try {
            return Math.max(0, Double.parseDouble(text(name).replace("'", "").replace(',', '.')));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double or(double value, double otherwise) {
        return value > 0 ? value : otherwise;
    }

    private static double r05(double v) {
        return Math.round(v * 20) / 20.0;
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String m(double v) {
        return String.format(Locale.ROOT, "%.2f", r05(v));
    }

    private static String pct(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String e(String name, String content) {
        return "<" + name + ">" + content + "</" + name + ">";
    }
}
