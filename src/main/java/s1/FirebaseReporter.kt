package s1

typealias FirebaseReporter = analytics.FirebaseReporter
