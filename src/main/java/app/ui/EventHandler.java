package app.ui;

/**
 * Runs the scripts that a model's Screen binds to its events: slot n of Screen.components holds
 * the script of event n (0 made, 1 shown, 2 clicked, 11 text changed, 12 selection changed, 15
 * painted, with the Graphics as argument). Events before initialize are dropped.
 */
public class EventHandler {
  private ComponentModel model;
  private boolean initialized = false;

  public EventHandler(ComponentModel model) {
    this.model = model;
  }

  /**
   * Called once the model's component is made.
   */
  public void initialize() {
    this.initialized = true;
  }

  /**
   * A script that takes one argument gets arg; async runs it on a thread of its own.
   */
  public void fireEvent(int event, Object arg, boolean async) {
    Screen screen = this.model.screen;
    if (!this.initialized || screen == null || event >= screen.bindings.length || screen.bindings[event] == null) {
      return;
    }
    FunctionRunner script = screen.bindings[event].script;
    script.start(async, script.args.length == 1 ? new Object[] {arg} : null, null);
  }
}
