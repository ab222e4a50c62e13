/*
 * Fills a grid list, 18:1, from two tables: the people table, given an extra third row, and an
 * orders table whose first column repeats the id of its person. The root section repeats element
 * 3:2 once per person, between the header 3:4 and the footer 3:5, and a nested section repeats 3:3
 * for that person's orders. After start the test walks the grid's registry, reading a fill colour
 * from each row of kind 18 and the text from every other entry. Finally a mouse wheel event moves
 * the vertical scroll bar and the content.
 */
package app.ui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import standin.Publisher;
import standin.Publisher.Column;
import standin.Publisher.Model;
import xdev.ID;

/** A grid list fills with its table's rows, with header, footer, templates and nesting. */
public class GridTest implements PropertyKeys {
  private TestSite site;

  @After
  public void stop() {
    this.site.stop();
  }

  private static Model item(int nr, Model grid, String text, String field) {
    // Each text is placed at 0,0; the grid positions it, and DATA_FIELD picks the column whose
    // value it shows.
    return PageTest.text(new Model(3, nr).parent(grid).bounds(0, 0, 80, 20), text).set(DATA_FIELD, field);
  }

  @Test
  public void aGridListShowsOneEntryPerRowAndScrolls() throws Exception {
    Publisher publisher = new Publisher();
    publisher.tables.add(VirtualTableTest.people());
    // The added third person has no orders, so it gets a row with no nested entries.
    publisher.tables.get(0).rows.add(new String[] {"3", "Linus", "Helsinki"});
    Publisher.Table orders = publisher.table(2, "orders");
    // Nested entries belong to the outer row whose first column (id) they repeat.
    orders.columns.add(new Column(21, "id", 0));
    orders.columns.add(new Column(23, "item", 0));
    orders.rows.add(new String[] {"1", "Book"});
    orders.rows.add(new String[] {"1", "Pen"});
    orders.rows.add(new String[] {"2", "Cup"});
    Publisher.Page page = publisher.page(0, "Grid", 300, 300);
    Model grid = page.add(new Model(18, 1).parent(page.root()).bounds(0, 0, 200, 100));
    Publisher.Section root = new Publisher.Section(1, 0, 1);
    root.orientation = 1;
    root.header = new ID((byte)3, 4, (short)-1, -1);
    root.footer = new ID((byte)3, 5, (short)-1, -1);
    root.elements.add(new ID((byte)3, 2, (short)-1, -1));
    Publisher.Section nested = new Publisher.Section(2, 0, 1);
    nested.orientation = 1;
    nested.elements.add(new ID((byte)3, 3, (short)-1, -1));
    root.elements.add(nested);
    // The two templates fill the rows by turns: the three person rows come out yellow, cyan,
    // yellow.
    grid.set(GRID_LAYOUT, new Publisher.Grid(root)).set(TEMPLATES, Arrays.asList(
        new Model(18, 90).set(fillType, 1).set(fillColor, Color.yellow), new Model(18, 91).set(fillType, 1).set(fillColor, Color.cyan)));
    page.add(item(2, grid, "", "name"));
    page.add(item(3, grid, "", "item"));
    page.add(item(4, grid, "Customers", ""));
    page.add(item(5, grid, "End", ""));
    this.site = new TestSite(publisher, null);
    this.site.start();

    ScrollGridPanel view = (ScrollGridPanel)this.site.model(18, 1).component;
    List<String> texts = new ArrayList<>();
    List<Color> rows = new ArrayList<>();
    // The registry holds the header, each person with their orders right after them, and the
    // footer, in display order.
    for (int i = 0; i < view.registry.count; i++) {
      ComponentModel model = view.registry.items[i].model;
      if (model.getId(ID).type == 18) rows.add(model.getColor(fillColor).getValue());
      else texts.add(model.getRichText(richText).toString());
    }
    assertEquals(Arrays.asList("Customers", "Ada", "Book", "Pen", "Grace", "Cup", "Linus", "End"), texts);
    assertEquals(Arrays.asList(Color.yellow, Color.cyan, Color.yellow), rows);

    ScrollBar vertical = null;
    for (Component child : view.getComponents()) {
      // The vertical bar is the visible scroll bar 16 pixels wide.
      if (child instanceof ScrollBar && child.getWidth() == 16 && child.isVisible()) vertical = (ScrollBar)child;
    }
    assertNotNull(vertical);
    assertTrue(vertical.getMaximum() > 0);
    // A unit scroll of amount 1 with rotation 3 moves the bar to 3, and the content's first child
    // moves up to y -3, so the bar's value is a pixel offset.
    view.dispatchEvent(new MouseWheelEvent(view, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 3));
    assertEquals(3, vertical.getValue());
    assertEquals(-3, ((java.awt.Container)view.getComponent(0)).getComponent(0).getY());
  }
}
