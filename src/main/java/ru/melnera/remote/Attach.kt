package ru.melnera.remote

// Прикреплённый к сообщению файл
data class Attach(val name: String?, val url: String, val mime: String?)
