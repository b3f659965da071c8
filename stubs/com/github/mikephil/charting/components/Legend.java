// Stand-in for MPAndroidChart (com.github.mikephil.charting): only what the app calls.
package com.github.mikephil.charting.components;

/** The colour key of the data sets. */
public class Legend extends ComponentBase {
}
