package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// The two sample pages of previewTab (TabBar.kt); the compiled lambdas TabBarLambda2 and
// TabBarLambda3 show the same text.

@Composable
fun TabbarSecond() {
    Text("adasdad")
}

@Composable
fun TabbarThird() {
    Text("adasdad")
}
