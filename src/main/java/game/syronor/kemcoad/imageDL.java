/*
 * Downloads the body of one URL into a byte array on an AsyncTask worker thread and hands it to an
 * imageGetCallback on the main thread. Only url[0] is used. A non-200 status or any exception
 * leaves the result null, so onPostExecute receives null for every failure, while cancellation is
 * reported through onCancelled instead.
 */
package game.syronor.kemcoad;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class imageDL extends AsyncTask<String, Integer, byte[]> {
    private imageGetCallback callback;

    public interface imageGetCallback {
        void onPostExecute(byte[] result);
        void onCancelled();
    }

    public imageDL(imageGetCallback callback) {
        this.callback   =   callback;
    }

    @Override
    protected byte[] doInBackground(String... url) {

        // Stays null unless the whole body is read after a 200 response; that null is what the
        // callback receives on failure.
        byte[]                  result  =   null;
        HttpURLConnection       con     =   null;
        InputStream             in      =   null;
        ByteArrayOutputStream   bout    =   null;
        byte[] buf = new byte[1024];

        try {
            // 取得するURLを設定（今回は指定した画像の情報）
            URL url_stream = new URL(url[0]);

            // HttpURLConnection インスタンス取得
            // このときはまだ接続されていない
            con = (HttpURLConnection) url_stream.openConnection();

            //設定系を記述 キャッシュなし、タイムアウトなど
            con.setUseCaches(false);
            // Waiting to connect is limited to 5 s and each read to 10 s. A timeout throws, and
            // the catch blocks turn that into a null result.
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in   =   con.getInputStream();

                bout    =   new ByteArrayOutputStream();

                while(true) {
                    int readBytes   =   in.read(buf);
                    // read returns -1 at the end of the stream, and everything read before that
                    // becomes the result.
                    if (readBytes <= 0) {
                        result  =   bout.toByteArray();
                        break;
                    }
                    bout.write(buf , 0 , readBytes);
                }
            }
            if (in != null)     in.close();
            if (bout != null)   bout.close();
        }
        catch (ProtocolException e1) {
        }
        catch (Exception e2){
        }
        finally {
            // HttpURLConnection の解放
            if (con != null)    con.disconnect();
        }
        return  result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Runs on the main thread after cancel(). The callback is used without a null check, so
        // the constructor must be given a non-null one.
        this.callback.onCancelled();
    }

    @Override
    protected void onPostExecute(byte[] result){
        super.onPostExecute(result);
        this.callback.onPostExecute(result);
    }

}
