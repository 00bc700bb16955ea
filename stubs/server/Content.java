// A stand-in for the app's server, for runs and tests here: the content a real server holds,
// read from data.txt beside this file, plus the generated images and silent MP3s it serves.

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * data.txt holds one record a line, "kind|field|field|...", the last field taking the rest of the
 * line; lines starting with # and blank lines are skipped. The kinds and their field counts are in
 * FIELDS.
 */
final class Content {
    private static final Map<String, Integer> FIELDS = Map.ofEntries(
            Map.entry("version", 3), Map.entry("image", 4), Map.entry("reason", 1),
            Map.entry("ktype", 2), Map.entry("article", 5), Map.entry("audio", 2),
            Map.entry("channel", 2), Map.entry("radio", 10), Map.entry("tpltype", 3),
            Map.entry("tpl", 6));

    private final Map<String, List<String[]>> records = new HashMap<>();
    final String base;

    Content(Path file, String base) throws IOException {
        this.base = base;
        int n = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            if (line.isBlank() || line.startsWith("#")) continue;
            String kind = line.substring(0, Math.max(line.indexOf('|'), 0));
            Integer count = FIELDS.get(kind);
            String[] f = line.substring(kind.length() + 1).split("\\|", count == null ? 1 : count);
            if (count == null || f.length != count)
                throw new IOException(file + ":" + n + ": bad record: " + line);
            records.computeIfAbsent(kind, k -> new ArrayList<>()).add(f);
        }
        for (String k : new String[] {"version", "image"})
            if (all(k).isEmpty()) throw new IOException(file + ": no " + k + " record");
    }

    List<String[]> all(String kind) {
        return records.getOrDefault(kind, List.of());
    }

    /** The record of this kind whose first field is key, or null. */
    String[] find(String kind, String key) {
        for (String[] r : all(kind)) if (r[0].equals(key)) return r;
        return null;
    }

    /** Data-file URLs starting with / are on this server. */
    String url(String s) {
        return s.startsWith("/") ? base + s : s;
    }

    String imageUrl(String name) {
        return base + "/images/" + name + ".png";
    }

    /** The image named in an "image" record: a solid colour PNG of its size, or null. */
    byte[] image(String name) {
        String[] r = find("image", name);
        if (r == null) return null;
        BufferedImage img = new BufferedImage(Integer.parseInt(r[1]), Integer.parseInt(r[2]),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(r[3], 16)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        return png(img);
    }

    /**
     * A template picture of the given size in the template's colour: a frame with a transparent
     * middle, or for a preview the same frame on white.
     */
    byte[] templateImage(String[] tpl, int w, int h, boolean preview) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        if (preview) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
        }
        g.setColor(new Color(Integer.parseInt(tpl[5], 16)));
        int b = Math.max(2, Math.min(w, h) / 12);
        g.fillRect(0, 0, w, b);
        g.fillRect(0, h - b, w, b);
        g.fillRect(0, 0, b, h);
        g.fillRect(w - b, 0, b, h);
        g.dispose();
        return png(img);
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Silence as MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono: 104-byte frames of 1152 samples whose
     * side information is all zero, so they decode to silence.
     */
    static byte[] silentMp3(int seconds) {
        int frames = (int) Math.ceil(seconds * 44100.0 / 1152);
        byte[] out = new byte[frames * 104];
        for (int i = 0; i < frames; i++) {
            out[i * 104] = (byte) 0xFF;
            out[i * 104 + 1] = (byte) 0xFB;
            out[i * 104 + 2] = (byte) 0x10;
            out[i * 104 + 3] = (byte) 0xC0;
        }
        return out;
    }
}
