package reporting

typealias FirebaseReporter = analytics.FirebaseReporter
