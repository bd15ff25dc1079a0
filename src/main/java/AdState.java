/**
 * Flags of the ad/option fetch run by AdFetchTask. PaymentScreens.openPaymentOptions raises
 * fetchRequested before scheduling the task; the task clears it once the request is done, and
 * sets taskStopped on a later run with no request, after which it does nothing. The fetch
 * result is extraText (the server's answer), or phase 2 when the request failed;
 * PaymentScreens.pollWaiting reads both.
 */
final class AdState {
   /**
    * All four flags are static, so one fetch's state is shared by every screen that opens the
    * payment options.
    */
   static boolean fetchRequested;
   static boolean taskStopped;
   static int phase;
   static String extraText;
}
