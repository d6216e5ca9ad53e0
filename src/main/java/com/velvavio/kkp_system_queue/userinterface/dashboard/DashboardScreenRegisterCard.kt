// staged-out: not compiling yet
/*
 * Renders the body of a dashboard registration card. The body is a padded, horizontally centered
 * Column holding a rounded Surface, a bold heading, a gray caption and a full-width button. The
 * class implements Function3 so it can be passed wherever a ColumnScope content lambda is
 * expected. The NavController is captured at construction and is used only by the button's click
 * handler. invoke builds the Column's layout node directly through the composer, emits the
 * children in order, then closes every group it opened in reverse. Tapping the button navigates to
 * the route of Screen.Queue.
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
 * Holds only the NavController; on each pass the remember block below compares this instance to
 * decide whether the click handler must be rebuilt.
 */
internal class DashboardScreenRegisterCard(
    private val navController: NavController
) : Function3<ColumnScope, Composer, Int, Unit> {

    /**
     * cardScope is the caller's receiver and is not read. The Column built here supplies its own
     * scope to the children. changed is used only for the skip check and for tracing.
     */
    override operator fun invoke(
        cardScope: ColumnScope,
        composer: Composer,
        changed: Int
    ) {
        ComposerKt.sourceInformation(composer, "C233@11099L1618:DashboardScreen.kt#szvyg5")
        // When the change flags show nothing new and the composer allows skipping, the earlier
        // output is kept and the body returns early. skipToGroupEnd must run first so the
        // composer's position moves past this whole group.
        if ((changed and 0x11) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd()
            return
        }
        // Trace start and trace end sit behind the same check, so they stay paired.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                -1578245348,
                changed,
                -1,
                "com.velvavio.kkp_system_queue.userinterface.dashboard.DashboardScreen.<anonymous>.<anonymous>.<anonymous> (DashboardScreen.kt:233)"
            )
        }
        // 20dp padding on every side; a 360dp-wide parent leaves 320dp for the children.
        val columnModifier = PaddingKt.padding_3ABfNKs(Modifier.Companion, Dp.constructor_impl(20f))
        val columnChanged = 390

        // Column layout node, expanded inline
        ComposerKt.sourceInformationMarkerStart(
            composer,
            1341605231,
            "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo"
        )
        // Children stack from the top, and each is centered across the width unless it sets its
        // own alignment.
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
        // The key hash, the current composition locals and the materialized modifier describe this
        // position in the composition. They are read before the node starts and written onto it
        // below.
        val compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0).hashCode()
        val localMap = composer.getCurrentCompositionLocalMap()
        val materializedModifier = ComposedModifierKt.materializeModifier(composer, columnModifier)
        val nodeFactory = ComposeUiNode.Companion.getConstructor()
        ComposerKt.sourceInformationMarkerStart(
            composer,
            -553112988,
            "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp"
        )
        // The node can only be emitted into a UI applier, so any other applier fails here before a
        // node is started.
        if (composer.getApplier() !is Applier<*>) {
            ComposablesKt.invalidApplier()
        }
        // On the first composition a new layout node is built from the factory; on recomposition
        // the existing node in this slot is reused.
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
        // The key hash is written on insertion, or later only when it differs from the remembered
        // value, which avoids redundant writes to the node.
        if (updater.getInserting() || updater.rememberedValue() != compositeKeyHash) {
            updater.updateRememberedValue(compositeKeyHash)
            updater.apply(compositeKeyHash, setCompositeKeyHash)
        }
        Updater.set_impl_2(updater, materializedModifier, ComposeUiNode.Companion.getSetModifier())
        ComposerKt.sourceInformationMarkerStart(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo")
        // Children receive the shared ColumnScopeInstance, so their align modifiers resolve
        // against this Column.
        val columnScope: ColumnScope = ColumnScopeInstance.INSTANCE
        ComposerKt.sourceInformationMarkerStart(
            composer,
            1172884357,
            "C234@11216L558,241@11795L41,242@11857L150,243@12028L145,244@12194L41,248@12468L48,246@12298L46,245@12256L443:DashboardScreen.kt#szvyg5"
        )
        // align(Start) overrides the Column's centering, so this 8dp-rounded Surface sits at the
        // left edge while the texts and button stay centered.
        SurfaceKt.Surface_T9BRK9s(
            columnScope.align(Modifier.Companion, Alignment.Companion.getStart()),
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(8f)),
            ColorKt.Color(4291945727L),
            0L,
            0.0f,
            0.0f,
            null,
            `ComposableSingletons$DashboardScreenKt`.INSTANCE.`getLambda_4$app_debug`(),
            composer,
            12583296,
            120
        )
        // Gives 16dp of space between the Surface and the heading.
        SpacerKt.Spacer(
            SizeKt.height_3ABfNKs(Modifier.Companion, Dp.constructor_impl(16f)),
            composer,
            6
        )
        // The heading is 18sp, bold, black and centered; the embedded newline forces at least two
        // lines whatever the width.
        TextKt.Text__4IGK_g(
            "AYO Daftarkan\nBadan Usahamau Disini",
            null,
            Color.Companion.getBlack_0d7_KjU(),
            TextUnitKt.getSp(18),
            null,
            FontWeight.Companion.getBold(),
            null,
            0L,
            null,
            TextAlign.box_impl(TextAlign.Companion.getCenter_e0LSkKk()),
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            200070,
            0,
            130514
        )
        // The caption is 13sp, gray and centered, and sits directly under the heading with no
        // spacer between them.
        TextKt.Text__4IGK_g(
            "Pendaftaran baru yang dapat kamu gunakan langsung di aplikasi.",
            null,
            Color.Companion.getGray_0d7_KjU(),
            TextUnitKt.getSp(13),
            null,
            null,
            null,
            0L,
            null,
            TextAlign.box_impl(TextAlign.Companion.getCenter_e0LSkKk()),
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            3462,
            0,
            130546
        )
        // Gives another 16dp of space, this time above the button.
        SpacerKt.Spacer(
            SizeKt.height_3ABfNKs(Modifier.Companion, Dp.constructor_impl(16f)),
            composer,
            6
        )
        // fillMaxWidth is applied before the 48dp height, so the button spans the Column's inner
        // width (320dp in the example above) at a fixed height.
        val buttonModifier = SizeKt.height_3ABfNKs(
            SizeKt.`fillMaxWidth$default`(Modifier.Companion, 0.0f, 1, null),
            Dp.constructor_impl(48f)
        )
        // Only the container color is given; the remaining color slots stay at their default
        // values.
        val buttonColors = ButtonDefaults.INSTANCE.buttonColors_ro_MJ88(
            ColorKt.Color(4280309670L),
            0L,
            0L,
            0L,
            composer,
            ButtonDefaults.`$stable` shl 12 or 6,
            14
        )
        val buttonShape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(12f))

        // Remembered click handler, recreated when the controller instance changes
        composer.startReplaceGroup(-1209057823)
        ComposerKt.sourceInformation(composer, "CC(remember):DashboardScreen.kt#9igjgp")
        // On the first pass rememberedValue is Empty, so the lambda is created and stored. Later
        // passes with the same NavController reuse the stored lambda, which keeps Button's onClick
        // stable. When a different controller instance is seen, a new lambda replaces the stored
        // one.
        val controllerChanged = composer.changedInstance(navController)
        var rememberedOnClick = composer.rememberedValue()
        if (controllerChanged || rememberedOnClick === Composer.Companion.getEmpty()) {
            // Navigation happens only when the button is clicked, never during composition.
            rememberedOnClick = {
                navController.navigate(Screen.Queue.INSTANCE.getRoute())
            }
            composer.updateRememberedValue(rememberedOnClick)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = rememberedOnClick as () -> Unit
        // The replace group must close before Button is emitted, so the remembered slot stays tied
        // to this position.
        composer.endReplaceGroup()

        // The label content comes from a shared singleton lambda; a click runs the remembered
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
            `ComposableSingletons$DashboardScreenKt`.INSTANCE.`getLambda_5$app_debug`(),
            composer,
            805306416,
            484
        )
        // Groups close in exact reverse of opening: the two content markers, then endNode for the
        // Column node, then the ReusableComposeNode, Layout and Column markers. An unbalanced end
        // would break the composer's group structure.
        ComposerKt.sourceInformationMarkerEnd(composer)
        ComposerKt.sourceInformationMarkerEnd(composer)
        composer.endNode()
        ComposerKt.sourceInformationMarkerEnd(composer)
        ComposerKt.sourceInformationMarkerEnd(composer)
        ComposerKt.sourceInformationMarkerEnd(composer)
        // Closes the trace event opened at the start, under the same condition.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    }
}
