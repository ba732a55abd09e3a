/*
 * Holds the arguments of one composable call so Compose can run it again. The constructor used
 * fixes classId: the manager constructor sets 1 and the update-button constructor sets 0. invoke
 * then calls either UpdateIconButton or BasicTextKt.`_access$SelectionToolbarAndHandles` with the
 * stored values.
 */
package ru.melnera.remote

import androidx.compose.foundation.text.BasicTextKt
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import kotlin.jvm.internal.Lambda

// classId picks which restart call this shared lambda performs
class UpdateIconButtonLambda : Function2<ComposerImpl, Int, Unit>, Lambda<Unit> {
    private val classId: Int
    /**
     * Typed Any so that one field can hold either a TextFieldSelectionManager (classId 1) or a
     * MainActivityRemoteApp24Lambda (classId 0). The cast in invoke must match the constructor
     * that filled it, or it throws ClassCastException.
     */
    private val onClick: Any
    private val updateAvailable: Boolean
    private val changedFlags: Int

    constructor(
        manager: TextFieldSelectionManager,
        updateAvailable: Boolean,
        changedFlags: Int
    ) : super(2) {
        classId = 1
        onClick = manager
        this.updateAvailable = updateAvailable
        this.changedFlags = changedFlags
    }

    constructor(
        updateAvailable: Boolean,
        onClick: MainActivityRemoteApp24Lambda,
        changedFlags: Int
    ) : super(2) {
        classId = 0
        this.updateAvailable = updateAvailable
        this.onClick = onClick
        this.changedFlags = changedFlags
    }

    /**
     * The incoming changed argument is never read. Bit 0, the Compose force bit, is ORed into the
     * stored changedFlags before updateChangedFlags, so a stored 4 is passed on as
     * updateChangedFlags(5).
     */
    override fun invoke(composer: ComposerImpl, changed: Int) {
        when (classId) {
            0 ->
            UpdateIconButton(
                updateAvailable,
                onClick as MainActivityRemoteApp24Lambda,
                composer,
                Updater.updateChangedFlags(changedFlags or 0x1)
            )
            else ->
            BasicTextKt.`_access$SelectionToolbarAndHandles`(
                onClick as TextFieldSelectionManager,
                updateAvailable,
                composer,
                Updater.updateChangedFlags(changedFlags or 0x1)
            )
        }
    }
}
