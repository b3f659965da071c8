package com.mibetro.powerstation.ui.compose

import androidx.compose.foundation.layout.a2_2
import androidx.compose.foundation.lazy.h_2
import androidx.compose.material.t_2
import androidx.compose.runtime.j_2
import androidx.compose.runtime.o_2
import androidx.compose.runtime.q1_2
import androidx.compose.runtime.u_2
import androidx.compose.runtime.w_2
import kotlinx.coroutines.u0_2
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel
import x6.p_2

/**
 * Holds the page's state holders and forwards all of them unchanged to the list builder; this
 * class reads none of them itself.
 */
internal class SettingPageListContent(
    private val viewModel: SettingViewModel,
    private val titleState: q1_2<String>,
    private val subtitleState: q1_2<String>,
    private val hintState: q1_2<String>,
    private val scope: u0_2,
    private val scaffoldState: t_2,
    private val dialogVisible: q1_2<Boolean>,
    private val errorState: q1_2<String>
) : p_2<u_2, Int, Unit> {

    @j_2
    @o_2(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(p1: u_2, p2: Int) {
        // Skip recomposition when the inputs are unchanged and the composer allows skipping
        if ((p2 and 0xb) == 2 && p1.n()) {
            p1.Q()
        } else {
            if (w_2.g0())
                w_2.w0(
                    1718071733,
                    p2,
                    -0x1,
                    "com.mibetro.powerstation.ui.compose.SettingPage.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingPage.kt:330)"
                )
            // A new builder is created on every call that is not skipped, so the list always works
            // with the state holders given to this instance.
            h_2.b(
                a2_2.l(
                    androidx.compose.ui.o_2.d_4,
                    0.0f,
                    0x1,
                    null
                ), null, null, false, null, null,
                null, false,
                SettingPageListBuilder(
                    viewModel,
                    titleState,
                    subtitleState,
                    hintState,
                    scope,
                    scaffoldState,
                    dialogVisible,
                    errorState
                ), p1, 0x6, 0xfe
            )
            // Uses the same check as the call before the list, so the two calls stay paired.
            if (w_2.g0())
                w_2.v0()
        }
    }
}
