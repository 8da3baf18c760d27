package j9

typealias Logger = logging.Logger
