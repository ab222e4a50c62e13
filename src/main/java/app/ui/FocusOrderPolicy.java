package app.ui;

import java.awt.Component;
import java.awt.ContainerOrderFocusTraversalPolicy;

/**
 * Focus moves through a component's children in their order; a child whose model sets FOCUSABLE
 * to false is passed over.
 */
public class FocusOrderPolicy extends ContainerOrderFocusTraversalPolicy implements PropertyKeys {
  /**
   * owner is the component whose children the policy orders.
   */
  public FocusOrderPolicy(BaseComponent owner) {
  }

  protected boolean accept(Component c) {
    if (c instanceof BaseComponent && ((BaseComponent)c).model != null && ((BaseComponent)c).model.hasProperty(FOCUSABLE) && !((BaseComponent)c).model.getBoolean(FOCUSABLE)) {
      return false;
    }
    return super.accept(c);
  }
}
