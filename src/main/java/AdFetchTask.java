import java.io.IOException;
import java.util.TimerTask;

public final class AdFetchTask extends TimerTask {
   AdFetchTask() {}

   public final void run() {
      if(AdState.taskStopped) {
         ;
      } else {
         // A run with no request pending stops the task for good.
         if(!AdState.fetchRequested) {
            AdState.taskStopped = true;
         }

         if(AdState.fetchRequested) {
            // the /ad resource holds an address; split it into host and path
            String config = NetUtil.readText("/ad");
            // Takes the host from between "//" and the next "/", searching from 3 past "//". The
            // path runs to the first CRLF or to the end of the text. A config with no "//" or no
            // "/" after the host throws.
            int start = config.indexOf("//", 0);
            int end = config.indexOf("/", start + 3);
            String host = config.substring(start + 2, end);
            start = end;
            String path;
            if(config.indexOf("\r\n", start) == -1) {
               path = config.substring(start + 1, config.length());
            } else {
               end = config.indexOf("\r\n", start);
               path = config.substring(start + 1, end);
            }

            try {
               AdState.extraText = NetUtil.httpGet(host, path);
            } catch (IOException e) {
               // On an HTTP failure phase is set to 2. The busy flag is still cleared below.
               AdState.phase = 2;
            }
            AdState.fetchRequested = false;
         }
      }
   }

}
