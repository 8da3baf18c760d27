package logging

typealias AppLog = Logger
