/*
 * Wraps another Kt and records the user's key operations as a list of OneTouchDial steps while
 * passing most calls straight through to that Kt. Each recorded step holds an event name, the
 * milliseconds since the previous recorded step, and its position in the list. The constructor
 * seeds a start step, each click, long click, hook or outgoing call appends a step, and endRecord
 * appends a stop step and hands back the list.
 */
package jp.co.renviza.kt.core.nx;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.bean.OneTouchDial;
import jp.co.renviza.kt.command.alpha.OrgInstrcution;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.core.InitializerListener;
import jp.co.renviza.kt.core.Key;
import jp.co.renviza.kt.core.Kt;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.StateListener;

public final class NxKtRecoder implements Kt {
	private static final String OPERATION_CLICK = Constants.ONE_TOUCH_OPERATION_CLICK
			.toString();
	private static final String OPERATION_LONGCLICK = Constants.ONE_TOUCH_OPERATION_LONGCLICK
			.toString();
	private static final String START_EVENT = Constants.ONE_TOUCH_START_EVENT
			.toString();
	private static final String STOP_EVENT = Constants.ONE_TOUCH_STOP_EVENT
			.toString();
	/**
	 * Each entry's order is set to the list size just before it is added, so order always equals
	 * the entry's index.
	 */
	private List<OneTouchDial> dials = new LinkedList<OneTouchDial>();
	private Kt kt = null;
	/**
	 * Time of the last recorded step; every new interval is measured from here.
	 */
	private Date lastEventDate = null;

	/**
	 * Constructor. 
	 * 
	 * @param kt the kt
	 */
	NxKtRecoder(Kt kt) {
		this.kt = kt;
		// Starting the clock here makes the first operation's interval count from creation.
		this.lastEventDate = new Date();

		OneTouchDial dial = new OneTouchDial();
		dial.setEvent(START_EVENT);
		dial.setInterval(0L);
		dial.setOrder(0);
		dials.add(dial);
	}

	private void addOneTouchDial(KeyType key, String operation) {
		dials.add(newOneTouchDial(key, operation));
	}

	@Override
	public void addStateListener(StateListener stateListener) {
		this.kt.addStateListener(stateListener);
	}

	@Override
	public void click(KeyType key) {
		this.kt.click(key);
		// The delegate is called first, so if it throws, no step is recorded.
		addOneTouchDial(key, OPERATION_CLICK);
	}

	/**
	 * Appends the stop event and returns the recorded dials.
	 *
	 * @return the dials
	 */
	List<OneTouchDial> endRecord() {
		OneTouchDial dial = new OneTouchDial();
		dial.setEvent(STOP_EVENT);
		// lastEventDate is read but not moved, so the stop interval counts from the last recorded
		// operation.
		dial.setInterval(new Date().getTime() - lastEventDate.getTime());
		dial.setOrder(dials.size());
		dials.add(dial);
		// Returns the live list this recorder keeps, not a copy.
		return dials;
	}

	@Override
	public Key getKey(KeyType key) {
		return this.kt.getKey(key);
	}

	@Override
	public Map<KeyType, ? extends Key> getKeys() {
		return this.kt.getKeys();
	}

	@Override
	public void longClick(KeyType key) {
		this.kt.longClick(key);
		addOneTouchDial(key, OPERATION_LONGCLICK);
	}

	private OneTouchDial newOneTouchDial(KeyType key, String operation) {
		OneTouchDial result = new OneTouchDial();
		// Produces names such as a key name followed by a colon and the operation; for outgoing
		// calls, the operation part is the dialed number.
		result.setEvent(key.toString() + ":" + operation);
		long beforeTime = lastEventDate.getTime();
		lastEventDate = new Date();
		// Example: a previous step at 1000 ms and one now at 2500 ms gives an interval of 1500.
		result.setInterval(lastEventDate.getTime() - beforeTime);
		result.setOrder(dials.size());
		return result;
	}

	@Override
	public void offhook() {
		this.kt.offhook();
		addOneTouchDial(BasicKeyType.OFF_HOOK_KEY, OPERATION_CLICK);
	}

	@Override
	public void onhook() {
		this.kt.onhook();
		addOneTouchDial(BasicKeyType.ON_HOOK_KEY, OPERATION_CLICK);
	}

	@Override
	public void removeStateListener(StateListener stateListener) {
		this.kt.removeStateListener(stateListener);
	}

	@Override
	public void start() {
		this.kt.start();
	}

	@Override
	public void stop() {
		this.kt.stop();
	}

	@Override
	public void clearQueue() {//NOP
	}

	@Override
	public void outgoing(String dial, OrgInstrcution.Type type)
			throws UnsupportedOperationException {
		this.kt.outgoing(dial, type);
		KeyType key = null;
		switch (type) {
		case EXTERNAL:
			key = OutgoingKeyType.EXTERNAL_OUTGOING_KEY;
			break;
		case INTERNAL:
			key = OutgoingKeyType.INTERNAL_OUTGOING_KEY;
			break;
		case PBX_INTERNAL:
			key = OutgoingKeyType.PBX_INTERNAL_OUTGOING_KEY;
			break;
		default:
			break;
		}
		// The dialed string takes the place of the operation name in the recorded event.
		addOneTouchDial(key, dial);
	}

	@Override
	public Collection<? extends StateListener> getStateListener() {
		return this.kt.getStateListener();
	}

	@Override
	public void thrownException(Exception e) {
		this.kt.thrownException(e);
	}

	@Override
	public KtStatus getStatus() {
		return this.kt.getStatus();
	}

	@Override
	public void addInitializerListener(InitializerListener listener) {
		this.kt.addInitializerListener(listener);
	}

	@Override
	public void removeInitializerListener(InitializerListener listener) {
		this.kt.removeInitializerListener(listener);
	}

	@Override
	public boolean isActivate() {
		// Reports active no matter what the wrapped Kt's state is.
		return true;
	}

	@Override
	public KeyType getCapturedKey() {
		return this.kt.getCapturedKey();
	}
}
