/*
 * Holds two lambdas for a promotion banner, each stored in a field at object init by passing its
 * key and a forwarding lambda to m_2.b. bannerContent calls the banner function with a no-op click
 * callback kept through composer.f and composer.J, while bannerButtonContent builds the button row
 * from a label with the t_2.v.a() weight, an 8f gap and a 20f icon. Both bodies run only when
 * their bitmask test on changed passes, and otherwise only composer.x is called.
 */
package ui.components

import app.icons.a_2
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.q2_2
import androidx.compose.material3.d5_2
import androidx.compose.material3.k2_2
import androidx.compose.material3.n2_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.a0_2
import androidx.compose.ui.Modifier
import com.pelvitec.home.R
import f1.e_2
import k1.t_2
import m0.m_2
import x.c_2

object AdxPromotionBannerComposables
{
    // Key 1007914659 is the same number bannerButtonContent passes to a0_2.n, and
    // getLambda_1007914659 returns this field.
    private var lambda_1007914659: Function3<RowScope, Composer, Int, Unit> = m_2.b(
        1007914659, false,
        { rowScope: RowScope, composer: Composer, changed: Int ->
            bannerButtonContent(
                rowScope,
                composer,
                changed
            )
        })

    // Key 1781744968 matches the value in bannerContent's a0_2.n call.
    private var lambda_1781744968: Function2<Composer, Int, Unit> = m_2.b(
        1781744968, false,
        { composer: Composer, changed: Int ->
            bannerContent(composer, changed)
        })

    private fun bannerButtonContent(
        rowScope: RowScope,
        composer: Composer,
        changed: Int
    ): Unit
    {
        // With changed = 16, changed and 17 is 16, so only composer.x runs; with changed = 0 it is
        // 0 and the row is built.
        if (composer.A(changed and 17 != 16, changed and 1))
        {
            if (a0_2.j())
            {
                a0_2.n(
                    1007914659, changed, -1,
                    "com.pelvitec.home.ui.components.ComposableSingletons\$AdxPromotionBannerKt.lambda\$1007914659.<anonymous> (AdxPromotionBanner.kt:149)"
                )
            }
            // The label is banner_action_label with highlight_name as its one argument, the same
            // argument the feature card title in AdxInterstitialDialogComposables uses.
            val label = e_2.b(
                R.string.banner_action_label,
                arrayOf<Any>(
                    e_2.a(
                        R.string.highlight_name,
                        composer,
                        0
                    )
                ),
                composer,
                0
            )
            val labelStyle = n2_2.a.e(composer, n2_2.b)
                .A()
            d5_2.o(
                label, null, 0L, null, 0L, null, t_2.v.a(), null, 0L, null, null, 0L, 0, false, 0, 0, null,
                labelStyle, composer, 1572864, 0, 131006
            )
            q2_2.a(
                SizeKt.o(Modifier, r1.i_2.m(8f)),
                composer,
                6
            )
            k2_2.e(
                a_2.a(c_2.a),
                null,
                SizeKt.j(Modifier, r1.i_2.m(20f)),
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

    fun getLambda_1007914659(): Function3<RowScope, Composer, Int, Unit>
    {
        return lambda_1007914659
    }

    private fun bannerContent(composer: Composer, changed: Int): Unit
    {
        // This uses the two-bit test: changed = 2 makes changed and 3 equal 2, which sends control
        // to composer.x.
        if (composer.A(changed and 3 != 2, changed and 1))
        {
            if (a0_2.j())
            {
                a0_2.n(
                    1781744968, changed, -1,
                    "com.pelvitec.home.ui.components.ComposableSingletons\$AdxPromotionBannerKt.lambda\$1781744968.<anonymous> (AdxPromotionBanner.kt:258)"
                )
            }
            // A new click lambda is created only when composer.f() returns Composer.Empty and is
            // then passed to composer.J; otherwise the returned value is cast and used as it is.
            var rememberedValue = composer.f()
            if (rememberedValue === Composer.Empty)
            {
                rememberedValue = { noOpBannerClick() }
                composer.J(rememberedValue)
            }
            // The banner receives the callback, null in the second position, the composer, and the
            // fixed values 6 and 2.
            @Suppress("UNCHECKED_CAST")
            AdxPromotionBanner(
                rememberedValue as () -> Unit,
                null,
                composer,
                6,
                2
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

    // No-op callback remembered for the banner
    private fun noOpBannerClick(): Unit
    {
        return Unit
    }
}
