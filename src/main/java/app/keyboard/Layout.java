/*
 * One keyboard layer: rows of KeyDef lists and a height factor for each row. The two-argument
 * constructor sets every row's factor to 1.0f.
 */
package app.keyboard;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/** A keyboard layer with its rows of keys. */
public final class Layout {

  /** The layer these rows belong to. */
  public final Layer layer;

  /** Rows of [KeyDef]s. */
  public final List<List<KeyDef>> rows;

  /** Height factor for each row. */
  public final List<Float> rowScales;

  public Layout(Layer layer, List<? extends List<KeyDef>> rows, List<Float> rowScales) {
    // Only rowScales is null-checked. All three values are stored by reference.
    Intrinsics.checkNotNullParameter(rowScales, "rowScale");
    this.layer = layer;
    this.rows = (List<List<KeyDef>>) rows;
    this.rowScales = rowScales;
  }

  /** Every row at height factor 1. */
  public Layout(Layer layer, List<? extends List<KeyDef>> rows) {
    this(layer, rows, defaultScales(rows));
  }

  private static List<Float> defaultScales(List rows) {
    // Sizes the list to the row count when known, otherwise 10, and adds one 1.0f per row, so
    // rowScales matches rows in length.
    ArrayList<Float> defaultScales = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rows, 10));
    for (Object o : rows) {
      defaultScales.add(Float.valueOf(1.0f));
    }
    return defaultScales;
  }
}
