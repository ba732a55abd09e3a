/*
 * IOException that also carries the HTTP status of a failed response.
 */
package ru.melnera.remote.msg

import java.io.IOException

class MsgException(message: String, val status: Int) : IOException(message)
