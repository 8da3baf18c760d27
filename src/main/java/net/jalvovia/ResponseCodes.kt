/*
 * Lists known StatusCode values grouped as informational, success, redirection, client error and
 * server error, and classifies a status as successful from its numeric code alone. allCodes calls
 * listOf each time it runs, so every caller gets a new list in the fixed order written here.
 */
package net.jalvovia

/**
 * HTTP response codes.
 */
public fun allCodes(): List<StatusCode> = listOf(
    // Informational
    StatusCode.Continue,
    StatusCode.SwitchingProtocols,
    StatusCode.Processing,
    StatusCode.EarlyHints,

    // Success
    StatusCode.OK,
    StatusCode.Created,
    StatusCode.Accepted,
    StatusCode.NonAuthoritativeInformation,
    StatusCode.NoContent,
    StatusCode.ResetContent,
    StatusCode.PartialContent,
    StatusCode.MultiStatus,
    StatusCode.AlreadyReported,
    StatusCode.IMUsed,

    // Redirection
    StatusCode.MultipleChoices,
    StatusCode.MovedPermanently,
    StatusCode.Found,
    StatusCode.SeeOther,
    StatusCode.NotModified,
    StatusCode.UseProxy,
    StatusCode.SwitchProxy,
    StatusCode.TemporaryRedirect,
    StatusCode.PermanentRedirect,

    // Client Errors
    StatusCode.BadRequest,
    StatusCode.Unauthorized,
    StatusCode.PaymentRequired,
    StatusCode.Forbidden,
    StatusCode.NotFound,
    StatusCode.MethodNotAllowed,
    StatusCode.NotAcceptable,
    StatusCode.ProxyAuthenticationRequired,
    StatusCode.RequestTimeout,
    StatusCode.Conflict,
    StatusCode.Gone,
    StatusCode.LengthRequired,
    StatusCode.PreconditionFailed,
    StatusCode.PayloadTooLarge,
    StatusCode.URITooLong,
    StatusCode.UnsupportedMediaType,
    StatusCode.RangeNotSatisfiable,
    StatusCode.ExpectationFailed,
    StatusCode.ImATeapot,
    StatusCode.MisdirectedRequest,
    StatusCode.UnprocessableEntity,
    StatusCode.Locked,
    StatusCode.FailedDependency,
    StatusCode.TooEarly,
    StatusCode.UpgradeRequired,
    StatusCode.PreconditionRequired,
    StatusCode.TooManyRequests,
    StatusCode.RequestHeaderFieldTooLarge,
    StatusCode.UnavailableForLegalReasons,

    // Server Errors
    StatusCode.InternalServerError
)

/**
 * Only the numeric code is checked, so any StatusCode with a code in range counts, whether or not
 * it appears in allCodes.
 */
public fun StatusCode.isSuccessful(): Boolean {
    // The range is inclusive at both ends: 200 and 299 pass, while 199 and 300 fail.
    return code in 200..299
}
