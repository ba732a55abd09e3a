package ru.melnera.remote

/** An entry of the session directory, as the files sheet browses it. */
data class FileNode(val name: String, val path: String, val isDirectory: Boolean)
