package gateway;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Pictures the replacement server hands out: a plain placeholder for each picture URL in its data
 * (NAME_WxH.png, one solid colour per name) and the image code drawn as seven-segment digits (no
 * fonts needed on a headless machine).
 */
final class Images {

    private static final Pattern SIZE = Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.png$");

    /** Segments a..g of each digit, as in a seven-segment display. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private Images() {
    }

    static byte[] placeholder(String name) {
        Matcher m = SIZE.matcher(name);
        boolean sized = m.find();
        int w = sized ? Math.min(Integer.parseInt(m.group(1)), 2560) : 200;
        int h = sized ? Math.min(Integer.parseInt(m.group(2)), 2560) : 200;
        BufferedImage image = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xFF) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        return png(image);
    }

    static byte[] captcha(String code) {
        BufferedImage image = new BufferedImage(30 * code.length() + 10, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEF2F7));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x1F3A93));
        for (int i = 0; i < code.length(); i++) {
            int bits = SEGMENTS[code.charAt(i) - '0'];
            int x = 8 + 30 * i;
            int y = 6;
            if ((bits & 1) != 0) g.fillRect(x + 3, y, 16, 3);
            if ((bits & 2) != 0) g.fillRect(x + 19, y + 3, 3, 16);
            if ((bits & 4) != 0) g.fillRect(x + 19, y + 20, 3, 16);
            if ((bits & 8) != 0) g.fillRect(x + 3, y + 36, 16, 3);
            if ((bits & 16) != 0) g.fillRect(x, y + 20, 3, 16);
            if ((bits & 32) != 0) g.fillRect(x, y + 3, 3, 16);
            if ((bits & 64) != 0) g.fillRect(x + 3, y + 18, 16, 3);
        }
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
