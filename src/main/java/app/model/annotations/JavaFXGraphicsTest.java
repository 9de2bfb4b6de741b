/*
 * Draws one sample word in a bundled TrueType font onto a 1280x720 ARGB image using AWT
 * Graphics2D, not JavaFX. It first fills a blue rectangle sized from the text's measured bounds,
 * then writes the image as a PNG into the app's output directory. The constructor sets up the
 * image, the rendering hints and the base font; draw does the measuring, painting and file output.
 */
package app.model.annotations;

import app.model.AppSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class JavaFXGraphicsTest {
    static final int CANVAS_WIDTH = 1280;
    static final int CANVAS_HEIGHT = 720;

    private Graphics2D mGraphics2D;
    /**
     * Pixels that are never painted stay transparent in the written PNG.
     */
    private BufferedImage mDrawingSourface = new BufferedImage(CANVAS_WIDTH, CANVAS_HEIGHT, BufferedImage.TYPE_INT_ARGB);
    private Font mMainFont;

    public JavaFXGraphicsTest() {
        mGraphics2D = mDrawingSourface.createGraphics();

        // Turn on antialiasing
        RenderingHints rh = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The extra hints are merged into the same map, so one setRenderingHints call applies them
        // all: quality rendering, bicubic interpolation and shape antialiasing.
        rh.add(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
        rh.add(new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC));
        rh.add(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
        mGraphics2D.setRenderingHints(rh);

        try
        {
            InputStream istream = JavaFXGraphicsTest.class.getClassLoader().getResource("Rajdhani-Bold.ttf").openStream();
            // createFont yields a 1-point font, so draw derives a copy at the size it needs.
            mMainFont = Font.createFont(Font.TRUETYPE_FONT, istream);
        }
        catch(Exception ex)
        {

        }

    }


    /**
     * Returns the exact pixel box the glyphs would cover when drawn with their baseline at (x, y),
     * using the context's current font and render context.
     */
    private Rectangle getStringBounds(Graphics2D g2, String str, float x, float y)
    {
        FontRenderContext frc = g2.getFontRenderContext();
        GlyphVector gv = g2.getFont().createGlyphVector(frc, str);
        return gv.getPixelBounds(null, x, y);
    }


    public void draw() {
        String text = "Robin";
        // A 40-point copy of the loaded font is set on the context, so the metrics and bounds
        // below match what gets drawn.
        Font font = mMainFont.deriveFont((float)40);
        mGraphics2D.setFont(font);
        FontMetrics fm = mGraphics2D.getFontMetrics();
        int textWidth = fm.stringWidth(text);
        Rectangle2D textBounds = font.getStringBounds(text, mGraphics2D.getFontRenderContext());
        TextLayout textLayout = new TextLayout(text, font, mGraphics2D.getFontRenderContext());

        mGraphics2D.setPaint(Color.blue);
        // The rectangle's top-left corner is the text's baseline point (300, 400). Its width is
        // the logical advance from getStringBounds and its height is the glyphs' pixel height, so
        // it covers the area just below the baseline.
        mGraphics2D.fillRect(300,400,(int)textBounds.getWidth(),(int)getStringBounds(mGraphics2D, text, 300, 400).getBounds().getHeight());
        mGraphics2D.setPaint(Color.gray);
        // Draws the text in gray with its baseline at (300, 400), after the rectangle, so the text
        // is painted on top wherever the two overlap.
        textLayout.draw(mGraphics2D, 300, 400);



        try {
            // Writes to test.png in the output directory from the app settings.
            File file = new File(AppSettings.getInstance().getOutputDirectoryPath(), "test.png");
            ImageIO.write(mDrawingSourface, "png", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
