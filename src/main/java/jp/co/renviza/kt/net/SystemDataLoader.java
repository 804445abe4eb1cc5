/*
 * Fetches a terminal's system data as XML from a server, sending user id and password as query
 * parameters, and falls back to a local backup file when the request fails. load builds the URL,
 * getEntity obtains the response through Client, and loadBy parses it into a DOM, checks the
 * result attribute and maps the terminal, line key, numbering plan, tone and service class nodes
 * to beans held in fields that the getters return. A server response that passes every check is
 * written to the backup file. A response read from the backup file is not rewritten, and that file
 * is deleted when load finishes.
 */
package jp.co.renviza.kt.net;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.bean.ServiceClass;
import jp.co.renviza.kt.bean.SpecialDial;
import jp.co.renviza.kt.bean.TonePattern;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each load overwrites the loaded fields, and isUsedBackupFile, once set to true by a fallback, is
 * never set back to false within this class.
 */
public class SystemDataLoader {

    private static final Logger LOGGER = LoggerManager.getLogger("kt.net");

    private static final String USER_URL_PARAMETR = "id";
    private static final String PASS_URL_PARAMETER = "pass";
    private static final String COOPEXTNO_URL_PARAMETR = "cooperation_ext_number";

    /**
     * These paths are evaluated from the Document node, so SystemData must be the root element for
     * any of them to match.
     */
    private static final String RESULT_PATH = "SystemData/@result";
    private static final String RESULT_OK = "OK";

    private static final String REASON_PATH = "SystemData/@reason";

    /**
     * Attribute paths are evaluated as strings, so a missing attribute yields an empty string
     * rather than an error.
     */
    private static final String TEN_NUMBER_PATH = "SystemData/Terminal/@TerminalNumber";
    private static final String EXTENSION_NUMBER_PATH = "SystemData/Terminal/@ExtensionNumber";
    private static final String LINEKEY_ATTRIBUTE_NAME = "name";
    private static final String LINEKEY_ATTRIBUTE_KEYNUMBER = "KeyNumber";
    private static final String LINEKEY_ATTRIBUTE_KEYKIND = "KeyKind";
    private static final String LINEKEY_ATTRIBUTE_KEYPARAM1 = "KeyParam1";
    private static final String LINEKEY_ATTRIBUTE_KEYPARAM2 = "KeyParam2";
    /**
     * The trailing * selects every child element of LineKeyGroup whatever its name; the
     * NumberingPlan path below does the same, while the tone path selects only TonePattern
     * elements.
     */
    private static final String LINE_KEY_PATH = "SystemData/Terminal/LineKeyGroup/*";

    private static final String SPECIAL_DIAL_PATH = "SystemData/NumberingPlan/*";
    private static final String ACCESSCODE_ATTRIBUTE_DIALNUMBER = "DialNumber";
    private static final String ACCESSCODE_ATTRIBUTE_DIALFUNCTION = "DialFunction";
    private static final String ACCESSCODE_ATTRIBUTE_DIALPARAM = "DialParam";

    private static final String TONE_PATH = "SystemData/Tone/TonePattern";
    private static final String TONE_PATTERN_TONE_NUMBER = "ToneNumber";
    private static final String TONE_PATTERN_FREQUENCY_PATTERN = "FrequencyPattern";
    private static final String TONE_PATTERN_FREQUENCY = "Frequency";

    /**
     * Evaluated as a single node, which is null when the element is absent.
     */
    private static final String SERVICE_CLASS_PATH = "SystemData/Terminal/ServiceClass";
    private static final String SERVICE_CLASS_CONFERENCE_CALL = "ConferenceCall";

    /** バックアップファイル受け取りフラグ */
    private boolean isUsedBackupFile = false;
    /** バックアップファイル保存先 */
    private File backupFile = null;

    /** WEB電話帳ユーザID */
    private String userId = "";
    /** WEB電話帳パスワード */
    private String password = "";
    /** 連携内線番号 */
    private String cooperationExtensionNo = "";

    /** 端末番号 */
    private String ten = "";
    /** 内線番号 */
    private String extensionNo = "";
    /** ラインキー情報のリスト */
    private List<? extends LineKeyInformation> lineKeyInformations = Collections.emptyList();
    /** サービス区分情報 */
    private ServiceClass serviceClass = null;
    /** 特殊番号定義情報のリスト */
    private List<? extends SpecialDial> specialDials = Collections.emptyList();
    /** 着信音属性定義 */
    private List<? extends TonePattern> tonePatterns = Collections.emptyList();

    /**
     * ノードの属性値を取り出す。
     * @param namedNodeMap 属性マップ
     * @param name 属性名
     * @return 属性値
     * @throws IOException 該当する属性が存在しない場合
     */
    private static String attributeOf(final NamedNodeMap namedNodeMap, final String name) throws IOException {
        final Node namedItem = namedNodeMap.getNamedItem(name);
        // An absent attribute becomes an IOException with the NODE_MISSING message formatted with
        // the attribute name, which aborts the whole load rather than skipping the node.
        if (namedItem == null) {
            throw new IOException(Messages.NODE_MISSING.toString(name));
        }
        return namedItem.getNodeValue();
    }

    /**
     * XMLのラインキーノードからラインキー情報用Beanオブジェクトリストを作る。<br>
     * 属性値が正しくない場合はそのノードを読み飛ばす。
     * @param lineKeyGroupNodeList ノードリスト
     * @return ラインキー情報用Beanオブジェクトリスト
     */
    private static List<? extends LineKeyInformation> lineKeyInformationsOf(final NodeList lineKeyGroupNodeList)
            throws IOException {
        final List<LineKeyInformation> lineKeyInformations = new ArrayList<LineKeyInformation>();

        for (int i = 0; i < lineKeyGroupNodeList.getLength(); i++) {
            final Node item = lineKeyGroupNodeList.item(i);
            final NamedNodeMap namedNodeMap = item.getAttributes();
            final LineKeyInformation lineKeyInformation = new LineKeyInformation();
            // A value that fails to parse skips only this node; for example KeyNumber="3a" makes
            // parseInt throw and the bean is never added, while a missing attribute still ends the
            // parse through attributeOf.
            try {
                lineKeyInformation.setNumber(//
                        Integer.parseInt(attributeOf(namedNodeMap, LINEKEY_ATTRIBUTE_KEYNUMBER)));
                lineKeyInformation.setType(//
                        Integer.parseInt(attributeOf(namedNodeMap, LINEKEY_ATTRIBUTE_KEYKIND)));
                lineKeyInformation.setParameter1(//
                        Integer.parseInt(attributeOf(namedNodeMap, LINEKEY_ATTRIBUTE_KEYPARAM1)));
                lineKeyInformation.setParameter2(//
                        Integer.parseInt(attributeOf(namedNodeMap, LINEKEY_ATTRIBUTE_KEYPARAM2)));
                lineKeyInformation.setName(attributeOf(namedNodeMap, LINEKEY_ATTRIBUTE_NAME));
            } catch (final NumberFormatException e) {
                continue;
            }
            lineKeyInformations.add(lineKeyInformation);
        }

        return lineKeyInformations;
    }

    /**
     * XMLの特殊番号ノードから特殊番号情報用Beanオブジェクトリストを作る。<br>
     * 属性値が正しくない場合はそのノードを読み飛ばす。
     * @param specialDialNodeList ノードリスト
     * @return 特殊番号情報用Beanオブジェクトリスト
     * @throws IOException 特殊番号定義情報の読み込みに失敗した場合
     */
    private static List<? extends SpecialDial> specialDialsOf(final NodeList specialDialNodeList) throws IOException {
        final List<SpecialDial> specialDials = new ArrayList<SpecialDial>();

        for (int i = 0; i < specialDialNodeList.getLength(); i++) {
            final Node item = specialDialNodeList.item(i);
            final NamedNodeMap namedNodeMap = item.getAttributes();
            final SpecialDial specialDial = new SpecialDial();
            try {
                // The dial number stays text, so leading zeros survive; only DialFunction and
                // DialParam must be integers, and a bad one skips this entry.
                specialDial.setNumber(attributeOf(namedNodeMap, ACCESSCODE_ATTRIBUTE_DIALNUMBER));
                specialDial.setAnalyzeType(Integer
                        .parseInt(attributeOf(namedNodeMap, ACCESSCODE_ATTRIBUTE_DIALFUNCTION)));
                specialDial.setParameter(Integer.parseInt(attributeOf(namedNodeMap, ACCESSCODE_ATTRIBUTE_DIALPARAM)));
            } catch (final NumberFormatException e) {
                continue;
            }
            specialDials.add(specialDial);
        }

        return specialDials;
    }

    /**
     * XMLの着信音ノードから着信音属性定義情報用Beanオブジェクトリストを作る。<br>
     * 属性値が正しくない場合はIOException例外を投げる。
     * @param tonePatternNodeList ノードリスト
     * @return 着信音属性定義情報用Beanオブジェクトリスト
     * @throws IOException 着信音属性定義ノードの読み込みに失敗した場合
     */
    private static List<? extends TonePattern> tonePatternsOf(final NodeList tonePatternNodeList) throws IOException {
        final List<TonePattern> tonePatterns = new ArrayList<TonePattern>();

        // The try wraps the whole loop, so unlike the line key and special dial lists, one
        // unparsable value in any TonePattern fails the entire list with an IOException carrying
        // the NumberFormatException.
        try {
            for (int i = 0; i < tonePatternNodeList.getLength(); i++) {
                Node item = tonePatternNodeList.item(i);
                NamedNodeMap namedNodeMap = item.getAttributes();
                TonePattern tonePattern = new TonePattern();
                tonePattern.setNo(Integer.valueOf(attributeOf(namedNodeMap, TONE_PATTERN_TONE_NUMBER)));
                tonePattern.setFrequencyPattern(Integer.valueOf(attributeOf(namedNodeMap, TONE_PATTERN_FREQUENCY_PATTERN)));
                tonePattern.setFrequency(Integer.valueOf(attributeOf(namedNodeMap, TONE_PATTERN_FREQUENCY)));
                tonePatterns.add(tonePattern);
            }
        } catch (final NumberFormatException e) {
            throw new IOException(e);
        }

        return tonePatterns;
    }

    /**
     * サービス区分ノードからサービス区分情報用Beanオブジェクトを作る。<br>
     * 属性値が正しくない場合はIOException例外を投げる。
     * @param serviceClassNode サービス区分ノード
     * @return サービス区分情報用Beanオブジェクト、ノードがnullの場合はnull
     * @throws IOException 属性値が正しくない場合
     */
    private static ServiceClass serviceClassOf(final Node serviceClassNode) throws IOException {
        ServiceClass serviceClass = null;
        // A missing ServiceClass element gives null instead of an error; only a present element
        // with an absent or non-numeric ConferenceCall fails.
        if (Utils.isNull(serviceClassNode)) {
            return null;
        }

        serviceClass = new ServiceClass();
        try {
            serviceClass.setConferenceCall(Integer.valueOf(attributeOf(serviceClassNode.getAttributes(),
                    SERVICE_CLASS_CONFERENCE_CALL)));
        } catch (final NumberFormatException e) {
            throw new IOException(e);
        }
        return serviceClass;
    }

    /**
     * バックアップファイルの保存先を指定する。
     * @param backupFile 保存先ファイル
     * @return バックアップファイル保存先指定後のこのローダ自身
     */
    public SystemDataLoader backupTo(final File backupFile) {
        // A non-null file enables both the fallback read in getEntity and the write in backup;
        // null disables both.
        this.backupFile = backupFile;
        return this;
    }

    /**
     * ユーザIDを指定する。
     * @param userId ユーザID
     * @return ユーザID指定後のこのローダ自身
     */
    public SystemDataLoader userId(final String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * パスワードを指定する。
     * @param password パスワード
     * @return パスワード指定後のこのローダ自身
     */
    public SystemDataLoader password(final String password) {
        this.password = password;
        return this;
    }

    /**
     * 連携内線番号を指定する。
     * @param cooperationExtensionNo 連携内線番号
     * @return 連携内線番号指定後のこのローダ自身
     */
    public SystemDataLoader cooperationExtensionNo(final String cooperationExtensionNo) {
        this.cooperationExtensionNo = cooperationExtensionNo;
        return this;
    }

    /**
     * システムデータを読み込む。
     * @param path システムデータのURL
     * @return 読み込んだシステムデータのこのローダ自身
     * @throws IOException 読み込みに失敗した場合
     */
    public SystemDataLoader load(final String path) throws IOException {

        // A new Client for each load; Client accepts only one open connection at a time, which is
        // why getEntity resets it before reading the backup.
        final Client client = new Client();
        try {
            // パラメータを設定
            final String url = UrlBuilder.url(path)//
                    .pair(USER_URL_PARAMETR, userId)//
                    .pair(PASS_URL_PARAMETER, password)
                    .toString();
            // The entity may come from the server or from the backup file, and loadBy applies the
            // same result check and parsing to both.
            final Entity entity = getEntity(client, url);
            loadBy(entity);
        } finally {
            // close drains and closes the response stream, which after a fallback is the stream on
            // the backup file, before deleteBackup removes that file; both steps run even when
            // loading throws.
            client.close();
            deleteBackup();
        }
        return this;
    }

    /**
     * 端末番号を取得する。
     * @return 端末番号
     */
    public String getTen() {
        return ten;
    }

    /**
     * 内線番号を取得する。
     * @return 内線番号
     */
    public String getExtensionNo() {
        return extensionNo;
    }

    /**
     * ラインキー情報のリストを取得する。
     * @return ラインキー情報のリスト
     */
    public List<? extends LineKeyInformation> getLineKeyInformations() {
        return lineKeyInformations;
    }

    /**
     * サービス区分情報を取得する。
     * @return サービス区分情報
     */
    public ServiceClass getServiceClass() {
        return serviceClass;
    }

    /**
     * 特殊番号定義情報のリストを取得する。
     * @return 特殊番号定義情報のリスト
     */
    public List<? extends SpecialDial> getSpecialDials() {
        return specialDials;
    }

    /**
     * 着信音属性定義情報のリストを取得する。
     * @return 着信音属性定義情報のリスト
     */
    public List<? extends TonePattern> getTonePatterns() {
        return tonePatterns;
    }

    /**
     * 読み込み済みのエンティティからシステムデータを読み込む。
     * @param entity 読み込み済みエンティティ
     * @throws IOException 読み込みに失敗した場合
     */
    private void loadBy(final Entity entity) throws IOException {

        // The response is parsed completely before any check, so input that is not well-formed XML
        // fails here with an IOException.
        final Document node = entity.asDom();
        final XPath xpath = XPathFactory.newInstance().newXPath();

        try {
            // 通信結果確認
            check(xpath, node);

            // システムデータ取り出し
            this.ten = //
                    (String) xpath.evaluate(TEN_NUMBER_PATH, node, XPathConstants.STRING);
            this.extensionNo = //
                    (String) xpath.evaluate(EXTENSION_NUMBER_PATH, node, XPathConstants.STRING);
            // ラインキーグループノード取り出し
            final NodeList lineKeyGroupNodeList = //
                    (NodeList) xpath.evaluate(LINE_KEY_PATH, node, XPathConstants.NODESET);
            // The collections are built in locals and stored only after all four parses succeed,
            // so a failure leaves the previous collections in place, while ten and extensionNo
            // above are already overwritten.
            final List<? extends LineKeyInformation> lineKeyInformations =
                    lineKeyInformationsOf(lineKeyGroupNodeList);
            // 特殊番号定義ノード取り出し
            final NodeList specialDialNodeList = //
                    (NodeList) xpath.evaluate(SPECIAL_DIAL_PATH, node, XPathConstants.NODESET);
            final List<? extends SpecialDial> specialDials = //
                    specialDialsOf(specialDialNodeList);
            // 着信音属性定義ノード取り出し
            final NodeList tonePatternNodeList = //
                    (NodeList) xpath.evaluate(TONE_PATH, node, XPathConstants.NODESET);
            final List<? extends TonePattern> tonePatterns = //
                    tonePatternsOf(tonePatternNodeList);
            // サービス区分ノード取り出し
            final Node serviceClassNode = //
                    (Node) xpath.evaluate(SERVICE_CLASS_PATH, node, XPathConstants.NODE);
            final ServiceClass serviceClass = serviceClassOf(serviceClassNode);

            // システムデータ格納
            this.lineKeyInformations = lineKeyInformations;
            this.specialDials = specialDials;
            this.tonePatterns = tonePatterns;
            // The backup is written only after storing, so a response that fails the result check
            // or any parse never reaches the backup file.
            this.serviceClass = serviceClass;

            // バックアップ
            backup(node);

        } catch (final XPathExpressionException e) {
            // initCause returns Throwable, hence the cast back to IOException with the XPath error
            // kept as the cause.
            throw IOException.class.cast(new IOException().initCause(e));
        }
    }

    /**
     * エンティティを取得する。<br>
     * 取得に失敗した場合、バックアップファイルがあればそこから取得する。
     * @param client クライアント
     * @param url URL
     * @return エンティティ
     * @throws IOException 取り出しに失敗した場合
     */
    private Entity getEntity(final Client client, final String url) throws IOException {
        Entity entity = null;
        try {
            // A null body makes Client set doOutput to false and send POST with its 1000 ms
            // connect and read timeouts.
            entity = client.post(url, null);
        } catch (final IOException e) {
            // Any IOException triggers the fallback, timeouts included; with no backup file
            // configured or none on disk, the original exception propagates unchanged.
            if (Utils.isNull(backupFile) || !backupFile.exists()) {
                throw e;
            }

            // ログ
            LOGGER.info(Messages.BEGIN_SYSTEM_DATA_LOAD_BY_BACK_UP_FILE.toString());
            try {
                // reset closes the failed connection so Client accepts a second request; the
                // absolute path becomes a file URL, which Client opens without the HTTP-only
                // settings.
                entity = client.reset().get(backupFile.getAbsoluteFile().toURL().toString());
                // Set only once the backup has opened, so a failed fallback neither deletes the
                // file nor suppresses the next backup.
                isUsedBackupFile = true;
            } catch (final IOException e1) {
                // A failed backup read is logged, and the original failure is rethrown as when
                // there is no backup.
                LOGGER.warning(Messages.BACK_UP_FAILED.toString(e1.getMessage()));
                throw e;
            }
            LOGGER.info(Messages.END_SYSTEM_DATA_LOAD_BY_BACK_UP_FILE.toString());
        }
        return entity;
    }

    /**
     * システムデータをバックアップする。<br>
     * バックアップの作成に失敗した場合、warningログを出力する。
     * @param document DOM
     */
    private void backup(final Document document) {
        // Skipped when no file is configured or the data came from the backup itself, so a backup
        // is never rewritten from its own contents.
        if (canExecuteBackup()) {
            try {
                final TransformerFactory factory = TransformerFactory.newInstance();
                // A default Transformer copies the DOM unchanged to the file; a failure is only
                // logged, so load still succeeds with the data just read.
                final Transformer transformer = factory.newTransformer();
                final DOMSource src = new DOMSource(document);
                final StreamResult dest = new StreamResult(backupFile);
                transformer.transform(src, dest);
            } catch (final TransformerException e) {
                LOGGER.warning(Messages.BACK_UP_FAILED.toString(e.getMessage()));
            }
        }
    }

    /**
     * XMLの状態属性をチェックして問題があれば例外を投げる。
     * @param xpath XPathオブジェクト
     * @param node データDOM
     * @throws IOException チェックエラー
     */
    private void check(final XPath xpath, final Document node) throws IOException {
        try {
            // A missing result attribute evaluates to an empty string and fails too; for example
            // result="NG" with reason="x" throws WebAddressBookServerAccessException with message
            // x, as an IOException to callers of load.
            if (!Utils.isEqual((String) xpath.evaluate(RESULT_PATH, node, XPathConstants.STRING), RESULT_OK)) {
                final String reason = errorReason(xpath, node);
                throw new WebAddressBookServerAccessException(reason);
            }
        } catch (final XPathExpressionException e) {
            throw new IOException(e);
        }
    }

    /**
     * バックアップファイルを削除する。
     */
    private void deleteBackup() {
        // Only a file that supplied this load's data is deleted; a file merely written by backup
        // is kept for a later failure.
        if (isUsedBackupFile) {
            backupFile.delete();
        }
    }

    /**
     * バックアップファイルに書き込み可能かを判定する。
     * @return true-書き込み可能、false-書き込み不可
     */
    private boolean canExecuteBackup() {
        return backupFile != null && !isUsedBackupFile;
    }

    /**
     * エラーの理由を取得する。
     * @param xpath XPathオブジェクト
     * @param node データノード
     * @return エラーの理由、取り出せなかった場合は空文字列
     */
    private String errorReason(final XPath xpath, final Document node) {
        // Empty by default so the exception still gets a message when the reason cannot be
        // evaluated; a missing reason attribute also gives an empty string.
        String reason = "";
        try {
            reason = (String) xpath.evaluate(REASON_PATH, node, XPathConstants.STRING);
        } catch (final XPathExpressionException e) {
            // 理由は空文字
            LOGGER.warning(Messages.NODE_MISSING.toString(REASON_PATH));
        }
        return reason;
    }
}
