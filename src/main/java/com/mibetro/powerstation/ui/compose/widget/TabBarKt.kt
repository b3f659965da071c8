/*
 * Shows a tab strip above a pager, where each pair's string labels a tab and its composable is
 * that tab's page. One PagerState, shared by the TabRow and the HorizontalPager, keeps the
 * highlighted tab, the indicator and the visible page in step. Tapping a tab starts an animated
 * scroll on a remembered coroutine scope, and the pager's currentPage then drives the highlight. A
 * second overload passes its renamed parameters to the main one.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.launch

@OptIn(ExperimentalPagerApi::class)
@Composable
fun TabBar(tabs: List<Pair<String, @Composable () -> Unit>>,
           horizontalPadding: Dp = 16.dp,
           modifier: Modifier = Modifier,
           selected: Int = 0) {
    // The initial page is read only when first remembered, so a later change to selected does not
    // move the pager; it should be a valid index into tabs, because the indicator looks up
    // tabPositions by currentPage.
    val pagerState: PagerState = rememberPagerState(selected)
    // This scope is bound to the composition, so a running tab animation is cancelled when TabBar
    // leaves it.
    val coroutineScope = rememberCoroutineScope()
    Box(modifier = modifier) {
        // This header is 48dp of row plus 16dp above and below, so 80dp tall; the pager below
        // starts at 70dp and, as a later sibling, draws over its last 10dp.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
        ) {
            // The indicator is a white pill inset 4dp inside the selected tab's slot; tabs sit at
            // zIndex 2 over its zIndex 1 so labels stay visible, and the empty divider removes the
            // default line.
            TabRow(
                selectedTabIndex = pagerState.currentPage,
                backgroundColor = Color(0xFFF7F7F7),
                modifier = Modifier
                    .padding(horizontal = horizontalPadding, vertical = 16.dp)
                    .height(48.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFFF7F7F7), RoundedCornerShape(12.dp)),
                indicator = { tabPositions ->
                    Box(
                        Modifier
                            .tabIndicatorOffset(tabPositions[pagerState.currentPage])
                            .height(48.dp)
                            .padding(4.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color.White, RoundedCornerShape(8.dp))
                            .zIndex(1f)
                    )
                },
                divider = {}
            ) {
                // Tabs follow list order, so each tab's index is also its pager page.
                tabs.forEachIndexed { index, tab ->
                    Tab(
                        selected = pagerState.currentPage == index,
                        onClick = {
                            coroutineScope.launch {
                                // currentPage changes as the scroll runs, so the highlight and
                                // indicator follow the animation.
                                pagerState.animateScrollToPage(index)
                            }
                        },
                        modifier = Modifier.zIndex(2f),
                        text = { Text(tab.first) },
                        interactionSource = TabInteractionSource()
                    )
                }
            }
        }
        // Pages are switched through the tab row only; swiping is disabled.
        HorizontalPager(
            count = tabs.size,
            modifier = Modifier.padding(top = 70.dp),
            state = pagerState,
            verticalAlignment = Alignment.Top,
            userScrollEnabled = false) { position ->
            tabs[position].second()
        }
    }
}

@Composable
fun previewTab() {
    // Uses the default 16dp padding and opens on the first tab.
    TabBar(
        tabs = listOf(
            "输入" to { TabbarSecond() },
            "输出" to { TabbarThird() }),
    )
}

/** The main page's form. */
@Composable
fun TabBar(data: List<Pair<String, @Composable () -> Unit>>, modifier: Modifier = Modifier, selectedIndex: Int = 0) =
    TabBar(tabs = data, modifier = modifier, selected = selectedIndex)
