/*
 * Two bottom sheets of the call-details screen: one for actions on the call and one for choosing
 * how a transcript is shared. Each option is a full-width text row that can be tapped. The sheets
 * only report taps through their callbacks. Tapping an option does not close its sheet, so closing
 * it and keeping the SheetState are left to the caller.
 */
package common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import com.evrevia.olelo.callhistory.details.CallLogScreenUiState

/** The call-details actions: rate, share, delete the transcript, mark not spam, block or unblock. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MoreOptionsSheet(
    state: CallLogScreenUiState,
    sheetState: SheetState,
    onDismiss: () -> Unit,
    onRate: () -> Unit,
    onShare: () -> Unit,
    onDelete: () -> Unit,
    onNotSpam: () -> Unit,
    onBlock: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(Modifier.padding(bottom = 24.dp)) {
            SheetOption(R.string.call_rating_title, onRate)
            // Sharing and deleting the transcript show only when the call has captions.
            if (state.captions.isNotEmpty()) {
                SheetOption(R.string.share_with, onShare)
                SheetOption(R.string.delete_transcript_title, onDelete)
            }
            if (state.canMarkNotSpam) SheetOption(R.string.mark_not_spam, onNotSpam)
            // One toggling row: its label follows isBlocked, but both cases call onBlock, so the
            // handler must decide from the state.
            SheetOption(if (state.isBlocked) R.string.unblock else R.string.block, onBlock)
        }
    }
}

/** How to share a transcript: as text, as an image or as a PDF. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShareTypeSheet(
    sheetState: SheetState,
    onDismiss: () -> Unit,
    onText: () -> Unit,
    onImage: () -> Unit,
    onPdf: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(Modifier.padding(bottom = 24.dp)) {
            SheetOption(R.string.share_as_text, onText)
            SheetOption(R.string.share_as_image, onImage)
            SheetOption(R.string.share_as_pdf, onPdf)
        }
    }
}

@Composable
private fun SheetOption(textRes: Int, onClick: () -> Unit) {
    // Padding comes after clickable, so the whole padded row takes the tap.
    Text(
        stringResource(textRes),
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 24.dp, vertical = 16.dp),
    )
}
