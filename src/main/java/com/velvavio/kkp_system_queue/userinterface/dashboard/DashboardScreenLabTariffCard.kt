// staged-out: not compiling yet
/*
 * Renders the body of a dashboard card that points users to laboratory testing tariffs. The body
 * is a Column with 20dp padding and centered children: a left-aligned rounded Surface, a bold
 * two-line heading, a gray description and a full-width button. The class implements Function3 so
 * it can act as a ColumnScope content lambda. The NavController is held from construction and is
 * read only inside the remembered click handler. invoke emits the Column's layout node by hand,
 * adds the children in sequence, and closes its groups in reverse order; a click navigates to the
 * route of Screen.LabTariff.
 */
package com.velvavio.kkp_system_queue.userinterface.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonKt
import androidx.compose.material3.SurfaceKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnitKt
import androidx.navigation.NavController

import com.velvavio.kkp_system_queue.navigation.Screen

/**
 * Only the NavController is stored; its identity decides whether the cached click lambda is
 * rebuilt on recomposition.
 */
internal class DashboardScreenLabTariffCard(
    private val navController: NavController
) : Function3<ColumnScope, Composer, Int, Unit> {

    /**
     * The cardScope argument is not read, because children are placed in the Column created below.
     * changed feeds only the skip test and the trace call.
     */
    override operator fun invoke(
        cardScope: ColumnScope,
        composer: Composer,
        changed: Int
    ) {
        ComposerKt.sourceInformation(composer, "C263@13026L1841:DashboardScreen.kt#szvyg5")
        // If the flags report no change and skipping is permitted, the composer jumps past this
        // group and leaves the previous UI untouched.
        if ((changed and 0x11) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd()
            return
        }
        // Opening the trace here is matched by the identical check before returning.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                899531845,
                changed,
                -1,
                "com.velvavio.kkp_system_queue.userinterface.dashboard.DashboardScreen.<anonymous>.<anonymous>.<anonymous> (DashboardScreen.kt:263)"
            )
        }
        // 20dp padding on all sides; inside a 400dp-wide parent the children get 360dp.
        val columnModifier = PaddingKt.padding_3ABfNKs(Modifier.Companion, Dp.constructor_impl(20f))
        val columnChanged = 390

        // Column layout node, expanded inline
        ComposerKt.sourceInformationMarkerStart(
            composer,
            1341605231,
            "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo"
        )
        // Top arrangement with center-horizontal alignment: children go top to bottom and are
        // centered unless they set their own alignment.
        val measurePolicy = ColumnKt.columnMeasurePolicy(
            Arrangement.INSTANCE.getTop(),
            Alignment.Companion.getCenterHorizontally(),
            composer,
            (columnChanged shr 3 and 0xE) or (columnChanged shr 3 and 0x70)
        )
        ComposerKt.sourceInformationMarkerStart(
            composer,
            -1159599143,
            "CC(Layout)P(!1,2)80@3267L27,83@3433L360:Layout.kt#80mrfh"
        )
        // These values identify this spot in the composition and are applied to the node once it
        // exists.
        val compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0).hashCode()
        val localMap = composer.getCurrentCompositionLocalMap()
        val materializedModifier = ComposedModifierKt.materializeModifier(composer, columnModifier)
        val nodeFactory = ComposeUiNode.Companion.getConstructor()
        ComposerKt.sourceInformationMarkerStart(
            composer,
            -553112988,
            "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp"
        )
        // Emitting a layout node requires a UI applier; anything else fails before the node is
        // opened.
        if (composer.getApplier() !is Applier<*>) {
            ComposablesKt.invalidApplier()
        }
        // Inserting means first composition, so a node is created; otherwise the node already in
        // this slot is reused and only changed values are written.
        composer.startReusableNode()
        if (composer.getInserting()) {
            composer.createNode(nodeFactory)
        } else {
            composer.useNode()
        }
        val updater = Updater.constructor_impl(composer)
        Updater.set_impl_2(updater, measurePolicy, ComposeUiNode.Companion.getSetMeasurePolicy())
        Updater.set_impl_2(updater, localMap, ComposeUiNode.Companion.getSetResolvedCompositionLocals())
        val setCompositeKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash()
        // The key hash is applied on insert, or on later passes only when it differs from the
        // remembered one.
        if (updater.getInserting() || updater.rememberedValue() != compositeKeyHash) {
            updater.updateRememberedValue(compositeKeyHash)
            updater.apply(compositeKeyHash, setCompositeKeyHash)
        }
        Updater.set_impl_2(updater, materializedModifier, ComposeUiNode.Companion.getSetModifier())
        ComposerKt.sourceInformationMarkerStart(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo")
        // The shared ColumnScopeInstance lets child modifiers such as align resolve against this
        // Column.
        val columnScope: ColumnScope = ColumnScopeInstance.INSTANCE
        ComposerKt.sourceInformationMarkerStart(
            composer,
            1174802854,
            "C264@13143L631,271@13795L41,272@13857L175,273@14053L41,274@14115L190,275@14326L41,279@14604L48,277@14430L50,276@14388L461:DashboardScreen.kt#szvyg5"
        )
        // The Surface is pinned to the start edge with 8dp corners while every other child stays
        // centered.
        SurfaceKt.Surface_T9BRK9s(
            columnScope.align(Modifier.Companion, Alignment.Companion.getStart()),
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(8f)),
            ColorKt.Color(4291945727L),
            0L,
            0.0f,
            0.0f,
            null,
            `ComposableSingletons$DashboardScreenKt`.INSTANCE.`getLambda_6$app_debug`(),
            composer,
            12583296,
            120
        )
        // Leaves 24dp between the Surface and the heading.
        SpacerKt.Spacer(
            SizeKt.height_3ABfNKs(Modifier.Companion, Dp.constructor_impl(24f)),
            composer,
            6
        )
        // The heading is 20sp, bold and black with a 28sp line height. The newline splits it into
        // two lines, so the heading occupies at least 56sp of height.
        TextKt.Text__4IGK_g(
            "Takut Mahal\nYuk Cek Tarif pengujian LAB!",
            null,
            Color.Companion.getBlack_0d7_KjU(),
            TextUnitKt.getSp(20),
            null,
            FontWeight.Companion.getBold(),
            null,
            0L,
            null,
            TextAlign.box_impl(TextAlign.Companion.getCenter_e0LSkKk()),
            TextUnitKt.getSp(28),
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            200070,
            6,
            129490
        )
        // Leaves 12dp between the heading and the description.
        SpacerKt.Spacer(
            SizeKt.height_3ABfNKs(Modifier.Companion, Dp.constructor_impl(12f)),
            composer,
            6
        )
        // The description is 14sp and gray with a 20sp line height; a wrap to three lines would
        // take about 60sp.
        TextKt.Text__4IGK_g(
            "Temukan informasi biaya setiap layanan pengujian laboratorium dengan mudah di aplikasi.",
            null,
            Color.Companion.getGray_0d7_KjU(),
            TextUnitKt.getSp(14),
            null,
            null,
            null,
            0L,
            null,
            TextAlign.box_impl(TextAlign.Companion.getCenter_e0LSkKk()),
            TextUnitKt.getSp(20),
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            3462,
            6,
            129522
        )
        // Leaves 24dp above the button.
        SpacerKt.Spacer(
            SizeKt.height_3ABfNKs(Modifier.Companion, Dp.constructor_impl(24f)),
            composer,
            6
        )
        // The button fills the inner width (360dp in the example above) at a fixed 52dp height.
        val buttonModifier = SizeKt.height_3ABfNKs(
            SizeKt.`fillMaxWidth$default`(Modifier.Companion, 0.0f, 1, null),
            Dp.constructor_impl(52f)
        )
        // Only the container color is set; the content and disabled colors keep their defaults.
        val buttonColors = ButtonDefaults.INSTANCE.buttonColors_ro_MJ88(
            ColorKt.Color(4280309670L),
            0L,
            0L,
            0L,
            composer,
            ButtonDefaults.`$stable` shl 12 or 6,
            14
        )
        val buttonShape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(16f))

        // Remembered click handler, recreated when the controller instance changes
        composer.startReplaceGroup(-1208989595)
        ComposerKt.sourceInformation(composer, "CC(remember):DashboardScreen.kt#9igjgp")
        // On the first pass rememberedValue is Empty, so a new lambda is stored. Later passes
        // reuse it while the NavController instance is unchanged, giving Button a stable onClick.
        // When a different instance appears, a fresh lambda replaces the stored one.
        val controllerChanged = composer.changedInstance(navController)
        var rememberedOnClick = composer.rememberedValue()
        if (controllerChanged || rememberedOnClick === Composer.Companion.getEmpty()) {
            // Navigation to the Screen.LabTariff route runs only on click, not while composing.
            rememberedOnClick = {
                navController.navigate(Screen.LabTariff.INSTANCE.getRoute())
            }
            composer.updateRememberedValue(rememberedOnClick)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = rememberedOnClick as () -> Unit
        // This group must end before the Button so the cached handler stays bound to this slot.
        composer.endReplaceGroup()

        // The button label is drawn by a shared singleton lambda; clicking invokes the remembered
        // handler.
        ButtonKt.Button(
            onClick,
            buttonModifier,
            false,
            buttonShape,
            buttonColors,
            null,
            null,
            null,
            null,
            `ComposableSingletons$DashboardScreenKt`.INSTANCE.`getLambda_7$app_debug`(),
            composer,
            805306416,
            484
        )
        // Closing mirrors opening: two content markers, then endNode, then the node, Layout and
        // Column markers. Skipping or reordering any of them leaves the composer's groups
        // unbalanced.
        ComposerKt.sourceInformationMarkerEnd(composer)
        ComposerKt.sourceInformationMarkerEnd(composer)
        composer.endNode()
        ComposerKt.sourceInformationMarkerEnd(composer)
        ComposerKt.sourceInformationMarkerEnd(composer)
        ComposerKt.sourceInformationMarkerEnd(composer)
        // Ends the trace event begun at the top of invoke.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    }
}
