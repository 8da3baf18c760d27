/*
 * Public record of whether a configuration changed; its second constructor also keeps the new
 * Configuration privately.
 */
package config

import android.content.res.Configuration

public class ConfigChangeInfo(
    public val changed: Boolean,
) {
    private var newConfig: Configuration? = null

    public constructor(changed: Boolean, newConfig: Configuration) : this(changed) {
        this.newConfig = newConfig
    }
}
