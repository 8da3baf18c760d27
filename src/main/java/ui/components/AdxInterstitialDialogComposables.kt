/*
 * Builds, at object init, six lambdas that supply the pieces of a dialog: an icon, two card
 * bodies, a primary and a secondary button row, and the dialog call itself. Each field gets its
 * lambda by passing a numeric key and a forwarding lambda to m_2.b, and each lambda passes its
 * composer and changed arguments straight to a private method of this object. Every one of those
 * methods has the same shape: a bitmask test on changed decides whether the body runs, and
 * otherwise only composer.x is called. Five of the fields are exposed through public getters.
 */
package ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.d_2
import androidx.compose.foundation.layout.i2_2
import androidx.compose.foundation.layout.m2_2
import androidx.compose.foundation.layout.o_2
import androidx.compose.foundation.layout.q2_2
import androidx.compose.foundation.layout.s_2
import androidx.compose.foundation.layout.w1_2
import androidx.compose.material3.d5_2
import androidx.compose.material3.k2_2
import androidx.compose.material3.n2_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.i5_2
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import com.pelvitec.home.R
import d0.c_2
import f1.e_2
import k1.t_2
import m0.m_2
import r1.w_2

object AdxInterstitialDialogComposables
{
    // Key 887344114 is the same number iconContent passes to a0_2.n, so a change to one should be
    // made to the other.
    private var lambda_887344114: Function2<Composer, Int, Unit> = m_2.b(887344114, false,
        { composer: Composer, changed: Int ->
            iconContent(composer, changed)
        })

    // Key 431370034 matches the value in cardBodyContent's a0_2.n call, and getLambda_431370034
    // returns this field.
    private var lambda_431370034: Function3<ColumnScope, Composer, Int, Unit> = m_2.b(431370034, false,
        { columnScope: ColumnScope, composer: Composer, changed: Int ->
            cardBodyContent(columnScope, composer, changed)
        })

    // Key 1288497608 pairs with the a0_2.n call in cardContent, and getLambda_1288497608 returns
    // this field.
    private var lambda_1288497608: Function3<ColumnScope, Composer, Int, Unit> = m_2.b(1288497608, false,
        { columnScope: ColumnScope, composer: Composer, changed: Int ->
            cardContent(columnScope, composer, changed)
        })

    // The key passed here is negative, -1815143829, although the field name drops the sign;
    // buttonContent passes the same negative value to a0_2.n, so copying the key from the field
    // name alone would lose the minus.
    private var lambda_1815143829: Function3<RowScope, Composer, Int, Unit> = m_2.b(-1815143829, false,
        { rowScope: RowScope, composer: Composer, changed: Int ->
            buttonContent(rowScope, composer, changed)
        })

    // As with the field above, the key -1397080264 carries a sign the name leaves out, and
    // textButtonContent repeats it in its a0_2.n call.
    private var lambda_1397080264: Function3<RowScope, Composer, Int, Unit> = m_2.b(-1397080264, false,
        { rowScope: RowScope, composer: Composer, changed: Int ->
            textButtonContent(rowScope, composer, changed)
        })

    // Key 1218192516 is repeated in the a0_2.n call inside dialogContent.
    private var lambda_1218192516: Function2<Composer, Int, Unit> = m_2.b(1218192516, false,
        { composer: Composer, changed: Int ->
            dialogContent(composer, changed)
        })

    private fun dialogContent(
        composer: Composer,
        changed: Int
    ): Unit
    {
        // The first argument is changed and 3 != 2: changed = 2 gives 2 and makes it false, while
        // changed = 0 or 1 makes it true; changed and 1 is passed as the second argument. When
        // composer.A returns false, the else branch calls only composer.x and no dialog is built.
        if (composer.A(changed and 3 != 2, changed and 1))
        {
            // Each a0_2.n call in this object sits behind an a0_2.j() check and is matched by an
            // a0_2.m call behind the same check at the end of the branch.
            if (a0_2.j())
            {
                a0_2.n(1218192516,
                    changed,
                    -1,
                    "com.pelvitec.home.ui.components.ComposableSingletons\$AdxInterstitialDialogKt.lambda\$1218192516.<anonymous> (AdxInterstitialDialog.kt:373)")
            }
            // A new dismiss lambda is built only when composer.f() returns Composer.Empty, and
            // that new lambda is then handed to composer.J; any other returned value is cast and
            // used as it is.
            var rememberedValue = composer.f()
            if (rememberedValue === Composer.Empty)
            {
                rememberedValue = { noOpDismiss() }
                composer.J(rememberedValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onDismissClick = rememberedValue as () -> Unit
            // The confirm callback follows the same pattern, read right after the dismiss one, so
            // the two reads always happen in the order dismiss then confirm, and each cast assumes
            // the value read there has the type stored at that point.
            var rememberedValue2 = composer.f()
            if (rememberedValue2 === Composer.Empty)
            {
                rememberedValue2 = {
                    noOpConfirm()
                }
                composer.J(rememberedValue2)
            }
            @Suppress("UNCHECKED_CAST")
            AdxInterstitialDialog(
                onDismissClick,
                rememberedValue2 as () -> Unit,
                composer,
                54
            )
            if (a0_2.j())
            {
                a0_2.m()
            }
        } else
        {
            composer.x()
        }
        return Unit
    }

    // No-op callback remembered for the dialog
    private fun noOpDismiss(): Unit
    {
        return Unit
    }

    // No-op callback remembered for the dialog
    private fun noOpConfirm(): Unit
    {
        return Unit
    }

    // Padded column with a centered title row followed by three feature lines
    private fun cardContent(
        columnScope: ColumnScope,
        composer: Composer,
        changed: Int
    ): Unit
    {
        // Here the mask is changed and 17 != 16: changed = 16 gives 16, so only composer.x runs,
        // while changed = 17 gives 17 and the body runs.
        if (composer.A(changed and 17 != 16, changed and 1))
        {
            if (a0_2.j())
            {
                a0_2.n(1288497608,
                    changed,
                    -1,
                    "com.pelvitec.home.ui.components.ComposableSingletons\$AdxInterstitialDialogKt.lambda\$1288497608.<anonymous> (AdxInterstitialDialog.kt:264)")
            }
            // cardBodyContent repeats this opening block value for value, including the 20f passed
            // through r1.i_2.m, so the two cards differ only in their title strings and in what
            // follows the title row.
            val modifier = w1_2.n(Modifier, r1.i_2.m(20f))
            val top = d_2.a.h()
            val centerHorizontally = androidx.compose.ui.d_2.a.k()
            val columnMeasurePolicy = o_2.a(top, centerHorizontally, composer, 0)
            val compositeKeyHash = androidx.compose.runtime.m_2.b(composer, 0).hashCode()
            val compositionLocalMap = composer.E()
            val materializedModifier = ComposedModifierKt.e(composer,
                modifier)
            val nodeFactory = ComposeUiNode.e.b()
            // This check-then-open sequence appears twice, first for the column and again for the
            // row below it, and each composer.r is balanced by one of the two composer.P calls
            // further down.
            if (composer.u() == null)
            {
                androidx.compose.runtime.m_2.c()
            }
            composer.r()
            if (composer.m())
            {
                composer.l(nodeFactory)
            } else
            {
                composer.G()
            }
            // The i5_2 calls write the measure policy, the composition locals, the key hash and
            // the modifier into the node just opened, each paired with a value from
            // ComposeUiNode.e; the row below repeats the same five calls with its own values.
            val column = i5_2.b(composer)
            i5_2.f(column, columnMeasurePolicy, ComposeUiNode.e.d())
            i5_2.f(column, compositionLocalMap, ComposeUiNode.e.f())
            i5_2.c(column, compositeKeyHash, ComposeUiNode.e.c())
            i5_2.d(column, ComposeUiNode.e.a())
            i5_2.f(column,
                materializedModifier,
                ComposeUiNode.e.e())
            val spaceAround = s_2.a
            val centerVertically = androidx.compose.ui.d_2.a.i()
            // The row's policy takes the arrangement from d_2.a.g() and vertical centering, with
            // the fixed value 48.
            val measurePolicy = i2_2.b(d_2.a.g(),
                centerVertically,
                composer,
                48)
            val compositeKeyHash2 = androidx.compose.runtime.m_2.b(composer, 0).hashCode()
            val compositionLocalMap2 = composer.E()
            val materializedModifier2 = ComposedModifierKt.e(composer,
                Modifier)
            val nodeFactory2 = ComposeUiNode.e.b()
            if (composer.u() == null)
            {
                androidx.compose.runtime.m_2.c()
            }
            composer.r()
            if (composer.m())
            {
                composer.l(nodeFactory2)
            } else
            {
                composer.G()
            }
            val updater = i5_2.b(composer)
            i5_2.f(updater, measurePolicy, ComposeUiNode.e.d())
            i5_2.f(updater,
                compositionLocalMap2,
                ComposeUiNode.e.f())
            i5_2.c(updater, compositeKeyHash2, ComposeUiNode.e.c())
            i5_2.d(updater, ComposeUiNode.e.a())
            i5_2.f(updater,
                materializedModifier2,
                ComposeUiNode.e.e())
            val spaceEvenly = m2_2.a
            // The title comes from feature_card_title with a single argument, the highlight_name
            // string; cardBodyContent builds its title from info_card_title with subject_name
            // instead.
            val title = e_2.b(R.string.feature_card_title,
                arrayOf<Any>(e_2.a(R.string.highlight_name,
                    composer,
                    0)),
                composer,
                0)
            // The title passes style .A() and the weight from t_2.v.a(), with a color also read
            // through .A(); buttonContent uses the same weight for its label.
            val titleStyle = n2_2.a.e(composer, n2_2.b).A()
            val titleWeight = t_2.v.a()
            d5_2.o(title, null, n2_2.a.a(composer, n2_2.b).A(), null, 0L, null, titleWeight, null, 0L, null, null,
                0L, 0, false, 0, 0, null, titleStyle, composer, 1572864, 0, 131002)
            // This first composer.P follows the title text, so the spacer and the three feature
            // items below come after it and before the second composer.P at the end.
            composer.P()
            // The gap under the title is 16f, larger than the 12f featureSpacing used between the
            // feature items.
            q2_2.a(SizeKt.g(Modifier,
                r1.i_2.m(
                    16f)),
                composer,
                6
            )
            FeatureItem(e_2.a(R.string.feature_line_first,
                composer,
                0),
                composer,
                0
            )
            val featureSpacing = 12f
            q2_2.a(SizeKt.g(Modifier,
                r1.i_2.m(
                    featureSpacing)),
                composer,
                6
            )
            // The second feature line takes subject_name as its one argument; the first and third
            // lines take none.
            FeatureItem(e_2.b(R.string.feature_line_second,
                arrayOf<Any>(e_2.a(R.string.subject_name,
                    composer,
                    0)),
                composer,
                0),
                composer,
                0
            )
            q2_2.a(SizeKt.g(Modifier,
                r1.i_2.m(
                    featureSpacing)),
                composer,
                6
            )
            FeatureItem(e_2.a(R.string.feature_line_third,
                composer,
                0),
                composer,
                0
            )
            // This second composer.P balances the column's composer.r from the top of the method.
            composer.P()
            if (a0_2.j())
            {
                a0_2.m()
            }
        } else
        {
            composer.x()
        }
        return Unit
    }

    // Padded column with a centered title row followed by the body text
    private fun cardBodyContent(
        columnScope: ColumnScope,
        composer: Composer,
        changed: Int
    ): Unit
    {
        // This uses the same changed and 17 != 16 test as cardContent.
        if (composer.A(changed and 17 != 16, changed and 1))
        {
            if (a0_2.j())
            {
                a0_2.n(431370034,
                    changed,
                    -1,
                    "com.pelvitec.home.ui.components.ComposableSingletons\$AdxInterstitialDialogKt.lambda\$431370034.<anonymous> (AdxInterstitialDialog.kt:223)")
            }
            val modifier = w1_2.n(Modifier, r1.i_2.m(20f))
            val top = d_2.a.h()
            val centerHorizontally = androidx.compose.ui.d_2.a.k()
            val columnMeasurePolicy = o_2.a(top, centerHorizontally, composer, 0)
            val compositeKeyHash = androidx.compose.runtime.m_2.b(composer, 0).hashCode()
            val compositionLocalMap = composer.E()
            val materializedModifier = ComposedModifierKt.e(composer, modifier)
            val nodeFactory = ComposeUiNode.e.b()
            if (composer.u() == null)
            {
                androidx.compose.runtime.m_2.c()
            }
            composer.r()
            if (composer.m())
            {
                composer.l(nodeFactory)
            } else
            {
                composer.G()
            }
            val column = i5_2.b(composer)
            i5_2.f(column, columnMeasurePolicy, ComposeUiNode.e.d())
            i5_2.f(column, compositionLocalMap,
                ComposeUiNode.e.f())
            i5_2.c(column, compositeKeyHash, ComposeUiNode.e.c())
            i5_2.d(column, ComposeUiNode.e.a())
            i5_2.f(column, materializedModifier,
                ComposeUiNode.e.e())
            val spaceAround = s_2.a
            val centerVertically = androidx.compose.ui.d_2.a.i()
            val measurePolicy = i2_2.b(d_2.a.g(),
                centerVertically,
                composer,
                48)
            val compositeKeyHash2 = androidx.compose.runtime.m_2.b(composer, 0).hashCode()
            val compositionLocalMap2 = composer.E()
            val materializedModifier2 = ComposedModifierKt.e(composer, Modifier)
            val nodeFactory2 = ComposeUiNode.e.b()
            if (composer.u() == null)
            {
                androidx.compose.runtime.m_2.c()
            }
            composer.r()
            if (composer.m())
            {
                composer.l(nodeFactory2)
            } else
            {
                composer.G()
            }
            val updater = i5_2.b(composer)
            i5_2.f(updater, measurePolicy, ComposeUiNode.e.d())
            i5_2.f(updater, compositionLocalMap2,
                ComposeUiNode.e.f())
            i5_2.c(updater, compositeKeyHash2, ComposeUiNode.e.c())
            i5_2.d(updater, ComposeUiNode.e.a())
            i5_2.f(updater, materializedModifier2,
                ComposeUiNode.e.e())
            val spaceEvenly = m2_2.a
            val title = e_2.b(R.string.info_card_title,
                arrayOf<Any>(e_2.a(R.string.subject_name,
                    composer,
                    0)),
                composer,
                0)
            val titleStyle = n2_2.a.e(composer, n2_2.b).A()
            val titleWeight = t_2.v.a()
            d5_2.o(title, null, n2_2.a.a(composer, n2_2.b).A(), null, 0L, null, titleWeight, null, 0L, null, null,
                0L, 0, false, 0, 0, null, titleStyle, composer, 1572864, 0, 131002)
            composer.P()
            // Only 12f separates the title from the body here, against 16f under the title in
            // cardContent.
            q2_2.a(SizeKt.g(Modifier, r1.i_2.m(
                12f)),
                composer,
                6)
            // The argument array holds subject_name, body_detail_first and body_detail_second in
            // that order; reordering it changes which value each position in info_card_body
            // receives.
            val body = e_2.b(R.string.info_card_body,
                arrayOf<Any>(e_2.a(R.string.subject_name,
                    composer,
                    0),
                    e_2.a(R.string.body_detail_first,
                        composer,
                        0),
                    e_2.a(R.string.body_detail_second,
                        composer,
                        0)),
                composer,
                0)
            // The body uses style .c() and passes w_2.h(20) where the title calls pass 0L, with 0,
            // 48, 129018 as the trailing values.
            val bodyStyle = n2_2.a.e(composer, n2_2.b).c()
            d5_2.o(body, null, n2_2.a.a(composer, n2_2.b).A(), null, 0L, null, null, null, 0L, null, null,
                w_2.h(20), 0, false, 0, 0, null, bodyStyle, composer, 0, 48, 129018)
            // This is the second composer.P, balancing the column, since the row was already
            // balanced right after the title.
            composer.P()
            if (a0_2.j())
            {
                a0_2.m()
            }
        } else
        {
            composer.x()
        }
        return Unit
    }

    // Calls k2_2.e with the dialog_icon_description string as its second argument and a color read
    // from the theme through .B(), under the same changed and 3 != 2 test as dialogContent.
    private fun iconContent(composer: Composer, changed: Int): Unit
    {
        if (composer.A(changed and 3 != 2, changed and 1))
        {
            if (a0_2.j())
            {
                a0_2.n(887344114, changed, -1,
                    "com.pelvitec.home.ui.components.ComposableSingletons\$AdxInterstitialDialogKt.lambda\$887344114.<anonymous> (AdxInterstitialDialog.kt:145)")
            }
            k2_2.e(c_2.a(x.d_2.c_2.a),
                e_2.a(R.string.dialog_icon_description, composer, 0),
                null,
                n2_2.a.a(composer, n2_2.b).B(),
                composer,
                0,
                4
            )
            if (a0_2.j())
            {
                a0_2.m()
            }
        } else
        {
            composer.x()
        }
        return Unit
    }

    // Passes the secondary_action_label string, built with secondary_action_name as its one
    // argument, to d5_2.o with style .c() and color .B(); unlike buttonContent, it passes no
    // weight and adds no trailing icon.
    private fun textButtonContent(rowScope: RowScope,
                                  composer: Composer, changed: Int): Unit
    {
        if (composer.A(changed and 17 != 16, changed and 1))
        {
            if (a0_2.j())
            {
                a0_2.n(-1397080264,
                    changed,
                    -1,
                    "com.pelvitec.home.ui.components.ComposableSingletons\$AdxInterstitialDialogKt.lambda\$-1397080264.<anonymous> (AdxInterstitialDialog.kt:336)")
            }
            val label = e_2.b(R.string.secondary_action_label,
                arrayOf<Any>(e_2.a(R.string.secondary_action_name,
                    composer,
                    0)),
                composer,
                0)
            val labelStyle = n2_2.a.e(composer, n2_2.b).c()
            d5_2.o(label, null, n2_2.a.a(composer, n2_2.b).B(), null, 0L, null, null, null, 0L, null, null,
                0L, 0, false, 0, 0, null, labelStyle, composer, 0, 0, 131066)
            if (a0_2.j())
            {
                a0_2.m()
            }
        } else
        {
            composer.x()
        }
        return Unit
    }

    // Emits, in order, the primary_action_label text with the t_2.v.a() weight, an 8f gap through
    // SizeKt.o, and a 20f icon through SizeKt.j with a null description; bannerButtonContent in
    // AdxPromotionBannerComposables repeats this sequence with other strings and another icon
    // source.
    private fun buttonContent(rowScope: RowScope,
                              composer: Composer, changed: Int): Unit
    {
        if (composer.A(changed and 17 != 16, changed and 1))
        {
            if (a0_2.j())
            {
                a0_2.n(-1815143829,
                    changed,
                    -1,
                    "com.pelvitec.home.ui.components.ComposableSingletons\$AdxInterstitialDialogKt.lambda\$-1815143829.<anonymous> (AdxInterstitialDialog.kt:314)")
            }
            // The label takes primary_action_name as its one argument and is given no explicit
            // color (0L), unlike the secondary label, which reads .B().
            val label = e_2.b(R.string.primary_action_label,
                arrayOf<Any>(e_2.a(R.string.primary_action_name,
                    composer,
                    0)),
                composer,
                0)
            val labelStyle = n2_2.a.e(composer, n2_2.b).A()
            d5_2.o(label, null, 0L, null, 0L, null, t_2.v.a(), null, 0L, null, null, 0L, 0, false, 0, 0, null,
                labelStyle, composer, 1572864, 0, 131006)
            q2_2.a(
                SizeKt.o(Modifier, r1.i_2.m(8f)),
                composer,
                6
            )
            k2_2.e(
                a0.a_2.a(x.c_2.a),
                null,
                SizeKt.j(Modifier, r1.i_2.m(
                    20f)),
                0L,
                composer,
                432,
                8
            )
            if (a0_2.j())
            {
                a0_2.m()
            }
        } else
        {
            composer.x()
        }
        return Unit
    }

    // Each getter returns its stored lambda, and because no code in this object reassigns these
    // fields after init, every call returns the same object.
    fun getLambda_1397080264(): Function3<RowScope, Composer, Int, Unit>
    {
        return lambda_1397080264
    }

    fun getLambda_1815143829(): Function3<RowScope, Composer, Int, Unit>
    {
        return lambda_1815143829
    }

    fun getLambda_1288497608(): Function3<ColumnScope, Composer, Int, Unit>
    {
        return lambda_1288497608
    }

    fun getLambda_431370034(): Function3<ColumnScope, Composer, Int, Unit>
    {
        return lambda_431370034
    }

    fun getLambda_887344114(): Function2<Composer, Int, Unit>
    {
        return lambda_887344114
    }
}
