/*
 * Holds the mod's settings as public fields with defaults, reads them from properties text and
 * writes a default file. load resolves FILE in a directory and either parses the file there or
 * writes defaultsText for a new one, falling back to a plain default instance on failure. parse
 * starts from a default object and overwrites a field only when its key holds a usable value,
 * clamping numbers into range.
 */
package dev.brilemex.graves.core;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * The config file, in {@code .properties} form: comments allowed, unknown keys ignored.
 */
public final class GraveConfig {

    public boolean graves = true;
    public boolean grudge = true;
    /** How much extra health the Grudge gets, as a fraction. 0.25 = plus 25%. */
    public double grudgeHealthBonus = 0.25;
    /**
     * Distances in blocks from the grave; parse clamps them so leash <= chase <= leashMax for any
     * parsed input.
     */
    public double leash = 12, chase = 18, leashMax = 32;
    public int keepXpPercent = 100;
    public boolean graveCompass = true;
    public boolean beam = true;
    /**
     * A mutable list of lowercased namespaced ids; a grudge_blacklist key replaces it entirely
     * rather than adding to it.
     */
    public List<String> grudgeBlacklist =
            new ArrayList<>(
                    List.of(
                            "minecraft:ender_dragon",
                            "minecraft:wither",
                            "minecraft:warden",
                            "minecraft:elder_guardian"));

    public static final String FILE = "grudge-graves.properties";

    public static GraveConfig parse(Reader r) throws IOException {
        Properties p = new Properties();
        p.load(r);
        GraveConfig c = new GraveConfig();
        c.graves = bool(p, "graves", c.graves);
        c.grudge = bool(p, "grudge", c.grudge);
        c.grudgeHealthBonus = clamp(num(p, "grudge_health_bonus", c.grudgeHealthBonus), 0, 4);
        c.leash = clamp(num(p, "grudge_leash", c.leash), 2, 64);
        // Each lower bound is the already clamped previous distance, so these three lines must
        // stay in this order: grudge_leash=50 with grudge_chase=20 gives chase 50.
        c.chase = clamp(num(p, "grudge_chase", c.chase), c.leash, 96);
        c.leashMax = clamp(num(p, "grudge_leash_max", c.leashMax), c.chase, 128);
        // The int default passes through num as a double, and the clamped result is truncated, so
        // 55.9 becomes 55.
        c.keepXpPercent = (int) clamp(num(p, "keep_xp_percent", c.keepXpPercent), 0, 100);
        c.graveCompass = bool(p, "grave_compass", c.graveCompass);
        c.beam = bool(p, "beam", c.beam);
        String bl = p.getProperty("grudge_blacklist");
        // A present but empty key leaves an empty list; ids without a namespace get minecraft:, so
        // " Zombie ,foo:bar" gives minecraft:zombie and foo:bar.
        if (bl != null) {
            c.grudgeBlacklist = new ArrayList<>();
            for (String s : bl.split(",")) {
                String t = s.trim().toLowerCase(Locale.ROOT);
                if (!t.isEmpty()) c.grudgeBlacklist.add(t.contains(":") ? t : "minecraft:" + t);
            }
        }
        return c;
    }

    public static GraveConfig parse(String text) {
        try {
            return parse(new StringReader(text));
        } catch (IOException e) {
            return new GraveConfig();
        }
    }

    /** Load from the config directory; write the defaults on first start. Never throws. */
    public static GraveConfig load(Path dir) {
        // An existing file is only read, never rewritten, so keys missing from it keep their
        // defaults.
        Path f = dir.resolve(FILE);
        try {
            if (Files.exists(f)) {
                try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                    return parse(r);
                }
            }
            GraveConfig c = new GraveConfig();
            Files.createDirectories(dir);
            try (Writer w = Files.newBufferedWriter(f, StandardCharsets.UTF_8)) {
                w.write(c.defaultsText());
            }
            return c;
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught too, so a malformed file, such as a bad unicode escape
            // that Properties.load rejects with IllegalArgumentException, also ends in defaults.
            return new GraveConfig();
        }
    }

    /**
     * The arguments fill the placeholders in order, and keep_xp_percent uses %d, so keepXpPercent
     * must stay an int; the output reads back through parse to the same values.
     */
    public String defaultsText() {
        return """
        # Grudge Graves
        # Everything you carry goes into a grave where you die. The mob that killed you stays to guard it.

        # false turns the mod off (the game drops items as usual)
        graves=%s
        # the killer stays at the grave as a Grudge; false = every grave is free to pick up
        grudge=%s
        # extra max health for the Grudge (0.25 = +25 percent)
        grudge_health_bonus=%s
        # the Grudge walks back when idle past this many blocks from the grave
        grudge_leash=%s
        # ... gives up a chase past this many blocks
        grudge_chase=%s
        # ... and is put back at the grave past this many
        grudge_leash_max=%s
        # mobs that never become a Grudge (ids, comma separated)
        grudge_blacklist=%s
        # share of your experience kept in the grave, 0 to 100 (vanilla drops at most 100 points)
        keep_xp_percent=%d
        # a compass pointing to the grave when you respawn
        grave_compass=%s
        # a thin beam of light above the grave, seen from far away
        beam=%s
        """
                .formatted(
                        graves,
                        grudge,
                        fmt(grudgeHealthBonus),
                        fmt(leash),
                        fmt(chase),
                        fmt(leashMax),
                        String.join(",", grudgeBlacklist),
                        keepXpPercent,
                        graveCompass,
                        beam);
    }

    /**
     * Whole numbers are written without a fraction, 12.0 as 12, others through Double.toString,
     * 0.25 as 0.25.
     */
    private static String fmt(double d) {
        return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
    }

    /**
     * Case-insensitive after trimming: true, yes, on, 1 and false, no, off, 0 are accepted;
     * anything else, such as maybe, keeps d.
     */
    private static boolean bool(Properties p, String k, boolean d) {
        String v = p.getProperty(k);
        if (v == null) return d;
        v = v.trim().toLowerCase(Locale.ROOT);
        if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) return true;
        if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) return false;
        return d;
    }

    private static double num(Properties p, String k, double d) {
        String v = p.getProperty(k);
        if (v == null) return d;
        try {
            // A comma decimal separator is accepted, so 0,5 reads as 0.5; NaN and Infinity parse
            // but fail isFinite and return d.
            double x = Double.parseDouble(v.trim().replace(',', '.'));
            return Double.isFinite(x) ? x : d;
        } catch (NumberFormatException e) {
            return d;
        }
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
