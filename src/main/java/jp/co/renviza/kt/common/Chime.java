/*
 * Holds chime settings as a chime kind, a broadcast chime kind, a ring mode and a ring count, with
 * each nested enum pairing its constants with an int code. Each enum's static lookup turns a code
 * back into its constant, and any code not listed gives UNDEFINED, so UNDEFINED's own -1 maps back
 * to itself and every constant round-trips. The no-argument constructor leaves all three kinds
 * UNDEFINED and the count at 0.
 */
package jp.co.renviza.kt.common;

public class Chime
{
	private ChimeType chimeType= ChimeType.UNDEFINED;
	private BroadcastChimeType bcChimeType= BroadcastChimeType.UNDEFINED;
	private RingChimeMode ringMode= RingChimeMode.UNDEFINED;
	private int ringTimes= 0;
	
	public Chime()
	{
	}

	/**
	 * Arguments are stored as given; null is not rejected.
	 */
	public Chime(ChimeType chimeType, BroadcastChimeType bcChimeType, RingChimeMode ringMode, int ringTimes)
	{
		this.chimeType= chimeType;
		this.bcChimeType= bcChimeType;
		this.ringMode= ringMode;
		this.ringTimes= ringTimes;
	}
	
	public enum ChimeType
	{
		UNDEFINED(-1),
		CHM1S(0),
		CHM2S(1),
		CHM3S(2),
		CHM4S(3),
		CHM1L(4),
		CHM2L(5),
		CHM3L(6),
		CHM4L(7);
		
		private final int chimeKind;
		
		private ChimeType(int chimeKind)
		{
			this.chimeKind= chimeKind;
		}
		
		public int getChimeKind()
		{
			return this.chimeKind;
		}
		
		/**
		 * Example: 5 gives CHM2L, while 8 or -1 falls to the default and gives UNDEFINED.
		 */
		public static ChimeType getChimeType(int chimeKind)
		{
			// Starts as UNDEFINED, though every path through the switch assigns it again.
			ChimeType type= ChimeType.UNDEFINED;
			switch(chimeKind)
			{
			case 0:
				type= ChimeType.CHM1S;
				break;
			case 1:
				type= ChimeType.CHM2S;
				break;
			case 2:
				type= ChimeType.CHM3S;
				break;
			case 3:
				type= ChimeType.CHM4S;
				break;
			case 4:
				type= ChimeType.CHM1L;
				break;
			case 5:
				type= ChimeType.CHM2L;
				break;
			case 6:
				type= ChimeType.CHM3L;
				break;
			case 7:
				type= ChimeType.CHM4L;
				break;
			default:
				type= ChimeType.UNDEFINED;
			}
			return type;
		}
	}

	public enum RingChimeMode
	{
		UNDEFINED(-1),
		RING_MODE_ENDLESS(0),
		RING_MODE_TIMES(1),
		RING_MODE_CONTINUOUS(2);

		private final int ringMode;

		private RingChimeMode(int ringMode)
		{
			this.ringMode= ringMode;
		}
		
		public int getRingMode()
		{
			return this.ringMode;
		}
		
		/**
		 * Example: 1 gives RING_MODE_TIMES; 3 gives UNDEFINED.
		 */
		public static RingChimeMode getRingChimeMode(int ringMode)
		{
			RingChimeMode mode= RingChimeMode.UNDEFINED;
			switch (ringMode)
			{
			case 0:
				mode= RingChimeMode.RING_MODE_ENDLESS;
				break;
			case 1:
				mode= RingChimeMode.RING_MODE_TIMES;
				break;
			case 2:
				mode= RingChimeMode.RING_MODE_CONTINUOUS;
				break;
			default:
				mode= RingChimeMode.UNDEFINED;
			}
			return mode;
		}
	}

	public enum BroadcastChimeType
	{
		UNDEFINED(-1),
		BC_CHIME_S_START(0),
		BC_CHIME_S_END(1),
		BC_CHIME_L(2);
		
		private final int bcChimeKind;

		private BroadcastChimeType(int bcChimeKind)
		{
			this.bcChimeKind= bcChimeKind;
		}
		
		public int getBcChimeKind()
		{
			return this.bcChimeKind;
		}
		
		/**
		 * Example: 2 gives BC_CHIME_L; any negative code gives UNDEFINED.
		 */
		public static BroadcastChimeType getBroadcastChimeType(int bcChimeKind)
		{
			BroadcastChimeType type= BroadcastChimeType.UNDEFINED;
			switch (bcChimeKind)
			{
			case 0:
				type= BroadcastChimeType.BC_CHIME_S_START;
				break;
			case 1:
				type= BroadcastChimeType.BC_CHIME_S_END;
				break;
			case 2:
				type= BroadcastChimeType.BC_CHIME_L;
				break;
			default:
				type= BroadcastChimeType.UNDEFINED;
			}
			return type;
		}
	}
	
	public ChimeType getChimeType()
	{
		return this.chimeType;
	}
	public BroadcastChimeType getBcChimeType()
	{
		return this.bcChimeType;
	}
	public RingChimeMode getRingMode()
	{
		return this.ringMode;
	}
	public int getRingTimes()
	{
		return this.ringTimes;
	}
}
