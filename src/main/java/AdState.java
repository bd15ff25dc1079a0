/**
 * Flags of the ad/option fetch run by AdFetchTask. GameScreens.openPaymentOptions raises
 * saveMessageShown (fetch requested) before scheduling the task; the task clears it once the
 * request is done, and sets showingInfo on a later run with no request, after which it does
 * nothing. The fetch result is extraText (the server's answer), or phase 2 when the request
 * failed; GameScreens.pollWaiting reads both.
 */
final class AdState {
   static boolean saveMessageShown;
   static boolean showingInfo;
   static int phase;
   static String extraText;
}
