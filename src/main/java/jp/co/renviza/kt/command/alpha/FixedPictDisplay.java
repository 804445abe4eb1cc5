package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;
import java.util.BitSet;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.common.LcdAttribute;

/**
 * Picture-code display instruction. Decoding through Creator yields an LcdInstruction rather than
 * an instance of this class, and the object itself holds no state.
 */
public class FixedPictDisplay implements Instruction {
    /**
     * Lookup table indexed by the unsigned picture-code byte. It must hold exactly 256 entries,
     * 0x00 through 0xff, so that every byte value is a valid index. Inserting or removing an entry
     * shifts the text of every later code and makes the highest codes throw
     * ArrayIndexOutOfBoundsException. Codes 0x00 and 0xea to 0xff have no text assigned. The
     * leading spaces in many entries are part of the text and are passed on unchanged, as are the
     * halfwidth katakana. Converting them to fullwidth alters the strings handed to the LCD
     * instruction.
     */
    public static final String[] PictStrTable = {
                "",                         // 0x00
                "停電",                     // 0x01
                "PB",                       // 0x02
                "ISDN",                     // 0x03
                "夜間ﾓｰﾄﾞ",                 // 0x04
                "休憩ﾓｰﾄﾞ",                 // 0x05
                "内線着信拒否",             // 0x06
                "外線着信拒否",             // 0x07
                "内外線着信拒否",           // 0x08
                "不在着信転送",             // 0x09
                "不在",                     // 0x0a
                "不在登録",                 // 0x0b
                "伝言あり",                 // 0x0c
                "ﾜﾝｼｮｯﾄｱﾗｰﾑ",               // 0x0d
                "ﾃﾞｲﾘｰｱﾗｰﾑ",                // 0x0e
                "機能",                     // 0x0f
                "着信音 <",                 // 0x10
                "着信音 <<",                // 0x11
                "着信音 <<<",               // 0x12
                "着信音 >>><<<",            // 0x13
                "受話音",                   // 0x14
                "受話音 <",                 // 0x15
                "受話音 <<",                // 0x16
                "受話音 <<<",               // 0x17
                "ｽﾋﾟｰｶ音 <",                // 0x18
                "ｽﾋﾟｰｶ音 <<",               // 0x19
                "ｽﾋﾟｰｶ音 <<<",              // 0x1a
                "ｽﾋﾟｰｶ音 <<<<",             // 0x1b
                "ｽﾋﾟｰｶ音 <<<<<",            // 0x1c
                "ｽﾋﾟｰｶ音 <<<<<<",           // 0x1d
                "ｽﾋﾟｰｶ音 <<<<<<<",          // 0x1e
                "ｽﾋﾟｰｶ音 <<<<<<<<",         // 0x1f
                "ﾒﾓﾘ文書が一杯",            // 0x20
                "転送失敗しました",         // 0x21
                "ﾌｧｯｸｽﾒｰﾙあります",         // 0x22
                "FAX送信終了",              // 0x23
                "FAX送信ｴﾗｰです",           // 0x24
                "FAX同報ｴﾗｰです",           // 0x25
                "親展文章あります",         // 0x26
                "FAX受信しました",          // 0x27
                "ﾎﾟｰﾘﾝｸﾞｴﾗｰです",           // 0x28
                "FAX受信ｴﾗｰです",           // 0x29
                "記録紙を補給",             // 0x2a
                "消耗品の交換",             // 0x2b
                "受話音 <<<<",              // 0x2c
                "受話音 <<<<<",             // 0x2d
                "受話音 <<<<<<",            // 0x2e
                "受話音 <<<<<<<",           // 0x2f
                "受話音 <<<<<<<<",          // 0x30
                "INSｷｬｯﾁﾎﾝ",                // 0x31
                "INS発信専用",              // 0x32
                "INSｷｬｯﾁﾎﾝ一時停止",        // 0x33
                "INS識別着信",              // 0x34
                "INS着信転送",              // 0x35
                "INSでんわばん",            // 0x36
                "着信あり",                 // 0x37
                "転送電話",                 // 0x38
                "休日",                     // 0x39
                "VoIP",                     // 0x3a
                "ｷｰﾊﾟｯﾄﾞ",                  // 0x3b
                "PB ｷｰﾊﾟｯﾄﾞ",               // 0x3c
                "設定",                     // 0x3d
                "BGM",                      // 0x3e
                "ﾙｰﾑﾓﾆﾀ",                   // 0x3f
                "内線予約",                 // 0x40
                "外線予約",                 // 0x41
                "音声ﾒｰﾙ",                  // 0x42
                "ﾊﾞｯｸｱｯﾌﾟ 電池無し",        // 0x43
                "ﾘﾁｳﾑ電池無し",             // 0x44
                "内線着信音ﾐｭｰﾄ",           // 0x45
                "外線着信音ﾐｭｰﾄ",           // 0x46
                "内外線着信音ﾐｭｰﾄ",         // 0x47
                "3者 切替",                 // 0x48
                "3者 ﾐｷｼﾝｸﾞ",               // 0x49
                "通信中転送",               // 0x4a
                "ｷｬｯﾁﾎﾝ",                   // 0x4b
                "発信専用",                 // 0x4c
                "ｷｬｯﾁﾎﾝ一時停止",           // 0x4d
                "着信転送",                 // 0x4e
                "でんわばん",               // 0x4f
                "内線",                     // 0x50
                "外線",                     // 0x51
                "ﾜﾝﾀｯﾁ",                    // 0x52
                "使用中",                   // 0x53
                "受話器はずれ",             // 0x54
                "着信",                     // 0x55
                "外線発信",                 // 0x56
                "転送できません",           // 0x57
                "他電話機使用中",           // 0x58
                "使用不可",                 // 0x59
                "消去しました",             // 0x5a
                "外線通話",                 // 0x5b
                "内線着信",                 // 0x5c
                "未登録",                   // 0x5d
                "一斉呼出",                 // 0x5e
                "内線発信",                 // 0x5f
                "FAX転送完了",              // 0x60
                "保留",                     // 0x61
                "通話終了",                 // 0x62
                "受信エラー",               // 0x63
                "表示圏外",                 // 0x64
                "公衆電話",                 // 0x65
                "非通知",                   // 0x66
                "再ﾀﾞｲﾔﾙ",                  // 0x67
                "受話増 <",                 // 0x68
                "受話増 <<",                // 0x69
                "受話増 <<<",               // 0x6a
                "受話増 <<<<",              // 0x6b
                "受話増 <<<<<",             // 0x6c
                "受話増 <<<<<<",            // 0x6d
                "受話増 <<<<<<<",           // 0x6e
                "ISDN PB",                  // 0x6f
                "VoIP PB",                  // 0x70
                "ISDN PB ｷｰﾊﾟｯﾄﾞ",          // 0x71
                "VoIP PB ｷｰﾊﾟｯﾄﾞ",          // 0x72
                "  個別電話帳登録",         // 0x73
                "  共通電話帳登録",         // 0x74
                "  1件削除",                // 0x75
                "  全件削除",               // 0x76
                "  ｼｽﾃﾑ一括設定",           // 0x77
                "  電話機毎設定",           // 0x78
                "  電話帳",                 // 0x79
                "  外線発信",               // 0x7a
                "  外線着信",               // 0x7b
                "  保留",                   // 0x7c
                "  時計/ｱﾗｰﾑ",              // 0x7d
                "  機能登録/設定",          // 0x7e
                "  ﾄﾞｱﾎﾝ/内線",             // 0x7f
                "  留守/転送",              // 0x80
                "  ﾜﾝﾀｯﾁ",                  // 0x81
                "  通話",                   // 0x82
                "  その他",                 // 0x83
                "  録音電話機設定",         // 0x84
                "  ｸﾞﾙｰﾌﾟ名称設定",         // 0x85
                "  ｸﾞﾙｰﾌﾟ毎鳴動設定",       // 0x86
                "  ｸﾞﾙｰﾌﾟ着信先設定",       // 0x87
                "  共通電話帳全消去",       // 0x88
                "  個別電話帳全消去",       // 0x89
                "  発信可能ﾀﾞｲﾔﾙ設定",      // 0x8a
                "  発信規制ﾀﾞｲﾔﾙ設定",      // 0x8b
                "  削除ﾀﾞｲﾔﾙ設定",          // 0x8c
                "  外線着信鳴動設定",       // 0x8d
                "  外線別着信鳴動設定",     // 0x8e
                "  外線転送方式設定",       // 0x8f
                "  転送元呼出継続設定",     // 0x90
                "  話中設定",               // 0x91
                "  ｻﾌﾞｱﾄﾞﾚｽ設定",           // 0x92
                "  着信未応答警報ﾀｲﾏ",      // 0x93
                "  着信ﾒﾛﾃﾞｨ選択",          // 0x94
                "  着信音色設定",           // 0x95
                "  保留音設定",             // 0x96
                "  外部保留音設定",         // 0x97
                "  保留警報音送出ﾀｲﾏ",      // 0x98
                "  日付設定",               // 0x99
                "  時刻設定",               // 0x9a
                "  ｼｽﾃﾑﾓｰﾄﾞ時刻設定",       // 0x9b
                "  ｼｽﾃﾑﾓｰﾄﾞ設定",           // 0x9c
                "  ﾌﾟﾘｾｯﾄ読出ﾀｲﾏ",          // 0x9d
                "  長時間通話警報ﾀｲﾏ",      // 0x9e
                "  収容回線番号設定",       // 0x9f
                "  ISDN料金表示設定",       // 0xa0
                "  暗証番号設定",           // 0xa1
                "  FAX/TEL切替設定",        // 0xa2
                "  FAX/TEL呼出回数",        // 0xa3
                "  電話帳検索",             // 0xa4
                "  内線ﾈｰﾑ登録",            // 0xa5
                "  ﾄﾞｱﾎﾝﾈｰﾑ登録",           // 0xa6
                "  ﾄﾞｱﾎﾝ鳴動設定",          // 0xa7
                "  ﾄﾞｱﾎﾝﾁｬｲﾑ音鳴動ﾀｲﾏ",     // 0xa8
                "  着信代行ﾒｯｾｰｼﾞ設定",     // 0xa9
                "  ﾒｰﾙ転送ﾒｯｾｰｼﾞ設定",      // 0xaa
                "  転送開始ﾀｲﾏ設定",        // 0xab
                "  順次転送ﾀｲﾏ設定",        // 0xac
                "  転送ﾒｯｾｰｼﾞ録音",         // 0xad
                "  転送ﾒｯｾｰｼﾞ送出設定",     // 0xae
                "  個別電話帳登録",         // 0xaf
                "  電話帳検索ﾓｰﾄﾞ設定",     // 0xb0
                "  ﾜﾝﾀｯﾁ/ﾌﾟﾘｾﾚｸｼｮﾝ",        // 0xb1
                "  ｵﾌﾌｯｸ外線発信設定",      // 0xb2
                "  着信音色切替",           // 0xb3
                "  ｵﾌﾌｯｸ外線応答設定",      // 0xb4
                "  着信音停止設定",         // 0xb5
                "  お待たせﾒｯｾｰｼﾞ設定",     // 0xb6
                "  外線毎着信拒否",         // 0xb7
                "  不在着信転送設定",       // 0xb8
                "  転送電話設定",           // 0xb9
                "  話中転送設定",           // 0xba
                "  転送先ﾘｽﾄ登録",          // 0xbb
                "  留守/転送開始ﾀｲﾏ",       // 0xbc
                "  外線転送先呼出ﾀｲﾏ",      // 0xbd
                "  留守ﾒｯｾｰｼﾞ設定",         // 0xbe
                "  転送設定中",             // 0xbf
                "  ﾜﾝﾀｯﾁﾀﾞｲﾔﾙ登録",         // 0xc0
                "  ﾜﾝﾀｯﾁ機能ﾎﾞﾀﾝ登録",      // 0xc1
                "  ﾜﾝﾀｯﾁﾒﾓﾘ全消去",         // 0xc2
                "  時計ｱﾗｰﾑ(1回)",          // 0xc3
                "  時計ｱﾗｰﾑ(毎日)",         // 0xc4
                "  内線ﾎｯﾄﾗｲﾝ設定",         // 0xc5
                "  内線呼出音設定",         // 0xc6
                "  受話音保持",             // 0xc7
                "  受話増保持",             // 0xc8
                "  通話録音ﾓｰﾄﾞ設定",       // 0xc9
                "  BGM設定",                // 0xca
                "  主装置IPｱﾄﾞﾚｽ表示",      // 0xcb
                "  ﾀﾞｲﾔﾙ押下音設定",        // 0xcc
                "名称入力",                 // 0xcd
                "ﾌﾘｶﾞﾅ入力",                // 0xce
                "電話番号入力",             // 0xcf
                "ｸﾞﾙｰﾌﾟ選択",               // 0xd0
                "ｱｲｺﾝ選択",                 // 0xd1
                "PBX情報",                  // 0xd2
                "発番号識別着信",           // 0xd3
                "ﾒﾓﾘ番号入力",              // 0xd4
                "ﾒﾓﾘ番号検索",              // 0xd5
                "ﾌﾘｶﾞﾅ検索",                // 0xd6
                "[かな]",                   // 0xd7
                "[ｶﾅ]",                     // 0xd8
                "[ABC]",                    // 0xd9
                "[123]",                    // 0xda
                "長時間通話警報",           // 0xdb
                "通話ﾓﾆﾀ",                  // 0xdc
                "只今ご利用できません",     // 0xdd
                "ﾃﾞｲﾘｰ/ﾜﾝｼｮｯﾄｱﾗｰﾑ",         // 0xde
                "着信履歴",                 // 0xdf
                "留守設定中",               // 0xe0
                "削除しますか",             // 0xe1
                "全件削除しますか",         // 0xe2
                "全件削除しました",         // 0xe3
                "  全電話帳削除",           // 0xe4
                "  簡易自動再発信",         // 0xe5
                "  簡易自動再発信設定",     // 0xe6
                "  話中着信設定",           // 0xe7
                "  自動着信記録設定",       // 0xe8
                "ｸﾞﾙｰﾌﾟ検索",               // 0xe9
                "",                         // 0xea
                "",                         // 0xeb
                "",                         // 0xec
                "",                         // 0xed
                "",                         // 0xee
                "",                         // 0xef
                "",                         // 0xf0
                "",                         // 0xf1
                "",                         // 0xf2
                "",                         // 0xf3
                "",                         // 0xf4
                "",                         // 0xf5
                "",                         // 0xf6
                "",                         // 0xf7
                "",                         // 0xf8
                "",                         // 0xf9
                "",                         // 0xfa
                "",                         // 0xfb
                "",                         // 0xfc
                "",                         // 0xfd
                "",                         // 0xfe
                ""                          // 0xff
    };

    /**
     * There are no fields to set, because decoding never constructs this class.
     */
    public FixedPictDisplay() {}

    @Override
    public ByteBuffer toByteBuffer(ByteBuffer buffer) {
        // Encoding is not supported, so this always throws and the instruction can only be
        // produced by decoding.
        throw new UnsupportedOperationException();
    }

    /**
     * Decodes a four-byte frame starting at the buffer's current position, and advances the
     * position by four on success.
     */
    public static class Creator implements Instruction.Creator {

        /* (非 Javadoc)
         * @see jp.co.renviza.kt.command.Instruction.Creator#create(java.nio.ByteBuffer)
         */
        @Override
        public Instruction create(ByteBuffer buffer) {
            BitSet index = new BitSet(4);
            // The first two bytes are consumed and ignored, so the display mode and picture code
            // come from the third and fourth bytes. If fewer than four bytes remain,
            // ByteBuffer.get throws BufferUnderflowException and the position stays past the bytes
            // already read.
            buffer.get();
            buffer.get();
            // Masking with 0xff turns the signed byte into 0 to 255. Without it, a mode byte of
            // 0x80 or above would come out negative.
            int dispMode = buffer.get() & 0xff;
            // The mask keeps the code inside the table's 0 to 255 index range. For example, a raw
            // byte 0xa4 gives index 164, the 0xa4 entry, instead of -92.
            int pictID = buffer.get() & 0xff;
            pictID = (pictID & 0x00ff);
            index.clear();
            index.set(dispMode, true);
            // The display mode is passed on exactly as read, and the text is the table entry for
            // the code. For example, a frame ending in 0x01 0x0c yields the 0x0c text with mode 1.
            LcdInstruction instruction = new LcdInstruction(LcdAttribute.PICT, FixedPictDisplay.PictStrTable[pictID], dispMode, -1, -1);
            return instruction;
        }

    }

}
