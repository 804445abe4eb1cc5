/*
 * Wraps the response stream and charset that Client produces, and hands that one stream out as a
 * DOM document, a character reader or the raw stream. All three views read the same stream given
 * to the constructor, so whatever one of them consumes is gone for the others. Entity never closes
 * the stream; closing is left to its owner, such as Client.close().
 */
package jp.co.renviza.kt.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * 通信結果のラッパ
 */
public class Entity {

    /**
     * 読み込み先ストリーム
     */
    private InputStream inputStream = null;
    /**
     * 読み込み時に使う文字コード<br>
     * nullの場合、読み込む文字コードはJREのデフォルト
     */
    private String defaultCharset = null;

    /**
     * コンストラクタ。
     * @param inputStream 読み込み先ストリーム
     * @param defaultCharset 読み込み時に使う文字コード<br>
     * nullの場合、読み込む文字コードはJREのデフォルト
     */
    Entity(final InputStream inputStream, final String defaultCharset) {
        // The reference is stored as given, with no buffering, so reads through this Entity still
        // go to the connection that produced the stream.
        this.inputStream = inputStream;
        this.defaultCharset = defaultCharset;
    }

    /**
     * パーサの機能を無効にする。<br>
     * 対応していない機能の場合は何もしない。
     * @param factory ファクトリ
     * @param feature 機能名
     */
    private static void disableFeature(final DocumentBuilderFactory factory, final String feature) {
        try {
            // Each feature is switched off on its own, and a parser that rejects one throws
            // ParserConfigurationException, which is dropped so the remaining features are still
            // tried.
            factory.setFeature(feature, false);
        } catch (final ParserConfigurationException e) {
            // 対応していないパーサでは設定しない
        }
    }

    /**
     * 取り出したデータをDOMとして返す
     * @return 解析結果
     * @throws IOException 読み込み失敗
     */
    public Document asDom() throws IOException {

        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 外部エンティティを読み込まない
            disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
            disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
            disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
            return factory.newDocumentBuilder().parse(inputStream);
        } catch (final SAXException e) {
            // Parsing reads the stream to its end; initCause returns Throwable, so the cast
            // restores IOException, and the SAXException stays reachable through getCause.
            throw IOException.class.cast(new IOException().initCause(e));
        } catch (final ParserConfigurationException e) {
            throw IOException.class.cast(new IOException().initCause(e));
        }
    }

    /**
     * 取り出したデータをリーダーとして返す
     * @return リーダー
     * @throws UnsupportedEncodingException 文字エンコーディングが無効の場合
     */
    public Reader asReader() throws UnsupportedEncodingException {
        return asReader(defaultCharset);
    }

    /**
     * 取り出したデータをリーダーとして返す
     * @param charset 文字コード
     * @return リーダー
     * @throws UnsupportedEncodingException 文字エンコーディングが無効の場合
     */
    public Reader asReader(final String charset) throws UnsupportedEncodingException {
        // A null and an empty charset both fall back to the JRE default; Client passes an empty
        // string when the Content-Type has no charset parameter, so text/xml alone is decoded with
        // the default while text/xml; charset=UTF-8 uses UTF-8.
        return charset == null || charset.length() == 0 ? new InputStreamReader(inputStream) : //
                new InputStreamReader(inputStream, charset);
    }

    /**
     * 取り出したデータをストリームとして返す
     * @return ストリーム
     */
    public InputStream asStream() {
        return inputStream;
    }
}
