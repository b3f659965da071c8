/*
 * Builds a reusable Compose dialog body: a full-width card holding an optional close icon at the
 * top-right, an optional bold centred title, caller-supplied content, and an optional row of
 * cancel and confirm buttons. The first DialogContent takes every part as a nullable or defaulted
 * parameter and draws each part only when its text or flag is set. The second overload renames
 * left, right and isContent onto those parameters and never passes onDismiss or onConfirm, so the
 * fallback callbacks are reached only through the first form. The preview shows the title and
 * cancel-only case.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.powerstation.R

/**
 * A null title hides the heading, and when both button texts are null the whole button row and its
 * 84dp of vertical padding disappear. The icon needs hasCloseButton to be true even when
 * closeButton is given. A null callback makes its tap do nothing.
 */
@Composable
fun DialogContent(
    title: String? = null,
    cancelText: String? = null,
    confirmText: String? = null,
    onNegative: (() -> Unit)? = null,
    onPositive: (() -> Unit)? = null,
    closeButton: (() -> Unit)? = null,
    hasCloseButton: Boolean = false,
    onDismiss: (() -> Unit)? = null,
    onConfirm: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // Only the top two corners are rounded, at 10dp; the bottom corners stay square.
    Card(
        modifier = Modifier.Companion
            .fillMaxWidth(),
        shape = RoundedCornerShape(10.dp, 10.dp, 0.dp, 0.dp),
    ) {
        // The Box lets the close icon sit over the column without taking layout space in it. The
        // icon is declared first, so the column is layered above it.
        Box(
            modifier = Modifier.Companion,
        ) {
            if (hasCloseButton) {
                // Padding is applied before size, so the 24dp icon sits 20dp below the top edge
                // and 17dp in from the end. A null indication removes the ripple on tap, and the
                // empty contentDescription gives the icon no spoken label.
                Image(
                    modifier = Modifier.Companion
                        .align(Alignment.Companion.TopEnd)
                        .padding(
                            top = 20.dp,
                            end = 17.dp,
                        )
                        .size(24.dp)
                        .clickable(
                            interactionSource = MutableInteractionSource(),
                            indication = null,
                        ) { closeButton?.invoke() },
                    painter = painterResource(id = R.drawable.base_dialog_close),
                    contentDescription = "",
                )
            }
            Column(
                verticalArrangement = Arrangement.Top,
            ) {
                if (title != null) {
                    Text(
                        modifier = Modifier.Companion
                            .padding(start = 20.dp, top = 20.dp, end = 20.dp)
                            .align(Alignment.Companion.CenterHorizontally),
                        text = title,
                        color = colorResource(id = R.color.black_85_transparent),
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Companion.Bold,
                    )
                }
                // The content goes between the title and the buttons with no added padding, so it
                // must supply its own spacing.
                content()
                // The row is shown when at least one label is non-null.
                if (cancelText != null || confirmText != null) {
                    Row(
                        modifier = Modifier.Companion
                            .padding(
                                top = 40.dp,
                                start = 20.dp,
                                end = 20.dp,
                                bottom = 44.dp
                            ),
                    ) {
                        if (cancelText != null) {
                            // Each button has weight 1f. With both labels set they split the row
                            // evenly, and this button's 6dp end padding plus the confirm button's
                            // 6dp start padding leave a 12dp gap. With only one label set, that
                            // button takes the full width inside the 20dp side margins. A click
                            // runs onNegative, or onDismiss if onNegative is null, or nothing if
                            // both are null.
                            Button(
                                modifier = Modifier.Companion
                                    .height(48.dp)
                                    .padding(start = 0.dp, end = 6.dp)
                                    .weight(1f),
                                elevation = null,
                                shape = RoundedCornerShape(24.dp),
                                onClick = { (onNegative ?: onDismiss)?.invoke() },
                                colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.color_f5f5f5)),
                                contentPadding = PaddingValues(0.dp),
                            ) {
                                Text(
                                    text = cancelText,
                                    modifier = Modifier.Companion,
                                    color = colorResource(id = R.color.black_70_transparent),
                                    fontSize = 16.sp,
                                )
                            }
                        }
                        if (confirmText != null) {
                            // A click runs onPositive first and falls back to onConfirm, in the
                            // same way as the cancel button.
                            Button(
                                modifier = Modifier.Companion
                                    .height(48.dp)
                                    .padding(start = 6.dp, end = 0.dp)
                                    .weight(1f),
                                elevation = null,
                                shape = RoundedCornerShape(24.dp),
                                onClick = { (onPositive ?: onConfirm)?.invoke() },
                                colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.colorAccent)),
                                contentPadding = PaddingValues(0.dp),
                            ) {
                                Text(
                                    text = confirmText,
                                    modifier = Modifier.Companion,
                                    color = Color.Companion.White,
                                    fontSize = 16.sp
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun previewDialogContent() {
    // No confirmText is passed, so only the cancel button appears, at full row width. closeButton
    // is set but hasCloseButton keeps its false default, so no icon is drawn.
    DialogContent(
        title = "定时关闭交流输出",
        cancelText = "取消",
        closeButton = {},
        content = {
        },
    )
}

/** The main page's form: left and right buttons, or (isContent) the close icon only. */
@Composable
fun DialogContent(
    title: String?,
    right: String?,
    isContent: Boolean,
    left: String?,
    leftAction: () -> Unit,
    rightAction: () -> Unit,
    contentAction: () -> Unit,
    contentText: @Composable () -> Unit,
) = DialogContent(title = title, cancelText = left, confirmText = right, onNegative = leftAction, onPositive = rightAction,
    closeButton = contentAction, hasCloseButton = isContent, content = contentText)
