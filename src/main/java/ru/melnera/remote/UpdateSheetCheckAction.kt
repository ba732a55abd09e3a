package ru.melnera.remote

// Кнопка шторки зависит от состояния: при Ready – установка, при Available – скачивание,
// иначе – повторная проверка через сохранённый коллбэк lastCheck.
/** An update sheet's button: its label, its look and what it does. */
internal class Action(val label: String, val style: ActionStyle = ActionStyle.Plain, val onClick: () -> Unit)

internal enum class ActionStyle { Plain, Accent }

internal fun updateSheetCheckAction(s: UpdateState, updater: Updater): Action = when (s) {
    is UpdateState.Ready -> Action("установить", style = ActionStyle.Accent) { updater.install(updater.context) }
    is UpdateState.Available -> Action("скачать") { updater.download() }
    is UpdateState.Failed -> Action("повторить") { updater.lastCheck?.invoke() }
    else -> Action("проверить ещё") { updater.lastCheck?.invoke() }
}
