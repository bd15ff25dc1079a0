/**
 * Flags of the ad/option fetch run by AdFetchTask. GameScreens.openPaymentOptions raises
 * saveMessageShown (fetch requested) before scheduling the task; the task clears it once the
 * request is done, and sets showingInfo on a later run with no request, after which it does
 * nothing. The fetch result itself goes to PaymentCanvas.phase and PaymentCanvas.extraText.
 */
final class AdState {
   static boolean saveMessageShown;
   static boolean showingInfo;
}
