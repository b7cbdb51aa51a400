// Stand-in for the maker's image facility (com.selroria.common), registered as a facility by the
// stand-in bundle: makes the picture of a persona card, at most 96 x 96 pixels (the proportions
// kept), as PNG.
package com.selroria.common;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class ImageProcessor {

    private static final Logger logger = Logger.getLogger(ImageProcessor.class);

    private static final int MAX_SIZE = 96;

    /**
     * The image scaled down to fit MAX_SIZE x MAX_SIZE and encoded as PNG. Data that no image
     * reader knows is returned as it is.
     */
    public byte[] process(byte[] imageData) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(imageData));
            if (image == null) {
                logger.warn("Not an image the program can read; kept as it is");
                return imageData;
            }
            double scale = Math.min(1.0, Math.min((double) MAX_SIZE / image.getWidth(), (double) MAX_SIZE / image.getHeight()));
            int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
            int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
            BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = scaled.createGraphics();
            try {
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(image, 0, 0, width, height, null);
            } finally {
                g.dispose();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(scaled, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            logger.warn("Image could not be processed; kept as it is: " + e.getMessage());
            return imageData;
        }
    }
}
