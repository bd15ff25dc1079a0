import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class NetUtil {
   /** The whole resource as UTF-8, "" when it is missing (MainScreen.readResource). */
   static String readText(String path) {
      // Delegates to PaymentScreens.readResource, which in turn asks the current screen.
      return PaymentScreens.readResource(path);
   }

   /**
    * GETs http://host/path (path comes without its leading '/') and returns the body decoded as
    * UTF-8. Any answer other than 200 OK, or no network at all, throws IOException.
    */
   static String httpGet(String host, String path) throws IOException {
      HttpConnection conn = null;
      InputStream in = null;
      try {
         conn = (HttpConnection) Connector.open("http://" + host + "/" + path);
         conn.setRequestMethod(HttpConnection.GET);
         int code = conn.getResponseCode();
         if(code != HttpConnection.HTTP_OK) {
            throw new IOException("HTTP " + code);
         }
         in = conn.openInputStream();
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         byte[] buffer = new byte[1024];
         int count;
         // The loop ends at end of stream, when read returns -1; the whole body is buffered before
         // decoding.
         while((count = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, count);
         }
         // Decoding once after the loop keeps multi-byte UTF-8 characters that straddle two reads
         // intact.
         return new String(bytes.toByteArray(), "UTF-8");
      } finally {
         // Close errors are swallowed so they never replace the returned body or the IOException
         // already in flight.
         if(in != null) {
            try {
               in.close();
            } catch (IOException e) {
            }
         }
         if(conn != null) {
            try {
               conn.close();
            } catch (IOException e) {
            }
         }
      }
   }
}
