/*
 * Shows a value with an optional unit after it. With isTopUnit, both go into one annotated text
 * and the unit is raised; otherwise they are two texts in a row sharing a baseline. The shorter
 * overload uses the default unit size and layout.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * When unit is null, only the value is drawn in either layout.
 */
@Composable
fun UnitText(
    value: String,
    valueFontSize: TextUnit,
    unit: String?,
    unitFontSize: TextUnit = 14.sp,
    isTopUnit: Boolean = false,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
    ) {
        if (isTopUnit) {
            // Value and unit in one text, the unit raised above the baseline
            Text(
                text = buildAnnotatedString {
                    // Only the value span is forced to black; the unit span sets no colour.
                    withStyle(
                        SpanStyle(
                            color = Color.Black,
                            fontSize = valueFontSize
                        )
                    ) {
                        append(value)
                    }

                    // BaselineShift(0.8f) lifts the unit by 0.8 of its font size, higher than
                    // superscript's 0.5.
                    withStyle(
                        SpanStyle(
                            fontSize = unitFontSize,
                            baselineShift = BaselineShift(0.8f)
                        )
                    ) {
                        unit?.let { append(it) }
                    }
                }
            )
        } else {
            // alignByBaseline on both texts seats the smaller unit on the value's baseline rather
            // than at the row's top.
            Text(
                text = value,
                modifier = Modifier.alignByBaseline(),
                fontSize = valueFontSize
            )
            unit?.let {
                Text(
                    text = it,
                    modifier = Modifier.alignByBaseline(),
                    fontSize = unitFontSize
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun preView(){
    // Shows a 30 sp "60" with a raised 14 sp degree sign.
    UnitText("60", 30.sp, "°", isTopUnit = true)
}

/** The main page's form. */
@Composable
fun UnitText(value: String, numberTextSize: TextUnit, unit: String?) =
    UnitText(value = value, valueFontSize = numberTextSize, unit = unit)
