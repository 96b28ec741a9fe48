/*
 * One keyboard layer: rows of KeyDef lists and a height factor for each row. The two-argument
 * constructor sets every row's factor to 1.0f.
 */
package app.keyboard;

import collections.Iterables;

import java.util.ArrayList;
import java.util.List;

import runtime.Checks;

/** A keyboard layer with its rows of keys. */
public final class Layout {

  /** The layer these rows belong to. */
  public final Layer layer;

  /** Rows of [KeyDef]s. */
  public final List rows;

  /** Height factor for each row. */
  public final List rowScales;

  public Layout(Layer layer, List rows, List rowScales) {
    // Only rowScales is null-checked. All three values are stored by reference.
    Checks.checkNotNullParameter(rowScales, "rowScale");
    this.layer = layer;
    this.rows = rows;
    this.rowScales = rowScales;
  }

  /** Every row at height factor 1. */
  public Layout(Layer layer, List rows) {
    this(layer, rows, defaultScales(rows));
  }

  private static List defaultScales(List rows) {
    // Sizes the list to the row count when known, otherwise 10, and adds one 1.0f per row, so
    // rowScales matches rows in length.
    ArrayList defaultScales = new ArrayList(Iterables.collectionSizeOrDefault(rows, 10));
    for (Object o : rows) {
      defaultScales.add(Float.valueOf(1.0f));
    }
    return defaultScales;
  }
}
