/*
 * Actions on a clipboard card or a held key, chosen by kind. Kind 0 pins or unpins the clip and
 * kind 1 deletes it; both save the pinned clips and redraw the panel. Any other kind types the
 * long-press text of a key held on the KeyboardView.
 */
package app.keyboard;

import app.core.ClipItem;
import app.core.ClipboardHistory;
import app.keyboard.setup.KeyboardPrefs;

import com.selmevik.typo.keyboard.ime.TypoInputMethodService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ClipActionListener implements Function0<Unit> {
  public final Object owner;
  public final Object payload;
  public final int kind;

  public ClipActionListener(Object owner, Object payload, int kind) {
    this.owner = owner;
    this.payload = payload;
    this.kind = kind;
  }

  @Override
  public final Unit invoke() {
    if (kind != 0 && kind != 1) {
      // The alternative character goes through the view's service as a plain character key.
      KeyboardView view = (KeyboardView) owner;
      String text = (String) payload;
      view.service.handleKey(new KeyDef(KeyType.CHAR, text, text, 1.0f, null), view.getShift());
      return Unit.INSTANCE;
    }
    TypoInputMethodService service = (TypoInputMethodService) owner;
    ClipItem item = (ClipItem) payload;
    ClipboardHistory clips = service.clips;
    synchronized (clips) {
      int index = clips.items.indexOf(item);
      if (index >= 0) {
        if (kind == 0) {
          clips.items.set(index, new ClipItem(item.itemId, item.text, item.time, !item.pinned));
        } else {
          clips.items.remove(index);
        }
      }
    }
    KeyboardPrefs.store.savePinnedClipboard(service);
    service.refreshClipboardPanel(false);
    // An unpinned clip starts to count towards expiry.
    service.scheduleClipExpiry();
    return Unit.INSTANCE;
  }
}
