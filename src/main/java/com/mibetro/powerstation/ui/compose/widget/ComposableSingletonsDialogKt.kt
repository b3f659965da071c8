/*
 * Supplies six composable lambda values for dialog content, each built once by
 * composableLambdaInstance with its own integer key and false as the tracked flag. Each is held in
 * a val of a Kotlin object, so every caller shares the same instance. lambda-1, lambda-2, lambda-3
 * and lambda-5 take a RowScope they ignore and each emit one Text: the cancel label in lambda-1
 * and lambda-3, the confirm label in lambda-2, and a literal in lambda-5. lambda-4 and lambda-6
 * take no scope and build the same two nested layout nodes: an outer node aligned to Center around
 * a column that emits f3_2.b, d2_2.a and a Text. Every lambda first tests composer.skipping
 * together with bits of its changed argument and skips its whole group when both allow. Otherwise
 * it emits its content, bracketed by traceEventStart and traceEventEnd when tracing is active.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.a2_2
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.d2_2
import androidx.compose.foundation.layout.f1_2
import androidx.compose.material.Text
import androidx.compose.material.f3_2
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.q3
import androidx.compose.runtime.r2_2
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.j2_2
import com.mibetro.powerstation.R

/**
 * 弹窗相关的可组合 lambda 单例
 */
internal object ComposableSingletonsDialogKt {
    /** 按钮通用配置：取消按钮（带依赖作用域） */
    val `lambda-1`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        1408327617,
        false,
        { _: RowScope, composer: Composer, changed: Int ->
            if ((changed and 0x51) == 0x10 && composer.skipping) {
                // Reached only when skipping holds and, of the bits 0x01, 0x10 and 0x40 in changed,
                // 0x10 alone is set. For example 0x10 or 0x12 qualifies, while 0x11 or 0x50 does
                // not. On this path none of the text below is emitted.
                composer.skipToGroupEnd()
            } else {
                // The number passed to traceEventStart must stay equal to the key given to
                // composableLambdaInstance above. This traceEventStart and the traceEventEnd at the
                // end are both guarded by isTraceInProgress(), so they run as a pair.
                if (isTraceInProgress()) {
                    // The string argument only names this lambda for trace output and is not shown
                    // on screen, so editing it changes nothing the user sees.
                    traceEventStart(1408327617, changed, -1, "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons\$DialogKt.lambda-1.<anonymous> (Dialog.kt:140)")
                }

                // The label comes from R.string.cancel and the color from
                // R.color.black_70_transparent, both looked up through composer on every run that
                // is not skipped. A changed resource therefore appears on the next recomposition
                // without touching this object. All arguments are positional, so adding or
                // removing one shifts every later value, including composer and the three trailing
                // Int values.
                Text(
                    androidx.compose.ui.res.h_2.e(R.string.cancel, composer, 0),
                    Modifier,
                    androidx.compose.ui.res.b_2.a(R.color.black_70_transparent, composer, 0),
                    androidx.compose.ui.unit.w_2.m(16),
                    null, null, null, 0L, null, null, 0L, 0, false, 0, null, null,
                    composer, 3120, 0, 65520
                )

                // This is the second isTraceInProgress() check; it ends the trace event opened
                // before Text only after Text has returned.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
    ) as (RowScope, Composer, Int) -> Unit

    /** 按钮通用配置：确认按钮（带依赖作用域） */
    val `lambda-2`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        -867252950,
        false,
        { _: RowScope, composer: Composer, changed: Int ->
            if ((changed and 0x51) == 0x10 && composer.skipping) {
                // Same test as lambda-1: only 0x10 may be set under the mask 0x51, and skipping
                // must hold.
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    // As in lambda-1, this string reaches only trace output; its number must stay
                    // equal to the key -867252950 above.
                    traceEventStart(-867252950, changed, -1, "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons\$DialogKt.lambda-2.<anonymous> (Dialog.kt:165)")
                }

                // Unlike lambda-1, the color here comes from i0_2.b.w() rather than a color
                // resource, so this label does not depend on R.color. The text still comes from
                // R.string.confirm at size 16, and the Int values after composer are 3504, 0 and
                // 65520 rather than lambda-1's 3120, 0 and 65520.
                Text(
                    androidx.compose.ui.res.h_2.e(R.string.confirm, composer, 0),
                    Modifier,
                    androidx.compose.ui.graphics.i0_2.b.w(),
                    androidx.compose.ui.unit.w_2.m(16),
                    null, null, null, 0L, null, null, 0L, 0, false, 0, null, null,
                    composer, 3504, 0, 65520
                )

                // Closes the trace event opened for key -867252950; it runs only when the matching
                // start ran under the same check.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
    ) as (RowScope, Composer, Int) -> Unit

    /**
     * 自定义颜色的按钮配置：取消按钮
     */
    val `lambda-3`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        1060635324,
        false,
        { _: RowScope, composer: Composer, changed: Int ->
            if ((changed and 0x51) == 0x10 && composer.skipping) {
                // Same test as lambda-1: only 0x10 may be set under the mask 0x51, and skipping
                // must hold.
                composer.skipToGroupEnd()
            } else {
                // lambda-3 emits the same Text as lambda-1: the same string and color resources,
                // size 16 and trailing Int values, with only its key differing. Because the two
                // are separate instances, editing one leaves the other unchanged.
                if (isTraceInProgress()) {
                    traceEventStart(1060635324, changed, -1, "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons\$DialogKt.lambda-3.<anonymous> (Dialog.kt:191)")
                }

                // If lambda-3 should look different from lambda-1, the change goes in this call;
                // nothing else in the lambda affects its output.
                Text(
                    androidx.compose.ui.res.h_2.e(R.string.cancel, composer, 0),
                    Modifier,
                    androidx.compose.ui.res.b_2.a(R.color.black_70_transparent, composer, 0),
                    androidx.compose.ui.unit.w_2.m(16),
                    null, null, null, 0L, null, null, 0L, 0, false, 0, null, null,
                    composer, 3120, 0, 65520
                )

                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
    ) as (RowScope, Composer, Int) -> Unit

    /** 加载指示器 */
    val `lambda-4`: (Composer, Int) -> Unit = composableLambdaInstance(
        1136766443,
        false,
        { composer: Composer, changed: Int ->
            if ((changed and 0xB) == 0x2 && composer.skipping) {
                // The mask 0xB covers the bits 0x1, 0x2 and 0x8, and the group is skipped only
                // when 0x2 alone of these is set and skipping holds. For example, 0x2 or 0x6
                // skips, while 0x3 or 0xA runs the body.
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    // The key 1136766443 here must equal the one passed to
                    // composableLambdaInstance for lambda-4, as with the other lambdas.
                    traceEventStart(1136766443, changed, -1, "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons\$DialogKt.lambda-4.<anonymous> (Dialog.kt:379)")
                }

                // Modifier here is the companion, the empty modifier, and every modifier chain
                // below starts from it, including the container, column and d2_2.a modifiers.
                val modifierCompanion = Modifier

                // 加载指示器容器：固定尺寸、圆角背景与内边距
                val loadingContainerModifier = f1_2.k(
                    androidx.compose.foundation.f_2.c(
                        a2_2.o(
                            a2_2.H(modifierCompanion, androidx.compose.ui.unit.h_2.m(132)),
                            androidx.compose.ui.unit.h_2.m(120)
                        ),
                        androidx.compose.ui.res.b_2.a(R.color.black_80_transparent, composer, 0),
                        androidx.compose.foundation.shape.o_2.h(androidx.compose.ui.unit.h_2.m(15)) // 圆角 15dp
                    ),
                    androidx.compose.ui.unit.h_2.m(20) // 内边距 20dp
                )
                val alignmentCompanion = Alignment.Companion
                // This Center alignment is used only by the outer node. The column inside uses its
                // own horizontal alignment chosen below.
                val outerAlignment = alignmentCompanion.Center

                // 外层布局节点
                composer.G(733328855)
                // The policy is built from outerAlignment before the node exists. It is the value
                // outerUpdater later pairs with SetMeasurePolicy.
                val outerMeasurePolicy: MeasurePolicy = androidx.compose.foundation.layout.o_2.k(outerAlignment, false, composer, 6)
                composer.G(-1323940314)
                // Density, layout direction and view configuration are read through composer.u
                // from the i0_2 entries i, p and u. They become the values passed to the node
                // setters b, c and f below.
                val outerDensity: androidx.compose.ui.unit.e_2 = composer.u(androidx.compose.ui.platform.i0_2.i())
                val outerLayoutDirection: androidx.compose.ui.unit.t_2 = composer.u(androidx.compose.ui.platform.i0_2.p())
                val outerViewConfiguration: j2_2 = composer.u(androidx.compose.ui.platform.i0_2.u())
                val nodeCompanion = ComposeUiNode.Companion
                // The constructor reference is captured here but called only on the inserting
                // path, when a new node is created.
                val outerNodeFactory: () -> ComposeUiNode = nodeCompanion.Constructor
                // loadingContainerModifier is not handed to any q3.j setter. It reaches the outer
                // node only through outerContent, which is invoked after the four setters and
                // composer.d().
                val outerContent: (r2_2<ComposeUiNode>, Composer, Int) -> Unit = androidx.compose.ui.layout.b0_2.n(loadingContainerModifier)
                // The applier type check comes before startReusableNode(); keep it ahead of node
                // creation.
                if (composer.applier !is Applier<*>) {
                    invalidApplier()
                }
                composer.startReusableNode()
                // outerNodeFactory is used only when inserting is true. Otherwise useNode() is
                // called instead, and the factory is not passed on that path.
                if (composer.inserting) {
                    composer.createNode(outerNodeFactory)
                } else {
                    composer.useNode()
                }
                composer.M()
                // Measure policy, density, layout direction and view configuration reach the node
                // through the matching nodeCompanion entries SetMeasurePolicy, b, c and f. Swapping
                // an entry pairs a value with the wrong setter.
                val outerUpdater: Composer = q3.b(composer)
                // Each q3.j call receives outerUpdater, a value and a setter from nodeCompanion,
                // and the four calls cover measure policy, density, layout direction and view
                // configuration.
                q3.j(outerUpdater, outerMeasurePolicy, nodeCompanion.SetMeasurePolicy)
                q3.j(outerUpdater, outerDensity, nodeCompanion.b())
                q3.j(outerUpdater, outerLayoutDirection, nodeCompanion.c())
                q3.j(outerUpdater, outerViewConfiguration, nodeCompanion.f())
                composer.d()
                // outerContent is invoked only after the setters and composer.d(), so the
                // container modifier is applied to the node whose setters were just given values.
                outerContent.invoke(r2_2.a(r2_2.b(composer)), composer, 0)
                composer.G(2058660585)
                composer.G(-2137368960)
                val outerScope = BoxScopeInstance

                // 内层布局节点：加载圆环 + 间距 + 加载文本
                val innerModifier = a2_2.l(modifierCompanion, 0.0f, 1, null)
                // CenterHorizontally and Arrangement.Top together make the column stack its
                // children from the top, each centered across the column's width.
                val innerAlignment = alignmentCompanion.CenterHorizontally
                val innerArrangement = Arrangement.Top
                // This column group and its node open before the outer endNode below, which nests
                // the inner node inside the outer one.
                composer.G(-483455358)
                // The column policy is computed from innerArrangement and innerAlignment, so
                // changing how the children line up only needs these two values.
                val innerMeasurePolicy: MeasurePolicy = columnMeasurePolicy(innerArrangement, innerAlignment, composer, 54)
                composer.G(-1323940314)
                // These values are read again for the inner node rather than reused from the outer
                // node, though they come from the same three i0_2 entries.
                val innerDensity: androidx.compose.ui.unit.e_2 = composer.u(androidx.compose.ui.platform.i0_2.i())
                val innerLayoutDirection: androidx.compose.ui.unit.t_2 = composer.u(androidx.compose.ui.platform.i0_2.p())
                val innerViewConfiguration: j2_2 = composer.u(androidx.compose.ui.platform.i0_2.u())
                val innerNodeFactory: () -> ComposeUiNode = nodeCompanion.Constructor
                // innerModifier comes from a2_2.l applied to the empty Modifier and reaches the
                // inner node only through innerContent, as the container modifier does for the
                // outer node.
                val innerContent: (r2_2<ComposeUiNode>, Composer, Int) -> Unit = androidx.compose.ui.layout.b0_2.n(innerModifier)
                if (composer.applier !is Applier<*>) {
                    invalidApplier()
                }
                composer.startReusableNode()
                // Same inserting/useNode() split as the outer node, this time with
                // innerNodeFactory.
                if (composer.inserting) {
                    composer.createNode(innerNodeFactory)
                } else {
                    composer.useNode()
                }
                composer.M()
                // These are the same four setters as on the outer node, now given the inner node's
                // values.
                val innerUpdater: Composer = q3.b(composer)
                q3.j(innerUpdater, innerMeasurePolicy, nodeCompanion.SetMeasurePolicy)
                q3.j(innerUpdater, innerDensity, nodeCompanion.b())
                q3.j(innerUpdater, innerLayoutDirection, nodeCompanion.c())
                q3.j(innerUpdater, innerViewConfiguration, nodeCompanion.f())
                composer.d()
                // Invoked after composer.d(), in the same position as outerContent on the outer
                // node.
                innerContent.invoke(r2_2.a(r2_2.b(composer)), composer, 0)
                composer.G(2058660585)
                composer.G(-1163856341)
                val innerScope = ColumnScopeInstance
                // colorCompanion.w() supplies the color for both f3_2.b and the Text below, so
                // they share one color source.
                val colorCompanion = androidx.compose.ui.graphics.i0_2.b

                // The column emits three children in the order f3_2.b, d2_2.a and Text, and
                // Arrangement.Top places them top to bottom in that order.
                f3_2.b(null, colorCompanion.w(), androidx.compose.ui.unit.h_2.m(2), composer, 432, 1)

                // The second child gets a modifier built by a2_2.o with 10 from the empty
                // Modifier, and it sits between the first and last children.
                d2_2.a(a2_2.o(modifierCompanion, androidx.compose.ui.unit.h_2.m(10)), composer, 6)

                // The label is a string literal, not a resource, so it is not looked up from
                // R.string the way lambda-1's label is. The size is 15, one smaller than the
                // button labels.
                Text(
                    "加载中...",
                    null,
                    colorCompanion.w(),
                    androidx.compose.ui.unit.w_2.m(15),
                    null, null, null, 0L, null, null, 0L, 0, false, 0, null, null,
                    composer, 3462, 0, 65522
                )

                // Closing runs in reverse of the opening. The first two a0 close G(-1163856341)
                // and G(2058660585), and endNode ends the inner startReusableNode(). The next four
                // a0 close the inner G(-1323940314), G(-483455358), G(-2137368960) and
                // G(2058660585), endNode ends the outer startReusableNode(), and the last two close
                // G(-1323940314) and G(733328855). That makes eight G against eight a0 and two
                // startReusableNode against two endNode; keep this mirror when adding or moving a
                // step.
                composer.a0()
                composer.a0()
                composer.endNode()
                composer.a0()
                composer.a0()
                composer.a0()
                composer.a0()
                composer.endNode()
                composer.a0()
                composer.a0()
                // Trace end follows all eight a0 and both endNode calls, so the trace event covers
                // the whole layout, including its closing steps.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
    ) as (Composer, Int) -> Unit

    /** 按钮内容：文本 */
    val `lambda-5`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        -1943929087,
        false,
        { _: RowScope, composer: Composer, changed: Int ->
            if ((changed and 0x51) == 0x10 && composer.skipping) {
                // Same test as lambda-1: only 0x10 may be set under the mask 0x51, and skipping
                // must hold.
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    // The key -1943929087 here must equal the one passed to
                    // composableLambdaInstance for lambda-5.
                    traceEventStart(-1943929087, changed, -1, "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons\$DialogKt.lambda-5.<anonymous> (Dialog.kt:414)")
                }

                // This Text passes null instead of Modifier as its second argument and 0L as its
                // color, with the literal "Hello" at size 20. Its Int values after composer are
                // 3078, 0 and 65526, which differ from lambda-1's.
                Text(
                    "Hello",
                    null,
                    0L,
                    androidx.compose.ui.unit.w_2.m(20),
                    null, null, null, 0L, null, null, 0L, 0, false, 0, null, null,
                    composer, 3078, 0, 65526
                )

                // Closes the trace event for lambda-5 under the same check that opened it.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
    ) as (RowScope, Composer, Int) -> Unit

    /** 默认全局加载显示（包含背景和内容） */
    val `lambda-6`: (Composer, Int) -> Unit = composableLambdaInstance(
        1164168643,
        false,
        { composer: Composer, changed: Int ->
            if ((changed and 0xB) == 0x2 && composer.skipping) {
                // Same test as lambda-4: mask 0xB, expected value 0x2, and skipping must hold.
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    // The key 1164168643 must equal the one passed to composableLambdaInstance for
                    // lambda-6. It is the only number that tells this trace apart from lambda-4's.
                    traceEventStart(1164168643, changed, -1, "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons\$DialogKt.lambda-6.<anonymous> (Dialog.kt:422)")
                }

                // From here the layout repeats lambda-4 line for line, and only the key passed to
                // composableLambdaInstance and traceEventStart differs. A visual change to the
                // loading box has to be made in both.
                val modifierCompanion = Modifier

                // 加载指示器容器：固定尺寸、圆角背景与内边距
                val loadingContainerModifier = f1_2.k(
                    androidx.compose.foundation.f_2.c(
                        a2_2.o(
                            a2_2.H(modifierCompanion, androidx.compose.ui.unit.h_2.m(132)),
                            androidx.compose.ui.unit.h_2.m(120)
                        ),
                        androidx.compose.ui.res.b_2.a(R.color.black_80_transparent, composer, 0),
                        androidx.compose.foundation.shape.o_2.h(androidx.compose.ui.unit.h_2.m(15)) // 圆角 15dp
                    ),
                    androidx.compose.ui.unit.h_2.m(20) // 内边距 20dp
                )
                val alignmentCompanion = Alignment.Companion
                val outerAlignment = alignmentCompanion.Center

                // 外层布局节点
                composer.G(733328855)
                val outerMeasurePolicy: MeasurePolicy = androidx.compose.foundation.layout.o_2.k(outerAlignment, false, composer, 6)
                composer.G(-1323940314)
                val outerDensity: androidx.compose.ui.unit.e_2 = composer.u(androidx.compose.ui.platform.i0_2.i())
                val outerLayoutDirection: androidx.compose.ui.unit.t_2 = composer.u(androidx.compose.ui.platform.i0_2.p())
                val outerViewConfiguration: j2_2 = composer.u(androidx.compose.ui.platform.i0_2.u())
                val nodeCompanion = ComposeUiNode.Companion
                val outerNodeFactory: () -> ComposeUiNode = nodeCompanion.Constructor
                // As in lambda-4, the container modifier reaches the outer node only through
                // outerContent, not through any q3.j setter.
                val outerContent: (r2_2<ComposeUiNode>, Composer, Int) -> Unit = androidx.compose.ui.layout.b0_2.n(loadingContainerModifier)
                if (composer.applier !is Applier<*>) {
                    invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(outerNodeFactory)
                } else {
                    composer.useNode()
                }
                composer.M()
                val outerUpdater: Composer = q3.b(composer)
                q3.j(outerUpdater, outerMeasurePolicy, nodeCompanion.SetMeasurePolicy)
                q3.j(outerUpdater, outerDensity, nodeCompanion.b())
                q3.j(outerUpdater, outerLayoutDirection, nodeCompanion.c())
                q3.j(outerUpdater, outerViewConfiguration, nodeCompanion.f())
                composer.d()
                outerContent.invoke(r2_2.a(r2_2.b(composer)), composer, 0)
                composer.G(2058660585)
                composer.G(-2137368960)
                val outerScope = BoxScopeInstance

                // 内层布局节点：加载圆环 + 间距 + 加载文本
                val innerModifier = a2_2.l(modifierCompanion, 0.0f, 1, null)
                val innerAlignment = alignmentCompanion.CenterHorizontally
                val innerArrangement = Arrangement.Top
                composer.G(-483455358)
                // The inner column is built from the same Top arrangement and CenterHorizontally
                // alignment as in lambda-4.
                val innerMeasurePolicy: MeasurePolicy = columnMeasurePolicy(innerArrangement, innerAlignment, composer, 54)
                composer.G(-1323940314)
                val innerDensity: androidx.compose.ui.unit.e_2 = composer.u(androidx.compose.ui.platform.i0_2.i())
                val innerLayoutDirection: androidx.compose.ui.unit.t_2 = composer.u(androidx.compose.ui.platform.i0_2.p())
                val innerViewConfiguration: j2_2 = composer.u(androidx.compose.ui.platform.i0_2.u())
                val innerNodeFactory: () -> ComposeUiNode = nodeCompanion.Constructor
                val innerContent: (r2_2<ComposeUiNode>, Composer, Int) -> Unit = androidx.compose.ui.layout.b0_2.n(innerModifier)
                if (composer.applier !is Applier<*>) {
                    invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(innerNodeFactory)
                } else {
                    composer.useNode()
                }
                composer.M()
                val innerUpdater: Composer = q3.b(composer)
                q3.j(innerUpdater, innerMeasurePolicy, nodeCompanion.SetMeasurePolicy)
                q3.j(innerUpdater, innerDensity, nodeCompanion.b())
                q3.j(innerUpdater, innerLayoutDirection, nodeCompanion.c())
                q3.j(innerUpdater, innerViewConfiguration, nodeCompanion.f())
                composer.d()
                innerContent.invoke(r2_2.a(r2_2.b(composer)), composer, 0)
                composer.G(2058660585)
                composer.G(-1163856341)
                val innerScope = ColumnScopeInstance
                val colorCompanion = androidx.compose.ui.graphics.i0_2.b

                // This is the first of the three column children, given the same arguments as in
                // lambda-4.
                f3_2.b(null, colorCompanion.w(), androidx.compose.ui.unit.h_2.m(2), composer, 432, 1)

                d2_2.a(a2_2.o(modifierCompanion, androidx.compose.ui.unit.h_2.m(10)), composer, 6)

                // The label is the same literal and size 15 as in lambda-4. Editing the text in
                // one lambda does not change the other.
                Text(
                    "加载中...",
                    null,
                    colorCompanion.w(),
                    androidx.compose.ui.unit.w_2.m(15),
                    null, null, null, 0L, null, null, 0L, 0, false, 0, null, null,
                    composer, 3462, 0, 65522
                )

                // Same mirrored closing order as in lambda-4: eight a0 for the eight G calls and
                // two endNode for the two startReusableNode calls, innermost first.
                composer.a0()
                composer.a0()
                composer.endNode()
                composer.a0()
                composer.a0()
                composer.a0()
                composer.a0()
                composer.endNode()
                composer.a0()
                composer.a0()
                // Trace end runs after all groups and nodes are closed, matching the order used in
                // lambda-4.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
    ) as (Composer, Int) -> Unit
}
