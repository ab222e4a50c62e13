/*
 * An image element that starts a polling thread when it is created. Until stop is called, the
 * thread frees the loaded image whenever the element is not visible.
 */
package app.ui;

public class ImageSlot extends ImageElement implements Runnable {

  private volatile boolean running = true;

  public ImageSlot(ComponentModel ctx) {
    super(ctx);

	new Thread()  {
      public void run()   {
	    // Poll
        while (isRunning(ImageSlot.this))  {
	      try  {
	        if (! visible)
              ImageSlot.this.releaseImage();
	        // Sleeps for the model's refresh interval; after stop, the thread ends once the
	        // current sleep finishes.
	        Thread.sleep(model.getInt(PropertyKeys.REFRESH_INTERVAL));
	      } catch (InterruptedException ix) { }
		}
 	  }
    }.start();
  }

  public void releaseImage()
  {
    if ((tracker != null) && (model.getImage() != null))
    {
      tracker.removeImage(model.getImage());
      AppState.pageLoader.releaseImage(model.getImage());
      model.setImage(null);
    }
    // Always marks the element as not loaded, even when there was no image to release.
    setLoaded(false);
  }

  public void stop() {
    super.stop();
    this.running = false;
  }

  static boolean isRunning(ImageSlot slot) {
    return slot.running;
  }
}
