package jp.co.renviza.kt.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URLを組み立てる。<br>
 * 例<br>
 * <tt>
 * UrlBuilder.url("http://www.example.com/")//<br>
 *     .pair("PARAM1", "1")//<br>
 *     .pair("PARAM2", "2")//<br>
 *     .toString();
 * </tt>
 * は<br>
 * <tt>http://www.example.com/?PARAM1=1&PARAM2=2</tt><br>
 * の文字列を生成する。
 */
public class UrlBuilder {

    private static final String PARAMETER_CONNECTOR = "=";
    private static final String URL_SEPARATOR = "&";
    private static final String PARAMETER_SEPARATOR = "?";
    /**
     * Used when no charset is given. Both keys and values are encoded with it.
     */
    private static final String DEFAULT_CHARSET = "utf-8";

    private String charset = DEFAULT_CHARSET;
    private StringBuilder builder = null;
    /** パラメータがあるか否かを表すフラグ */
    private boolean hasParameter = false;

    /**
     * ベースURLを設定する。
     * @param url ベースURL('http://xxx.xxx.xxx/'等)
     * @return ベースURL設定後のUrlBuilderのインスタンス
     */
    public static UrlBuilder url(final String url) {
        return url(url, DEFAULT_CHARSET);
    }

    /**
     * ベースURLと文字コードを設定する。
     * @param url ベースURL('http://xxx.xxx.xxx/'等)
     * @param charset 文字コード
     * @return ベースURL設定後のUrlBuilderのインスタンス
     */
    public static UrlBuilder url(final String url, final String charset) {
        final UrlBuilder newBuilder = new UrlBuilder();
        newBuilder.charset = charset;
        // The base URL is appended unencoded. It should not already contain "?", since the first
        // pair always adds one.
        newBuilder.builder.append(url);

        return newBuilder;
    }

    /**
     * 文字列をエンコードする。
     * @param str エンコードするパラメータ
     * @return エンコード後の文字列
     */
    private String encode(final String str) {
        try {
            // URLEncoder turns a space into "+". For example, a first pair("id", "a b") appends
            // "?id=a+b".
            return URLEncoder.encode(str, charset);
        } catch (final UnsupportedEncodingException e) {
            // An unknown charset surfaces on the first pair, not when the builder is created.
            throw new IllegalStateException(e);
        }
    }

    /**
     * コンストラクタ。
     */
    protected UrlBuilder() {
        builder = new StringBuilder();
    }

    /**
     * URLパラメータを追加する。
     * @param key パラメータ名
     * @param value パラメータ値
     * @return パラメータ追加後のUrlBuilderのインスタンス
     */
    public UrlBuilder pair(final String key, final String value) {
        // The first pair starts with "?" and every later one with "&".
        final String separator = hasParameter ? URL_SEPARATOR : PARAMETER_SEPARATOR;
        hasParameter = true;
        this.builder.append(separator).append(encode(key)).append(PARAMETER_CONNECTOR).append(encode(value));
        return this;
    }

    /**
     * @return ベースURLおよびパラメータを処理した後のURL
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return this.builder.toString();
    }
}
