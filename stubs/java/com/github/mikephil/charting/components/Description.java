// Stand-in for the chart library's Description: only its on/off switch is used.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
