package app.ui;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Publisher;
import standin.Publisher.Model;

/** The order in which a slide show moves through its panels, and when it stops. */
public class SlideShowTest implements PropertyKeys {
  @BeforeClass
  public static void initialize() throws Exception {
    TestSite.initialize();
  }

  /** Runs a show of three panels and returns the indexes it moved to. */
  private static List<Object> run(boolean bounce, int cycles, int expected) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    Publisher.writeModels(new DataOutputStream(bytes), Arrays.asList(new Model(4, 1).bounds(0, 0, 50, 50)
        .set(PANEL_COUNT, 3).set(CURRENT_INDEX, 0).set(BOUNCE, bounce).set(CYCLE_COUNT, cycles)));
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    in.readInt();
    final Vector<Object> moves = new Vector<>();
    ComponentModel model = new ComponentModel(in) {
      public void setValue(Object key, Object value) {
        if (key.equals(CURRENT_INDEX)) moves.add(value);
        super.setValue(key, value);
      }
    };
    SlideShow show = new SlideShow(model);
    ContentPanel[] panels = new ContentPanel[3];
    for (int i = 2; i >= 0; i--) {
      panels[i] = new ContentPanel(TestSite.read(new Model(14, 10 + i).set(PANEL_INDEX, i).set(DELAY, 15)));
      show.addPanel(panels[i]);
    }
    for (int i = 0; i < 200 && moves.size() < expected; i++) {
      Thread.sleep(10);
    }
    Thread.sleep(150);
    int shown = (Integer)moves.lastElement();
    for (int i = 0; i < 3; i++) {
      assertEquals(i == shown, panels[i].isVisible());
    }
    return moves;
  }

  @Test
  public void aBouncingShowTurnsAtTheEndsAndCountsACycleAtTheStart() throws Exception {
    assertEquals(Arrays.asList(1, 2, 1, 0), run(true, 1, 4));
  }

  @Test
  public void aShowWithoutBounceWrapsAroundUntilItsCyclesAreDone() throws Exception {
    assertEquals(Arrays.asList(1, 2, 0, 1, 2), run(false, 2, 5));
  }
}
