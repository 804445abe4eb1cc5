package jp.co.renviza.kt.net;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.renviza.kt.util.Utils;

/**
 * 通信{@link Entity}の取得を行うクライアントを表す。<br>
 * HTTPとローカルファイルシステムを扱う。
 */
public class Client implements Closeable {

    /** GETリクエスト文字列 */
    private static final String METHOD_GET = "GET";
    /** POSTリクエスト文字列 */
    private static final String METHOD_POST = "POST";
    /** タイムアウト */
    private static final int TIMEOUT = 1000;
    /** Content-Typeの文字コードパラメータ名 */
    private static final String CONTENT_TYPE_PARAMETER_CHARSET = "charset";

    /**
     * 通信路を表す。<br>
     * {@link HttpURLConnection}やファイルURLの接続を保持する。
     */
    private URLConnection connection = null;
    /**
     * {@link #connection}経由で得られるレスポンス<br>
     * シャットダウン時に読み取る。
     */
    private InputStream inputStream = null;

    /**
     * Content-Typeからパラメータ文字列を取得する。
     * @param contentType Content-Type
     * @param name パラメータ名
     * @return パラメータ文字列
     */
    public static String contentParameterOf(final String contentType, final String name) {
        // The name is quoted so regex characters in it match literally, and the value runs to the
        // next ';' or the end. For "text/xml; charset=UTF-8" and "charset" this gives "UTF-8".
        // With no match the result is "".
        final Pattern pattern = Pattern.compile("(?<=\\Q" + name + "\\E=)[^;]+");
        final Matcher matcher = pattern.matcher(contentType);
        return matcher.find() ? contentType.substring(matcher.start(), matcher.end()) : "";
    }

    /**
     * 条件がtrueの場合、{@link IllegalStateException}例外を投げる。<br>
     * 条件がfalseの場合、何もしない。
     * @param expression 条件式
     * @param message エラーメッセージ
     */
    private static void illegalStateIf(final boolean expression, final String message) {
        if (expression) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * ストリームのシャットダウンの準備をする。<br>
     * 残りのデータを読み切る。
     * @param inputStream 入力ストリーム
     */
    private static void readyOfShutdown(final InputStream inputStream) {

        // A null stream is a no-op. Read errors are ignored because the stream is about to be
        // closed anyway.
        if (!Utils.isNull(inputStream)) {
            try {
                for (int read = 0; (read = inputStream.read()) != -1;) {
                    inputStream.skip(4096);
                }
            } catch (final IOException e) {
                // 何もしない
            }
        }
    }

    /**
     * 転送を行う。
     * @param src 転送元
     * @param dest 転送先
     * @param bufferSize 読み取り／書き込み バイト バッファ。
     * @throws IOException
     */
    private static void transfer(final InputStream src, final OutputStream dest, final int bufferSize)
            throws IOException {
        // Only the first readLength bytes of each read are written, because a read may fill the
        // buffer only partly.
        final byte[] buffer = new byte[bufferSize];
        for (int readLength = src.read(buffer, 0, buffer.length); readLength != -1;
                readLength = src.read(buffer, 0, buffer.length)) {

            dest.write(buffer, 0, readLength);
        }
        // Flushed so every byte reaches the connection before the caller closes dest.
        dest.flush();
    }

    /**
     * @see java.io.Closeable#close()
     */
    @Override
    public void close() {
        // 閉じる前に残りを読み取っておく
        readyOfShutdown(inputStream);

        // This closes the stream held by any Entity returned earlier, so that Entity can no longer
        // be read after close or reset.
        Utils.closeQuietly(inputStream);
        inputStream = null;
        if (connection != null) {
            // http接続ならちゃんと切断
            if (connection instanceof HttpURLConnection) {
                (HttpURLConnection.class.cast(connection)).disconnect();
            }
        }
        // Clearing connection is what allows request to run again on this client.
        connection = null;
    }

    /**
     * URLにGETリクエストを送信して結果を受け取る。
     * @param url 対象URL
     * @return 通信結果のラッパ
     * @throws IOException リクエスト失敗
     */
    public Entity get(final String url) throws IOException {
        return request(url, METHOD_GET, null);
    }

    /**
     * URLにPOSTリクエストを送信して結果を受け取る。
     * @param url 対象URL
     * @param src 送信データ
     * @return 通信結果のラッパ
     * @throws IOException リクエスト失敗
     */
    public Entity post(final String url, final InputStream src) throws IOException {
        return request(url, METHOD_POST, src);
    }

    /**
     * リセットする。<br>
     * {@link #close()}を呼び出して状態を初期化する。
     * @return このクライアントのリセット後のインスタンス
     */
    public Client reset() {
        // Returns the same instance so a request can follow in one chain, as in reset().get(...).
        close();
        return this;
    }

    /**
     * リクエストを実行する。
     * @param url 対象URL
     * @param method メソッド({@link #METHOD_GET}または {@link #METHOD_POST})
     * @param src 送信対象データ
     * @return 通信結果のラッパ
     * @throws IOException リクエスト失敗
     */
    private Entity request(final String url, final String method, final InputStream src) throws MalformedURLException,
            IOException {
        // One request per client until close or reset. A second call throws IllegalStateException.
        illegalStateIf(connection != null, "既に接続が開始されています。");

        connection = new URL(url).openConnection();

        // Both connecting and reading give up after 1000 milliseconds.
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setDoInput(true);
        // Output is enabled only when there is a body. HttpURLConnection turns a GET with output
        // enabled into a POST.
        connection.setDoOutput(src != null);

        if (connection instanceof HttpURLConnection) {
            HttpURLConnection.class.cast(connection).setRequestMethod(method);
        }

        // The body is written and its stream closed before the response is requested.
        if (src != null) {
            final OutputStream dest = connection.getOutputStream();
            try {
                transfer(src, dest, 4096);
            } finally {
                dest.close();
            }
        }

        connection.connect();
        inputStream = connection.getInputStream();
        // A missing Content-Type or a missing charset parameter yields "", which Entity treats as
        // the platform default.
        final String charset = contentParameterOf(Utils.emptyIfNull(connection.getContentType()),
                CONTENT_TYPE_PARAMETER_CHARSET);
        // The Entity shares inputStream with this client, so it must be consumed before close or
        // reset.
        return new Entity(inputStream, charset);
    }
}
