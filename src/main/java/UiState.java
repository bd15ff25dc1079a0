/**
 * Display style of the item description; nothing sets it, so it stays 0.
 */
public final class UiState {
    /**
     * Static, so one style holds for every item description shown.
     */
    static int displayStyle;
}
