package jp.co.renviza.kt.common;

/**
 * 鳴動するトーンの情報.
 * <p>
 * Built by the tone-command parsers and played by the media layer. A chime tone carries a
 * {@link Chime}, a melody tone a melody number, any other tone its frequencies.
 */
public class Tone
{
	/**
	 * トーン種別.
	 * <p>
	 * Declared in wire-code order: the ringer nibble (OFF, CR … CHM = 0 to 11), the tone/splash
	 * nibble (SPR_1 … BC_CHIME = 1 to 13) and the audible-sound byte (CDT … CONGESTION = 1 to 10);
	 * OFF is code 0 in all three. The parsers map the codes themselves.
	 */
	public enum ToneType
	{
		OFF,
		// 呼出音
		CR, WNR, IR, CIR, TIR, SIR, LIR, MELODY, DOT_1, DOT_2, CHM,
		// 装飾音
		SPR_1, SPR_2, SPR_3, LSP, TIM, SSA, KBT, SIR_1, SIR_2, CTL, ERT, OKT, BC_CHIME,
		// 可聴音
		CDT, BT, PDT, SDT, RBT, HOLD, ROT, BT380, SRBT, CONGESTION;

		/**
		 * The on/off cadence of each type is synthesised by media.nx.ToneGenerator; this pattern
		 * only tells silence (OFF) from a sounding tone, and nothing in the tree reads it back.
		 */
		public Pattern getPattern()
		{
			return this == OFF ? BasicPattern.OFF : BasicPattern.ON;
		}
	}

	private final ToneType type;
	private final ToneFrequency frequency;
	private final Pattern pattern;
	private final int melodyNo;
	private final boolean isMute;
	private Chime chime;
	/**
	 * Seconds; -1 and 0 are the special values the players test.
	 */
	private long cycle;

	/**
	 * チャイムのトーン.
	 */
	public Tone(ToneType type, Chime chime, long cycle, boolean isMute)
	{
		this(type, null, null, chime, -1, cycle, isMute);
	}

	/**
	 * 旋律のトーン. melodyNo is 1 to 16, or -1 when the command gave none.
	 */
	public Tone(ToneType type, int melodyNo, boolean isMute)
	{
		this(type, null, null, null, melodyNo, 0, isMute);
	}

	/**
	 * 周波数で鳴らすトーン.
	 */
	public Tone(ToneType type, ToneFrequency frequency, Pattern pattern, long cycle, boolean isMute)
	{
		this(type, frequency, pattern, null, -1, cycle, isMute);
	}

	private Tone(ToneType type, ToneFrequency frequency, Pattern pattern, Chime chime, int melodyNo, long cycle, boolean isMute)
	{
		this.type= type;
		this.frequency= frequency;
		this.pattern= pattern;
		this.chime= chime;
		this.melodyNo= melodyNo;
		this.cycle= cycle;
		this.isMute= isMute;
	}

	public ToneType getType()
	{
		return type;
	}

	public ToneFrequency getFrequency()
	{
		return frequency;
	}

	public long getCycle()
	{
		return cycle;
	}

	public void setCycle(long cycle)
	{
		this.cycle= cycle;
	}

	public Chime getChime()
	{
		return chime;
	}

	public void setChime(Chime chime)
	{
		this.chime= chime;
	}

	public int getMelodyNo()
	{
		return melodyNo;
	}

	public boolean isMute()
	{
		return isMute;
	}
}
