/*
 * Builds a share-poster screen: a full-screen background, a top bar with a close icon and title, a
 * capturable white card holding the statistics poster, and save and share icons below it. On
 * entry, a LaunchedEffect turns a URL from the view model's plugin config into a QR bitmap, which
 * the poster content reads from remembered state. Tapping either icon sets showShareGuide and asks
 * the capture controller for a snapshot. The onCaptured callback writes the snapshot to a cache
 * PNG through compressBitmapToFile and, only when showShareGuide is false, copies it to DCIM
 * through saveFile and toasts the path.
 */
package com.mibetro.powerstation.ui.compose

import android.graphics.Bitmap
import android.os.Environment
import android.widget.Toast

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintSet
import androidx.navigation.NavController

import com.mibetro.midrive.base.utils.FileUtil
import com.mibetro.midrive.base.utils.LogUtils
import com.mibetro.powerstation.R
import com.mibetro.powerstation.ui.compose.vm.SharePosterViewModel
import com.mibetro.powerstation.ui.compose.widget.Capturable
import com.mibetro.powerstation.ui.compose.widget.rememberCaptureController

import qrcode.QrCodeUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

@Composable
fun PreviewS() {
}

@Composable
fun StatisticsSharePage(navController: NavController, vm: SharePosterViewModel) {
    val context = LocalContext.current
    val controller = rememberCaptureController()
    val scope = rememberCoroutineScope()
    // The bitmap starts as null until the LaunchedEffect fills it. StatisticsShareContent receives
    // the state holder itself, so the poster recomposes when the QR bitmap arrives.
    val bitmap = remember {
        mutableStateOf<Bitmap?>(null)
    }
    val showShareGuide = remember {
        mutableStateOf(false)
    }
    // Keyed on Unit, so QR generation runs once when the page enters composition, not on each
    // recomposition. 32.dp.value.toInt() passes the plain number 32, not a pixel count converted
    // for the screen density.
    LaunchedEffect(Unit) {
        // If the plugin, its configModel or h5ShareQrCode is null, the fixed fallback URL is
        // encoded instead.
        val url = vm.getPlugin()?.configModel?.h5ShareQrCode ?: "https://www.brand.example/powerstation"
        bitmap.value = QrCodeUtils.createQrCode(
            url,
            32.dp.value.toInt(),
            android.graphics.Color.BLACK,
            null
        )
    }
    Box(modifier = Modifier.fillMaxSize()) {
        Image(
            painter = painterResource(id = R.mipmap.ps_ic_statistics_share_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
        // Children are placed only through this ConstraintSet, so each layoutId string below must
        // match a createRefFor name in createContentConstraints.
        ConstraintLayout(
            createContentConstraints(), modifier = Modifier
                .statusBarsPadding()
                .fillMaxSize()
        ) {
            Image(
                painter = painterResource(id = R.mipmap.nav_close_normal),
                contentDescription = null,
                modifier = Modifier
                    .layoutId("backImg")
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        navController.popBackStack()
                    })
            Text(
                text = stringResource(id = R.string.share),
                modifier = Modifier.layoutId("topBarTitle"),
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // The snapshot covers only this 300 by 460 dp card, so the background, close button,
            // title and icons are left out of the saved image.
            Capturable(
                controller = controller,
                modifier = Modifier
                    .background(
                        Color.White,
                        shape = RoundedCornerShape(12.dp)
                    )
                    .padding(2.dp)
                    .height(460.dp)
                    .width(300.dp)
                    .layoutId("main"),
                onCaptured = { imageBitmap, _ ->
                    // The captured poster is written to a file and, unless sharing, saved to DCIM
                    if (imageBitmap != null) {
                        scope.launch {
                            // A failed compression is logged inside compressBitmapToFile and
                            // rethrown. runCatching turns that failure into null, and the launch
                            // then returns without saving or toasting.
                            val file = runCatching {
                                compressBitmapToFile(imageBitmap.asAndroidBitmap())
                            }.getOrNull() ?: return@launch
                            // The flag is read when the capture completes, so it reflects
                            // whichever icon was tapped last.
                            if (!showShareGuide.value) {
                                saveFile(file).collect {
                                    Toast.makeText(context, it.path, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                }
            ) {
                // the poster (the one content under another name)
                StatisticsShareContent(vm, bitmap)()
            }
            Text(
                text = stringResource(id = R.string.common_save),
                modifier = Modifier.layoutId("tvSave"),
                color = Color(0xD9000000),
                fontSize = 13.sp
            )
            Text(
                text = stringResource(id = R.string.share),
                modifier = Modifier.layoutId("tvShare"),
                color = Color(0xD9000000),
                fontSize = 13.sp
            )
            Image(
                painter = painterResource(id = R.mipmap.ps_ic_statistics_save),
                contentDescription = null,
                modifier = Modifier
                    .layoutId("ivSave")
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // Clearing the flag before capturing makes the callback take the
                        // save-to-DCIM branch.
                        showShareGuide.value = false
                        scope.launch {
                            controller.capture()
                        }
                    })
            Image(
                painter = painterResource(id = R.mipmap.ps_ic_statistics_share),
                contentDescription = null,
                modifier = Modifier
                    .layoutId("ivShare")
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // With the flag set to true, the callback still writes the cache file but
                        // skips the DCIM copy and the toast.
                        showShareGuide.value = true
                        controller.capture()
                    })
        }
    }
}

/**
 * Encodes the bitmap as PNG into memory, then writes those bytes under a fixed file name in
 * FileUtil's cache directory, so each capture replaces the previous file. The work runs on the
 * caller's thread inside suspendCoroutine. Any exception is logged and resumed into the awaiting
 * caller, so the caller sees it thrown.
 */
suspend fun compressBitmapToFile(bitmap: Bitmap): File = suspendCoroutine { continuation ->
    try {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos)
        val file = File(FileUtil.getCacheDir(), "ps_statistics_share.png")
        if (file.exists()) {
            file.delete()
        }
        // use closes the stream even when write throws, and the catch below then reports that
        // failure.
        FileOutputStream(file).use { fio ->
            fio.write(baos.toByteArray())
            fio.flush()
        }
        // The continuation is resumed exactly once: with the file here, or with the exception in
        // the catch.
        continuation.resume(file)
    } catch (e: Exception) {
        LogUtils.d("===> compressBitmapToFile failed " + e.message)
        continuation.resumeWithException(e)
    }
}

/**
 * Returns a cold flow, so nothing is copied until it is collected. The copy runs on the IO
 * dispatcher and emits the DCIM file once on success. catch comes after flowOn, so it handles
 * upstream errors: it logs and emits nothing, the collector's block never runs, and no toast is
 * shown.
 */
suspend fun saveFile(file: File): Flow<File> {
    return flow {
        LogUtils.d("===> " + file.path)
        // The destination keeps the source file's name in the public DCIM directory, so repeated
        // saves replace the earlier ps_statistics_share.png there.
        val currentFile =
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), file.name)

        if (currentFile.exists()) {
            currentFile.delete()
        }

        com.mibetro.midrive.base.utils.FileUtil.copyFile(file, currentFile)
        emit(currentFile)
    }.flowOn(Dispatchers.IO).catch {
        LogUtils.d("===> 保存失败")
    }
}

/**
 * Centres the title horizontally and rests its bottom on the divider's top, and puts the divider
 * directly below the title. ivBack sits 24 dp from the absolute left and tvAfterSale 24 dp from
 * the absolute right, both vertically centred on the title. Absolute edges do not flip for
 * right-to-left layouts.
 */
fun createTitleConstraints() = ConstraintSet {
    val tvTitleText = createRefFor("tvTitleText")
    val ivBack = createRefFor("ivBack")
    val tvAfterSale = createRefFor("tvAfterSale")
    val divider = createRefFor("divider")
    constrain(tvTitleText) {
        centerHorizontallyTo(parent)
        bottom.linkTo(divider.top)
    }
    constrain(ivBack) {
        centerVerticallyTo(tvTitleText)
        absoluteLeft.linkTo(parent.absoluteLeft, 24.dp)
    }
    constrain(tvAfterSale) {
        centerVerticallyTo(tvTitleText)
        absoluteRight.linkTo(parent.absoluteRight, 24.dp)
    }
    constrain(divider) {
        centerHorizontallyTo(parent)
        top.linkTo(tvTitleText.bottom)
    }
}

/**
 * The title sits 16 dp below the top of the padded area and the poster card 24 dp under the title.
 * The two icons sit 24 dp below the card, each with its label 8 dp beneath it.
 */
fun createContentConstraints() = ConstraintSet {
    val backImg = createRefFor("backImg")
    val topBarTitle = createRefFor("topBarTitle")
    val main = createRefFor("main")
    val tvSave = createRefFor("tvSave")
    val tvShare = createRefFor("tvShare")
    val ivSave = createRefFor("ivSave")
    val ivShare = createRefFor("ivShare")
    // The close icon sits 16 dp from the start edge, vertically centred on the title text.
    constrain(backImg) {
        centerVerticallyTo(topBarTitle)
        start.linkTo(parent.start, 16.dp)
    }
    constrain(topBarTitle) {
        centerHorizontallyTo(parent)
        top.linkTo(parent.top, 16.dp)
    }
    constrain(main) {
        centerHorizontallyTo(parent)
        top.linkTo(topBarTitle.bottom, 24.dp)
    }
    // ivSave and ivShare link to each other and to the parent's start and end, forming a
    // horizontal chain that spreads the two icons across the full width.
    constrain(ivSave) {
        top.linkTo(main.bottom, 24.dp)
        start.linkTo(parent.start)
        end.linkTo(ivShare.start)
    }
    constrain(ivShare) {
        // ivShare takes its top from ivSave, so both icons share one row even if their heights
        // differ.
        top.linkTo(ivSave.top)
        start.linkTo(ivSave.end)
        end.linkTo(parent.end)
    }
    constrain(tvSave) {
        centerHorizontallyTo(ivSave)
        top.linkTo(ivSave.bottom, 8.dp)
    }
    constrain(tvShare) {
        centerHorizontallyTo(ivShare)
        top.linkTo(ivShare.bottom, 8.dp)
    }
}
