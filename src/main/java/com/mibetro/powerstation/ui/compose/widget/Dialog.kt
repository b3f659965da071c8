/*
 * Compose dialog widgets whose visibility follows a caller-owned MutableState<Boolean>: the dialog
 * is composed while the flag is true, and every close path sets it back to false. CommonDialog
 * draws a white panel pinned to the bottom of the window, with an optional title and close icon,
 * the caller's content, and then none, one or two buttons. FieldSelectDialog and TextFieldDialog
 * wrap CommonDialog. Each keeps a second remembered state outside the content lambda, so that its
 * confirm callback can read the latest selection or text. LoadingDialog shows a centered text, and
 * preview1 toggles a bare dialog from a button.
 */
package com.mibetro.powerstation.ui.compose.widget

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.mibetro.powerstation.R

/**
 * 基础弹窗
 */
@Composable
fun CommonDialog(
    title: String? = null,
    usePlatformDefaultWidth: Boolean = false,
    dismissOnClickOutside: Boolean = true,
    isSingleButton: Boolean = true,
    noAction: Boolean = false,
    cancelAction: () -> Unit = {},
    confirmAction: () -> Unit = {},
    dialogState: MutableState<Boolean>,
    isShowCloseImg: Boolean = false,
    content: @Composable () -> Unit
) {
    // When the flag turns false, the whole Dialog leaves composition. Any state remembered inside
    // it or inside content is then discarded and starts fresh on the next show.
    if (dialogState.value) {
        // onDismissRequest clears the flag on a system dismiss such as back press. The
        // dismissOnClickOutside parameter is not passed to DialogProperties; the full-size Box
        // below applies it instead.
        Dialog(
            onDismissRequest = {
                dialogState.value = false
            },
            properties = DialogProperties(
                usePlatformDefaultWidth = usePlatformDefaultWidth
            )
        ) {
            // The Box fills the dialog window, so BottomCenter places the panel along the bottom
            // edge.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter
            ) {
                // Passing indication = null with its own interaction source lets a tap on the
                // backdrop register without a ripple.
                val interactionSource = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null
                        ) {
                            // 点击弹窗外部区域
                            if (dismissOnClickOutside) {
                                // An outside tap only clears the flag; neither cancelAction nor
                                // confirmAction runs on this path.
                                dialogState.value = false
                            }
                        },
                    contentAlignment = Alignment.BottomCenter
                ) {
                    // The empty clickable consumes taps on the panel itself, so they never reach
                    // the backdrop's handler and close the dialog.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            // 拦截点击，避免穿透到外部区域
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {}
                            .background(Color.White, RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp))
                            .padding(20.dp)
                    ) {
                        Box(
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // With a null title nothing is drawn here, but the Box still takes the
                            // full width, so the close icon keeps its top-end spot.
                            title?.let {
                                Text(
                                    title,
                                    modifier = Modifier
                                        .align(Alignment.Center)
                                        .height(44.dp),
                                    color = colorResource(id = R.color.black_85_transparent),
                                    fontSize = 17.sp,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                            // The close icon overlaps the title row at the top-end corner, because
                            // both sit in the same Box.
                            if (isShowCloseImg) {
                                Image(
                                    painter = painterResource(id = R.drawable.base_dialog_close),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(24.dp)
                                        .align(alignment = Alignment.TopEnd)
                                        .clickable(
                                            interactionSource = remember { MutableInteractionSource() },
                                            indication = null
                                        ) {
                                            // Closing through the icon skips both callbacks, like
                                            // an outside tap.
                                            dialogState.value = false
                                        }
                                )
                            }
                        }

                        content()

                        // With noAction set, the button area becomes a 20dp spacer, and the panel
                        // can then close only through a dismiss, an outside tap or the icon.
                        if (!noAction) { // 非hiddenButton
                            if (!isSingleButton) { // 双按钮
                                // Each of the two buttons takes weight 1f, so they split the row
                                // equally around the 12dp spacer.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(top = 20.dp, bottom = 20.dp)
                                ) {
                                    // The flag is cleared before the callback runs, so the
                                    // callback already sees the dialog as closed.
                                    Button(
                                        onClick = {
                                            dialogState.value = false
                                            cancelAction.invoke()
                                        },
                                        modifier = Modifier
                                            .weight(1f)
                                            .height(48.dp),
                                        elevation = null,
                                        colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.color_f5f5f5)),
                                        shape = RoundedCornerShape(24.dp)
                                    ) {
                                        Text("取消")
                                    }

                                    Spacer(modifier = Modifier.width(12.dp))

                                    // The confirm button clears the flag and then runs
                                    // confirmAction. The wrappers hook their selected value or
                                    // text into it through this callback.
                                    Button(
                                        onClick = {
                                            dialogState.value = false
                                            confirmAction.invoke()
                                        },
                                        modifier = Modifier
                                            .weight(1f)
                                            .height(48.dp),
                                        elevation = null,
                                        colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.colorAccent)),
                                        shape = RoundedCornerShape(24.dp)
                                    ) {
                                        Text("确定")
                                    }
                                }
                            } else { // 单按钮
                                // The single button is labelled as a confirm action but invokes
                                // cancelAction. In this mode confirmAction is never called.
                                Button(
                                    onClick = {
                                        dialogState.value = false
                                        cancelAction.invoke()
                                    },
                                    modifier = Modifier
                                        .padding(vertical = 20.dp)
                                        .fillMaxWidth()
                                        .height(48.dp),
                                    elevation = null,
                                    colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.color_f5f5f5)),
                                    shape = RoundedCornerShape(24.dp)
                                ) {
                                    Text("确定")
                                }
                            }
                        } else {
                            // This spacer keeps the bottom padding close to what the button rows
                            // would give.
                            Spacer(modifier = Modifier.height(20.dp))
                        }
                    }
                }
            }

        }
    }
}

/**
 * 列表选择弹窗
 */
@Composable
fun FieldSelectDialog(
    listData: MutableList<String>,
    initPosition: Int,
    title: String? = null,
    dialogState: MutableState<Boolean>,
    usePlatformDefaultWidth: Boolean = false,
    dismissOnClickOutside: Boolean = true,
    cancelAction: () -> Unit = {},
    confirmAction: (position: Int) -> Unit = {},
    changeAction: (position: Int) -> Unit = {}
) {
    // indexState sits outside CommonDialog's content, so the confirm lambda can read it. It starts
    // at -1 and only gets a real index when the effect below runs while the dialog is open.
    val indexState: MutableState<Int> = remember {
        mutableStateOf(-1)
    }

    CommonDialog(
        title = title,
        usePlatformDefaultWidth = usePlatformDefaultWidth,
        dismissOnClickOutside = dismissOnClickOutside,
        cancelAction = cancelAction,
        confirmAction = {
            Log.e("888", "确定--> ${indexState.value}")
            confirmAction.invoke(indexState.value)
        },
        isSingleButton = false,
        dialogState = dialogState,
    ) {
        // selectState is recreated on each show, because the content leaves composition on close.
        // Reopening therefore starts from initPosition again, not from the last tap.
        val selectState: MutableState<Int> = remember {
            mutableStateOf(initPosition)
        }

        // 选中项变化时同步并回调
        LaunchedEffect(selectState.value) {
            // Example with initPosition 2: on opening, the effect runs once, setting indexState to
            // 2 with no changeAction. Tapping row 5 reruns it, setting indexState to 5 and calling
            // changeAction(5). Confirm then passes 5.
            if (dialogState.value) {
                indexState.value = selectState.value
                // changeAction is skipped whenever the selection equals initPosition, including
                // when the user taps back to the starting row.
                if (selectState.value != initPosition) {
                    changeAction.invoke(selectState.value)
                }
            }
        }

        LazyColumn(
            modifier = Modifier.fillMaxWidth()
        ) {
            // The row count is read from listData.size during composition. A plain MutableList is
            // not observable state, so changing it does not recompose this list by itself.
            items(listData.size) { index ->
                Text(
                    listData[index],
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Tapping the row that is already selected writes an equal value. The
                            // effect key then stays the same, and changeAction is not repeated.
                            selectState.value = index
                        }
                        .padding(vertical = 12.dp)
                )
            }
        }
    }
}

/**
 * 加载动画弹窗
 */
@Composable
fun LoadingDialog(state: MutableState<Boolean>) {
    // Outside taps are disabled in DialogProperties, but a back press still reaches
    // onDismissRequest and clears the flag.
    if (state.value)
        Dialog(
            onDismissRequest = { state.value = false },
            properties = DialogProperties(
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            // With usePlatformDefaultWidth false, the Box fills the window and the text sits in
            // the middle of it.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {

                    Text("加载中")
                }
            }
        }
}

/**
 * 有输入框的弹窗
 */
@Composable
fun TextFieldDialog(
    title: String? = null,
    placeholder: String? = "",
    dialogState: MutableState<Boolean>,
    usePlatformDefaultWidth: Boolean = false,
    dismissOnClickOutside: Boolean = true,
    cancelAction: () -> Unit = {},
    confirmAction: (String) -> Unit
) {

    // textState lives outside CommonDialog's content so that the confirm lambda can read it. A
    // null value is passed on as "".
    val textState: MutableState<String?> = remember { mutableStateOf(null) }

    CommonDialog(
        title = title,
        usePlatformDefaultWidth = usePlatformDefaultWidth,
        dismissOnClickOutside = dismissOnClickOutside,
        cancelAction = cancelAction,
        confirmAction = {
            confirmAction.invoke(textState.value ?: "")
        },
        isSingleButton = false,
        dialogState = dialogState,
    ) {

        // inputState resets to null on each show. The effect's first run also copies that null
        // into textState, so a reopened dialog confirms "" until the user types.
        val inputState: MutableState<String?> = remember { mutableStateOf(null) }

        // 输入内容变化时同步给确认回调
        LaunchedEffect(inputState.value) {
            // Example: typing "ab" sets inputState to "ab". The effect reruns and copies it, and
            // confirm then receives "ab".
            textState.value = inputState.value
        }

        Column(modifier = Modifier.fillMaxWidth()) {
            // A null inputState is shown as an empty field. Every edit is stored as typed, without
            // any filtering here.
            BasicTextField(
                inputState.value ?: "", onValueChange = {
                    inputState.value = it
                },
                modifier = Modifier
                    .height(48.dp)
                    .clickable { },
                cursorBrush = SolidColor(Color(0xFFFF631B)),
                decorationBox = { innerTextField ->
                    Box(contentAlignment = Alignment.CenterStart) {
                        // The placeholder is drawn in the same Box beneath the inner text field,
                        // and only while the input is null or empty.
                        if (inputState.value.isNullOrEmpty()) {
                            Text(
                                placeholder ?: "",
                                color = colorResource(id = R.color.textColorTertiary)
                            )
                        }
                        innerTextField()
                    }
                }
            )
        }
        // The spacer and hint text sit outside the Column, so they are laid out directly in
        // CommonDialog's content column.
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            "最多输入20个字符，支持中英文、数字",
            fontSize = 13.sp,
            color = colorResource(id = R.color.textColorTertiary)
        )
    }
}

/**
 * preview1 keeps its own flag and shows a bare Dialog without going through CommonDialog.
 */
@Composable
private fun preview1() {

    val dialogState: MutableState<Boolean> = remember {
        mutableStateOf(false)
    }

    // The button toggles the flag. Outside taps are disabled on this dialog, so a back press is
    // what closes it.
    Button(onClick = {
        dialogState.value = !dialogState.value
    }) {
        Text("显示")
    }

    if (dialogState.value) {
        Dialog(
            onDismissRequest = { dialogState.value = false },
            properties = DialogProperties(
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            Text("预览")
        }
    }

}
