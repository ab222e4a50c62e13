package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The mouse on a component: entering shows its cursor, a press runs its click script (event 2)
 * and its click action.
 */
public class SelectionMouseHandler extends MouseAdapter {
  private ComponentModel model;
  private BaseComponent component;

  public SelectionMouseHandler(ComponentModel model, BaseComponent component) {
    this.model = model;
    this.component = component;
  }

  public void mouseEntered(MouseEvent e) {
    this.component.setCursor(this.component.cursor);
  }

  public void mousePressed(MouseEvent e) {
    this.model.eventHandler.fireEvent(2, e, true);
    if (this.model.clickAction != null && this.model.clickAction.isSet()) {
      AppState.pageLoader.handleAction(this.model.clickAction);
    }
  }
}
