package ru.melnera.remote

import androidx.compose.runtime.MutableState

// Adds the attachment unless one with the same url is already present, then closes the file picker
internal fun ChatTabAddAttachment(
    attachments: MutableState<List<Attach>>,
    showFiles: MutableState<Boolean>
): (Attach) -> Unit {
    // Duplicates are matched by url alone. The picker closes whether or not the attachment was
    // added.
    return { att ->
        if (attachments.value.any { it.url == att.url }) {
            showFiles.value = false
        } else {
            attachments.value = attachments.value + att
            showFiles.value = false
        }
    }
}

// Typing a lone "/" clears the input and opens the file picker
internal fun ChatTabInputChange(
    text: MutableState<String>,
    showFiles: MutableState<Boolean>
): (String) -> Unit {
    return { value ->
        text.value = value
        // Only an exact lone slash triggers this. The text is stored first and then cleared, so
        // the slash never stays in the input.
        if (value == "/") {
            text.value = ""
            showFiles.value = true
        }
    }
}

internal fun ChatTabMenuSelect(
    showServices: MutableState<Boolean>,
    selected: MutableState<String>
): (String) -> Unit {
    // The key "services" opens the services view and leaves the current selection unchanged.
    return { key ->
        if (key == "services") {
            showServices.value = true
        } else {
            selected.value = key
        }
    }
}

internal fun ChatTabTargetSelect(
    target: MutableState<String>,
    pending: MutableState<String?>
): (String) -> Unit {
    // Choosing a target always clears any pending value.
    return { value ->
        target.value = value
        pending.value = null
    }
}
