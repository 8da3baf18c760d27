/*
 * Maps each DNS feature key to the Android string resources for its title and description and a
 * drawable for its image; fromFeature turns a stored key back into its constant.
 */
package app.melvelix.dns.data

import app.melvelix.dns.R

enum class DnsFeature(
    val feature: String,
    val title: Int,
    val description: Int,
    val image: Int
) {
    CONTENT_BLOCK("content_block", R.string.content_block_title, R.string.content_block_description, R.drawable.img_content_block),
    PRIVACY("privacy", R.string.privacy_title, R.string.privacy_description, R.drawable.img_privacy),
    SECURITY("security", R.string.security_title, R.string.security_description, R.drawable.img_security),
    PARENTAL_CONTROL("parental_control", R.string.parental_control_title, R.string.parental_control_description, R.drawable.img_parental_control),
    UNCENSORED("uncensored", R.string.uncensored_title, R.string.uncensored_description, R.drawable.img_uncensored),
    ENCRYPTION("encryption", R.string.encryption_title, R.string.encryption_description, R.drawable.img_encryption);

    companion object {
        /**
         * Matches the key exactly and case-sensitively, so an unknown or differently cased value
         * gives null instead of a default.
         */
        fun fromFeature(value: String): DnsFeature? = entries.firstOrNull { it.feature == value }
    }
}
