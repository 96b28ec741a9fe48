/*
 * Key-repeat task for backspace. Each run calls handleBackspace, then posts itself again on the
 * view's handler, so it repeats until removed from that handler.
 */
package app.keyboard;

/** Deletes once and re-posts itself every 55 ms. */
public final class RepeatRunnable implements Runnable {

  public final KeyboardView service;

  public RepeatRunnable(KeyboardView service) {
    this.service = service;
  }

  @Override
  public final void run() {
    this.service.service.handleBackspace();
    this.service.handler.postDelayed(this, 55L);
  }
}
