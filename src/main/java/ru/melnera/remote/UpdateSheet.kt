/*
 * Shows the updater's state and its action in a modal bottom sheet that opens fully expanded;
 * dismissing the sheet calls onClose.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package ru.melnera.remote

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/** The update sheet: the updater's state with its action (SheetAndCardContents's update branch). */
@Composable
fun UpdateSheet(u: Updater, onClose: () -> Unit) {
    // The context is read here, inside composition, so SheetAndCardContents receives it along with
    // u.state and u.
    val context = LocalContext.current
    ModalBottomSheet(onDismissRequest = onClose, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = ZColor.Surface) {
        SheetAndCardContents(u.state, u, context, 3).updateSheet(this)
    }
}
