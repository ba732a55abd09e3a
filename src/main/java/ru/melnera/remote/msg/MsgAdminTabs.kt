package ru.melnera.remote.msg

/** Вкладки внутренней навигации админ-панели. */
internal val MSG_ADMIN_TABS = listOf("Обзор", "Коды", "Чаты", "Люди")
