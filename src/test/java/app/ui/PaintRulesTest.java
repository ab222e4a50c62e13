/*
 * Paints a lone 100 by 50 ContentPanel built from a model and checks single pixels for each fill
 * type, gradient direction and border style. panel reads the model through TestSite, sizes the
 * view and returns the painted image. gradient and border build inputs with distinct colours, so
 * each sampled pixel shows which part painted it.
 */
package app.ui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Publisher.Model;

/** Fill types, gradient directions and border styles as BaseComponent paints them. */
public class PaintRulesTest implements PropertyKeys {
  @BeforeClass
  public static void initialize() throws Exception {
    TestSite.initialize();
  }

  private static BufferedImage panel(Model model) throws Exception {
    // The model bounds and setBounds use the same size, so image coordinates match the model.
    ContentPanel panel = new ContentPanel(TestSite.read(model.bounds(0, 0, 100, 50)));
    panel.setBounds(0, 0, 100, 50);
    return TestSite.paint(panel);
  }

  private static Model gradient(int direction) {
    // Fill type 2, from red to blue; direction selects the layout checked below.
    return new Model(1, 1).set(fillType, 2).set(gradientStartColor, Color.red).set(gradientEndColor, Color.blue).set(gradientDirection, direction);
  }

  private static int blue(int rgb) {
    // The lowest byte of a packed RGB int is blue; it is used where a gradient end is only near
    // blue rather than exact.
    return rgb & 0xff;
  }

  @Test
  public void fillTypesAndGradientDirections() throws Exception {
    // Fill type 0 ignores the fill colour, leaving black at the centre.
    assertEquals(Color.black.getRGB(), panel(new Model(1, 1).set(fillType, 0).set(fillColor, Color.green)).getRGB(50, 25));
    assertEquals(Color.green.getRGB(), panel(new Model(1, 1).set(fillType, 1).set(fillColor, Color.green)).getRGB(50, 25));
    BufferedImage across = panel(gradient(0));
    assertEquals(Color.red.getRGB(), across.getRGB(0, 25));
    assertTrue(blue(across.getRGB(99, 25)) > 240);
    // Direction 0 varies along x only, so the top and bottom of one column match.
    assertEquals(across.getRGB(50, 0), across.getRGB(50, 49));
    BufferedImage down = panel(gradient(1));
    assertEquals(Color.red.getRGB(), down.getRGB(50, 0));
    assertTrue(blue(down.getRGB(50, 49)) > 240);
    BufferedImage rings = panel(gradient(4));
    assertEquals(Color.red.getRGB(), rings.getRGB(0, 0));
    // Directions 4 and 5 start red at the corner and grow bluer toward the centre.
    assertTrue(blue(rings.getRGB(50, 25)) > blue(rings.getRGB(10, 25)));
    BufferedImage ovals = panel(gradient(5));
    assertEquals(Color.red.getRGB(), ovals.getRGB(0, 0));
    assertTrue(blue(ovals.getRGB(50, 25)) > 200);
    for (int direction = 2; direction <= 3; direction++) {
      BufferedImage diagonal = panel(gradient(direction));
      // For directions 2 and 3, opposite corners differ.
      assertNotEquals(diagonal.getRGB(5, 5), diagonal.getRGB(94, 44));
    }
  }

  private static Border border(int style) {
    Border border = new Border();
    border.style = (byte)style;
    border.topColor = new RgbColor(0x111111, null);
    border.bottomColor = new RgbColor(0x222222, null);
    border.rightColor = new RgbColor(0x333333, null);
    border.innerBottomColor = new RgbColor(0x444444, null);
    border.innerRightColor = new RgbColor(0x555555, null);
    border.shadowColor = new RgbColor(0x666666, null);
    border.highlightColor = new RgbColor(0x777777, null);
    border.backgroundColor = new RgbColor(0x888888, null);
    // Every margin is 3 pixels.
    border.topMargin = border.leftMargin = border.bottomMargin = border.rightMargin = 3;
    return border;
  }

  private static int at(int style, int x, int y) throws Exception {
    // The border sits over a white fill; the mask drops the alpha byte so results compare as
    // 0xRRGGBB.
    return panel(new Model(1, 1).set(fillType, 1).set(fillColor, Color.white).set(BORDER, border(style))).getRGB(x, y) & 0xffffff;
  }

  @Test
  public void borderStyles() throws Exception {
    // Style 0 paints no border, leaving white at the corner.
    assertEquals(0xffffff, at(0, 0, 0));
    // Style 1 puts bottomColor at the top-left outer pixel, rightColor at the bottom-right, and
    // topColor one pixel in.
    assertEquals(0x222222, at(1, 0, 0));
    assertEquals(0x333333, at(1, 99, 49));
    assertEquals(0x111111, at(1, 1, 1));
    // Style 2 uses the inner colours at those corners, and style 3 uses highlight at the top-left
    // and shadow at the bottom-right.
    assertEquals(0x444444, at(2, 0, 0));
    assertEquals(0x555555, at(2, 99, 49));
    assertEquals(0x777777, at(3, 0, 0));
    assertEquals(0x666666, at(3, 99, 49));
    // Style 4 fills the top and right margins with backgroundColor, while the centre keeps the
    // fill.
    assertEquals(0x888888, at(4, 50, 1));
    assertEquals(0x888888, at(4, 98, 25));
    assertEquals(0xffffff, at(4, 50, 25));
  }
}
