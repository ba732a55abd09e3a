/*
 * Immutable row of a remote listing: a file, folder or drive.
 */
package ru.melnera.remote

data class RemoteEntry(
    val name: String,
    val dir: Boolean,
    val size: Long,
    val modified: String,
    val drive: Boolean,
    val free: Long,
    val path: String
)
