package app.sentinel

import java.io.Serializable

/**
 * Declares no fields, so serialized instances carry no T value.
 */
class SentinelHolder<T> : Serializable {

    /**
     * Empty companion lets extension functions be called on SentinelHolder.
     */
    companion object

}
