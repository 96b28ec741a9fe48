/*
 * Key-repeat task for backspace. Each run calls handleBackspace, then posts itself again on the
 * view's handler, so it repeats until removed from that handler.
 */
package app.keyboard;

/** Deletes once and re-posts itself every 55 ms. */
public final class RepeatRunnable implements Runnable {

  public final KeyboardView view;

  public RepeatRunnable(KeyboardView view) {
    this.view = view;
  }

  @Override
  public final void run() {
    this.view.service.handleBackspace();
    this.view.handler.postDelayed(this, 55L);
  }
}
