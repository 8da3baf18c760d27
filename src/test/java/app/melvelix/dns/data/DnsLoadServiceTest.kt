/*
 * Robolectric tests of the DNS server data layer. One test runs DnsLoadService over seeded
 * database rows and checks how the bundled defaults are merged in. The other drives DnsDataSource
 * through adding, selecting, editing and deleting a user server. Database calls go through await,
 * so they run off the main thread while the main looper keeps being idled.
 */
package app.melvelix.dns.data

import android.content.Intent
import app.melvelix.dns.app
import app.melvelix.dns.await
import app.melvelix.dns.countDnsUpdates
import app.melvelix.dns.data.local.DnsDao
import app.melvelix.dns.repository
import app.melvelix.dns.server
import app.melvelix.dns.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DnsLoadServiceTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun loadUpdatesRemovesAndAddsDefaultsKeepingCurrentAndUserAdded() {
        val dao = GlobalContext.get().get<DnsDao>()
        // Seeds three rows: an outdated version-0 cloudflare_dns row marked current, a default id
        // that the config no longer has, and a user-added server with no dnsId.
        await {
            dao.insertDnsServer(server("Cloudflare old", "cloudflare_dns", version = 0, current = true))
            dao.insertDnsServer(server("Gone", "gone_dns"))
            dao.insertDnsServer(server("Mine", userAdded = true))
        }

        val intent = Intent(app, DnsLoadService::class.java).putExtra("load_dns_config", true)
        // The load_dns_config extra asks the service to load the config; the test then waits until
        // the service stops itself, which marks the end of the load.
        val service = Robolectric.buildService(DnsLoadService::class.java, intent).create().startCommand(0, 1).get()
        waitUntil { shadowOf(service).isStoppedBySelf }

        val servers = await { dao.getAllDnsServers()!! }
        // Eight rows after the load: the one user-added server plus seven rows from the config,
        // with gone_dns removed.
        assertEquals(8, servers.size)
        assertEquals(listOf("Mine"), servers.filter { it.isUserAdded }.map { it.title })
        assertNull(servers.find { it.dnsId == "gone_dns" })
        val cloudflare = servers.single { it.dnsId == "cloudflare_dns" }
        // The stale row now carries the config's title and version 1, and it is still the enabled
        // one.
        assertEquals("Cloudflare" to 1, cloudflare.title to cloudflare.version)
        assertTrue(cloudflare.isEnabledStatus)
        // Exactly one quad9_doh row, whose primary address is a DoH URL.
        assertEquals(listOf("https://dns.quad9.net/dns-query"), servers.filter { it.dnsId == "quad9_doh" }.map { it.primaryAddress })
    }

    @Test
    fun customServersAreAddedEditedSelectedAndDeleted() {
        val updates = countDnsUpdates()
        // The secondary address is not a valid address, and the row read back has it set to null.
        await { repository.addDnsServer(server("Test DNS", userAdded = true).apply { secondaryAddress = "not an address" }) }
        val added = await { repository.getDnsServers(true) }.single()
        assertNull(added.secondaryAddress)

        await { repository.setCurrentDnsServer(added) }
        assertEquals("Test DNS", await { repository.getCurrentDnsServer() }?.title)
        // After both adding and selecting, the count is 1, so only one of those two steps
        // broadcasts DNS_UPDATED.
        assertEquals(1, updates())

        // The id is set on the copy so that the update targets the row that was added.
        await { repository.updateDnsServer(added.copy(title = "Edited", version = 2).apply { id = added.id }) }
        val edited = await { repository.getDnsServers(true) }.single()
        assertEquals("Edited" to 2, edited.title to edited.version)

        await { repository.deleteDnsServer(edited) }
        assertEquals(emptyList<Any>(), await { repository.getAllDnsServers() })
        // Deleting the current server leaves no current server.
        assertNull(await { repository.getCurrentDnsServer() })
    }
}
