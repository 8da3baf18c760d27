package app.melvelix.dns.extensions

import android.content.SharedPreferences

private const val DNS_LOADED = "dns_loaded"
private const val RESTART_FLAG = "dns_restart_flag"

/** Records that the default DNS servers were loaded from their config. */
fun SharedPreferences.setLoaded(loaded: Boolean) = edit().putBoolean(DNS_LOADED, loaded).apply()

/** Whether the VPN was left running, so that a boot restarts it. */
fun SharedPreferences.restartFlag(): Boolean = getBoolean(RESTART_FLAG, false)

fun SharedPreferences.setRestartFlag(restart: Boolean) = edit().putBoolean(RESTART_FLAG, restart).apply()

object RestartPolicy {
    fun shouldRestart(restartFlag: Boolean): Boolean = restartFlag
}

/** The DNS tunnel's saved configuration, if any. */
fun SharedPreferences.getDnsTunConfig(): String? = getString("dns_tun_config", null)
