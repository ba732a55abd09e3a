package ru.melnera.remote

// Кнопка шторки зависит от состояния: при Ready – установка, при Available – скачивание,
// иначе – повторная проверка через сохранённый коллбэк lastCheck.
internal fun updateSheetCheckAction(s: UpdateState, updater: Updater): Action = when (s) {
    is UpdateState.Ready -> Action("установить", style = ActionStyle.Accent) { updater.install() }
    is UpdateState.Available -> Action("скачать") { updater.download() }
    is UpdateState.Failed -> Action("повторить") { updater.lastCheck?.invoke() }
    else -> Action("проверить ещё") { updater.lastCheck?.invoke() }
}
