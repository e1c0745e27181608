package app.core

/** What the in-person transcription list shows: nothing saved, the list, or the list in edit mode with select all or deselect all offered. */
enum class IpcListViewState {
    VIEW,
    NO_CAPTIONS,
    EDIT_SELECT_ALL,
    EDIT_DESELECT_ALL,
}
