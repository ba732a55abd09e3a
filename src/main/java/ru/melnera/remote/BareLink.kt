package ru.melnera.remote

// Голая ссылка в тексте: что показать и куда вести.
data class BareLink(val text: String, val target: String)
