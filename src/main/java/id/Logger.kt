package id

typealias Logger = logging.Logger
