/*
 * A long press on a clipboard card shows or hides its pin and delete buttons.
 */
package app.keyboard;

import android.view.HapticFeedbackConstants;
import android.view.View;

public final class ClipLongClickListener implements View.OnLongClickListener {
  public final View actions;
  public final View card;

  public ClipLongClickListener(View actions, View card) {
    this.actions = actions;
    this.card = card;
  }

  @Override
  public final boolean onLongClick(View view) {
    actions.setVisibility(actions.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    card.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    return true;
  }
}
