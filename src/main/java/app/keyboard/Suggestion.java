/*
 * One slot of the suggestion strip: the label shown, the word it commits, whether picking it
 * teaches the word, and whether the slot is highlighted as the autocorrection.
 */
package app.keyboard;

/** A suggestion the user can pick; ChoiceClickHandler commits it. */
public final class Suggestion {
  public final String label;
  public final String word;
  public final boolean learn;
  public final boolean highlighted;

  public Suggestion(String label, String word, boolean learn, boolean highlighted) {
    this.label = label;
    this.word = word;
    this.learn = learn;
    this.highlighted = highlighted;
  }
}
