/*
 * Thread factory for two kinds of worker. Kind 0 makes "typo-load" threads at priority 3, below
 * Thread.NORM_PRIORITY of 5. Every other kind makes "typo-suggest" threads, which keep the
 * priority inherited from the creating thread.
 */
package app.keyboard;

import com.selmevik.typo.keyboard.ime.TypoInputMethodService;

import java.util.concurrent.ThreadFactory;

/** Named background threads; kind 0 is the low-priority loader. */
public final class ThreadFactoryImpl implements ThreadFactory {
  public final int kind;

  public ThreadFactoryImpl(int kind) {
    this.kind = kind;
  }

  @Override
  public final Thread newThread(Runnable r) {
    switch (this.kind) {
      case 0: 
        {
          int ignored = TypoInputMethodService.logActive;
          Thread t = new Thread(r, "typo-load");
          t.setPriority(3);
          return t;
        }
      default: 
        {
          int ignored = TypoInputMethodService.logActive;
          return new Thread(r, "typo-suggest");
        }
    }
  }
}
