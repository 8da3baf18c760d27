package logging

typealias AppLogger = Logger
