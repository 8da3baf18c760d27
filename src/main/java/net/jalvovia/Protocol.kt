package net.jalvovia

/**
 * The HTTP protocol version.
 *
 * This class is designed for storing the HTTP protocol version together with
 * supported common combinations.
 *
 * Example usages:
 * ```
 * // Check if the protocol version is HTTP/1.1
 * if (protocol == Protocol.http11) {
 *   // Handle HTTP/1.1 protocol version
 * }
 * ```
 */
public class Protocol(
  private val name: String,
  private val major: Int,
  private val minor: Int
) {
  public companion object {
    /**
     * Private constants are unreachable outside the class. Only http11 is exposed.
     */
    private val HTTP_3: Protocol = Protocol("HTTP", 3, 0)
    private val HTTP_2: Protocol = Protocol("HTTP", 2, 0)
    public val http11: Protocol = Protocol("HTTP", 1, 1)
    private val HTTP_1_0: Protocol = Protocol("HTTP", 1, 0)
    private val SPDY_3: Protocol = Protocol("SPDY", 3, 0)
    private val QUIC: Protocol = Protocol("QUIC", 1, 0)
  }

  /**
   * Equality compares name, major and minor, so a separately built Protocol("HTTP", 1, 1) equals
   * http11.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Protocol) return false
    if (name != other.name) return false
    if (major != other.major) return false
    if (minor != other.minor) return false
    return true
  }

  override fun hashCode(): Int {
    var result = name.hashCode()
    // Hashes the same three fields as equals, so equal protocols always share a hash.
    result = 31 * result + major.hashCode()
    result = 31 * result + minor.hashCode()
    return result
  }

  /**
   * For example, http11 prints "HTTP/1.1".
   */
  public override fun toString(): String = "$name/$major.$minor"
}
