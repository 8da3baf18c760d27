package browser.playstore

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Formats an [Instant] into a human-readable date string.
 *
 * @param instant The [Instant] to format.
 * @return The formatted date string.
 */
fun formatDate(instant: Instant): String {
    // The zone is the device default, so one instant can format to different days on different
    // devices.
    val formatter = DateTimeFormatter.ofPattern("MMM d, yyyy").withZone(ZoneId.systemDefault())
    return formatter.format(instant)
}
