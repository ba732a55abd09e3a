package ru.melnera.remote

/** The PC as its hello describes it: screen size and name. */
data class ComputerInfo(val width: Int, val height: Int, val name: String)
