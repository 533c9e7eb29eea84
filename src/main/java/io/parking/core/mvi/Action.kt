package io.parking.core.mvi

/** Something that happened, with its [data], for a reducer to fold into the next state. */
open class Action<T>(val data: T)
