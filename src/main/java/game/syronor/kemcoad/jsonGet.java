/*
 * Fetches the text body of one URL on an AsyncTask worker thread and passes it as a String to a
 * jsonGetCallback on the main thread; only url[0] is read. A non-200 status or any exception
 * yields null, and cancellation goes to onCancelled instead.
 */
package game.syronor.kemcoad;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class jsonGet extends AsyncTask<String, Integer, String> {

    private jsonGetCallback     callback    =   null;

    public interface jsonGetCallback {
        void onPostExecute(String result);
        void onCancelled();
    }

    public jsonGet(jsonGetCallback callback){
        this.callback   =   callback;
    }

    @Override
    protected String doInBackground(String... url){

        String              result  =   null;
        HttpURLConnection   con     =   null;

        try {
            // 取得するURLを設定
            URL url_stream = new URL(url[0]);

            // HttpURLConnection インスタンス取得
            // このときはまだ接続されていない
            con = (HttpURLConnection) url_stream.openConnection();

            //設定系を記述 キャッシュなし、タイムアウトなど
            con.setUseCaches(false);
            // Connect waits up to 5 s and each read up to 10 s. A timeout throws, which ends in a
            // null result.
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = con.getInputStream();
                // Bytes are decoded with the platform default charset.
                BufferedReader reader   =   new BufferedReader(new InputStreamReader(in));
                StringBuffer    sb      =   new StringBuffer();

                while (true) {
                    String    line  =   reader.readLine();
                    // readLine strips line terminators, so the lines are joined with no separator:
                    // "{\n}" becomes "{}".
                    if ( line != null)  sb.append(line);
                    else {
                        result  =   sb.toString();
                        break;
                    }
                }
                reader.close();
            }
        }
        catch (ProtocolException e1) {
        }
        catch (Exception e2){
        }
        finally {
            // HttpURLConnection の解放
            if (con != null) con.disconnect();
        }

        // Null after a non-200 status or an exception; otherwise the full body, possibly "".
        return  result;
    }

    @Override
    protected void onCancelled(){
        super.onCancelled();
        this.callback.onCancelled();
    }

    @Override
    protected void onPostExecute(String result){
        super.onPostExecute(result);
        // The callback is used without a null check, so one must be passed to the constructor.
        this.callback.onPostExecute(result);
    }
}
