/*
 * One listed remote directory with its entries and navigation paths.
 */
package ru.melnera.remote

data class RemoteListing(
    val path: String,
    val parent: String?,
    val entries: List<RemoteEntry>,
    val root: String,
    val project: String
)
