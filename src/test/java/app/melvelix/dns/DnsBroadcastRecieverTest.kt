package app.melvelix.dns

import android.content.Intent
import app.melvelix.dns.data.DnsLoadService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DnsBroadcastRecieverTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun packageReplacedReloadsTheServerList() {
        DnsBroadcastReciever().onReceive(app, Intent(Intent.ACTION_MY_PACKAGE_REPLACED))

        val started = shadowOf(app).nextStartedService
        assertEquals(DnsLoadService::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("load_dns_config", false))
    }
}
