/*
 * Routes soft-phone instructions to handlers, one per enum constant, each keyed by the instruction
 * class it accepts and acting on the shared NxKt. Call-history instructions become CallHistory or
 * CooperationCallHistory records, are stored through CallHistoryDao under a size cap, and the same
 * object is then passed to the multiple listener. ECS instructions go to the CallManager, and its
 * resulting status is broadcast. Linkage instructions only have effect in cooperation mode, where
 * they drive the initializer or throw exceptions, and an attended-state notice turns history
 * recording on.
 */
package jp.co.renviza.kt.core.nx;

import java.text.SimpleDateFormat;
import java.util.logging.Logger;

import jp.co.renviza.kt.bean.CallHistory;
import jp.co.renviza.kt.bean.CooperationCallHistory;
import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.softphone.AttendedStateInfomationDown;
import jp.co.renviza.kt.command.softphone.CallHistoryInfomation;
import jp.co.renviza.kt.command.softphone.EcsInstruction;
import jp.co.renviza.kt.command.softphone.IncomingHistoryInfomation;
import jp.co.renviza.kt.command.softphone.LinkageAnswer;
import jp.co.renviza.kt.command.softphone.LinkageDeactivationNotice;
import jp.co.renviza.kt.core.KtException;
import jp.co.renviza.kt.database.CallHistoryDao;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * Each constant supplies its own handle body, and the class passed to the constructor is the
 * instruction type that getKey reports for that constant.
 */
enum SoftPhoneCommandHandler implements InstructionHandler {
	CALL_HISTORY(CallHistoryInfomation.class) {
		@Override
		public void handle(NxKt kt, Instruction instruction) {
			// KT mode records every outgoing call; otherwise the call is stored only while
			// recording is allowed (ATTENDED_STATE_INFORMATION_DOWN turns it on) and is dropped
			// with a fine log entry when it is not.
			if (kt.isKtMode()) {
				handleAtKtMode(kt, instruction);
			} else {
				if (kt.isCallHistoryRecordable()) {
					handleAtCooperationMode(kt, instruction);
				} else {
					LOGGER.fine(Messages.LOG_DROP_CALL_HISTORY.toString());
				}
			}
		}

		// Builds an outgoing record from the instruction, stores it under the cap, then hands the
		// same object to the listeners, so listeners see it only after the DAO call returns.
		private void handleAtKtMode(NxKt kt, Instruction instruction) {
			KtComponent component = kt.getComponent();

			// The cast throws ClassCastException if any other instruction type reaches this
			// constant.
			CallHistoryInfomation callHistoryInstruction =
					CallHistoryInfomation.class.cast(instruction);

			final CallHistoryDao dao = component.getDaoFactory()
					.getCallHistoryDao();

			CallHistory history = new CallHistory();
			history.setHistoryType(CallHistory.Type.OUTGOING);
			history.setHistoryId(CallHistory.Id.valueOf(CallHistory.Type.OUTGOING, 0));
			history.setDataType(callHistoryInstruction.getLineKind());
			history.setDial(callHistoryInstruction.getCallDial());
			history.setName(callHistoryInstruction.getCallName());
			// A fresh formatter is made per call because SimpleDateFormat is not thread-safe; the
			// date is stored as text in year/month/day 24-hour time form.
			history.setDate(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
							.format(callHistoryInstruction.getDate()));

			// The count covers all outgoing rows. Once it reaches HISTORY_MAX_SIZE the oldest row
			// is overwritten rather than a row added, so if the cap were 30 and 30 rows existed,
			// the next call would replace the oldest and the count would stay 30.
			int historySize = dao.countOutgoingHistory();
			if (historySize >= HISTORY_MAX_SIZE) {
				dao.updateOldestOutgoingHistory(history);
			} else {
				dao.createDuplicationOverwrite(history);
			}

			kt.getMultipleListener()
					.onCallOccured(history);
		}

		private void handleAtCooperationMode(NxKt kt, Instruction instruction) {
			KtComponent component = kt.getComponent();

			CallHistoryInfomation callHistoryInstruction =
					CallHistoryInfomation.class.cast(instruction);

			final CallHistoryDao dao = component.getDaoFactory()
					.getCallHistoryDao();

			// Same steps as the KT-mode branch, but the record is a CooperationCallHistory and the
			// cap is checked against a per-mode count.
			CooperationCallHistory history = new CooperationCallHistory();
			history.setHistoryType(CallHistory.Type.OUTGOING);
			history.setHistoryId(CallHistory.Id.valueOf(CallHistory.Type.OUTGOING, 0));
			history.setDataType(callHistoryInstruction.getLineKind());
			history.setDial(callHistoryInstruction.getCallDial());
			history.setName(callHistoryInstruction.getCallName());
			history.setDate(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
							.format(callHistoryInstruction.getDate()));

			// 同一モードに記録されている発信履歴件数を取得
			int historySize = dao.countOutgoingHistoryPerMode(false);
			if (historySize >= HISTORY_MAX_SIZE) {
				dao.updateOldestOutgoingHistory(history);
			} else {
				dao.createDuplicationOverwrite(history);
			}

			kt.getMultipleListener()
					.onCallOccured(history);
		}
	},
	ECS(EcsInstruction.class) {

		@Override
		public void handle(NxKt kt, Instruction instruction) throws Exception {
			// The manager handles the instruction before getStatus is read, so listeners get the
			// state after this instruction; if handle throws, no state change is announced.
			CallManager manager = kt.getCallManager();
			manager.handle(kt, instruction);
			kt.getMultipleListener()
					.onStateChange(manager.getStatus());
		}
	},
	INCOMING_CALL_HISTORY(IncomingHistoryInfomation.class) {
		@Override
		public void handle(NxKt kt, Instruction instruction) {
			// Same mode gate as CALL_HISTORY: cooperation-mode records are dropped unless
			// recording has been enabled.
			if (kt.isKtMode()) {
				handleAtKtMode(kt, instruction);
			} else {
				if (kt.isCallHistoryRecordable()) {
					handleAtCooperationMode(kt, instruction);
				} else {
					LOGGER.fine(Messages.LOG_DROP_CALL_HISTORY.toString());
				}
			}
		}

		// Differs from the outgoing case by recording the answer kind as the response type and by
		// using the incoming count and incoming oldest-row replacement.
		void handleAtKtMode(NxKt kt, Instruction instruction) {
			KtComponent component = kt.getComponent();
			IncomingHistoryInfomation callHistoryInstruction =
					IncomingHistoryInfomation.class.cast(instruction);
			final CallHistoryDao dao = component.getDaoFactory()
					.getCallHistoryDao();

			CallHistory history = new CallHistory();
			history.setHistoryType(CallHistory.Type.INCOMING);
			history.setHistoryId(CallHistory.Id.valueOf(CallHistory.Type.INCOMING, 0));
			history.setDataType(callHistoryInstruction.getLineKind());
			history.setDial(callHistoryInstruction.getCallDial());
			history.setName(callHistoryInstruction.getCallName());
			history.setResponseType(callHistoryInstruction.getAnswerKind());
			history.setDate(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
					.format(callHistoryInstruction.getDate()));
			// Only the KT-mode incoming record carries the call id; the cooperation-mode branch
			// never sets it.
			history.setCallId(callHistoryInstruction.getCallId());

			// Incoming rows are capped separately from outgoing ones, so each direction can hold
			// up to HISTORY_MAX_SIZE entries.
			int historySize = dao.countIncomingHistory();
			if (historySize >= HISTORY_MAX_SIZE) {
				dao.updateOldestIncomingHistory(history);
			} else {
				dao.createDuplicationOverwrite(history);
			}

			kt.getMultipleListener()
					.onCallOccured(history);
		}

		// Cooperation-mode incoming record: same fields as KT mode except the call id, checked
		// against the per-mode incoming count.
		void handleAtCooperationMode(NxKt kt, Instruction instruction) {
			KtComponent component = kt.getComponent();
			IncomingHistoryInfomation callHistoryInstruction =
					IncomingHistoryInfomation.class.cast(instruction);
			final CallHistoryDao dao = component.getDaoFactory()
					.getCallHistoryDao();

			CooperationCallHistory history = new CooperationCallHistory();
			history.setHistoryType(CallHistory.Type.INCOMING);
			history.setHistoryId(CallHistory.Id.valueOf(CallHistory.Type.INCOMING, 0));
			history.setDataType(callHistoryInstruction.getLineKind());
			history.setDial(callHistoryInstruction.getCallDial());
			history.setName(callHistoryInstruction.getCallName());
			history.setResponseType(callHistoryInstruction.getAnswerKind());
			history.setDate(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
					.format(callHistoryInstruction.getDate()));

			// 同一モードに記録されている着信履歴件数を取得
			int historySize = dao.countIncomingHistoryPerMode(false);
			if (historySize >= HISTORY_MAX_SIZE) {
				dao.updateOldestIncomingHistory(history);
			} else {
				dao.createDuplicationOverwrite(history);
			}

			kt.getMultipleListener()
					.onCallOccured(history);
		}
	},
	LINKAGE_ANSWER(LinkageAnswer.class) {
		@Override
		public void handle(NxKt kt, Instruction instruction) throws Exception {
			// Outside cooperation mode the answer is ignored. Result 0 tells the initializer the
			// linkage was accepted, 1, 2 and 3 each throw a KtException carrying a distinct
			// message, and any other value falls through with no effect.
			if (kt.isCooperationMode()) {
				LinkageAnswer linkageAnser =
						LinkageAnswer.class.cast(instruction);

				if (linkageAnser.getResult() == 0) {
					// 成功
					kt.getInitializer().receivedLinkageAnswer();

				} else if (linkageAnser.getResult() == 1) {
					throw new KtException(
							Messages.LCD_COOPERATED_KT_NONE.toString());

				} else if (linkageAnser.getResult() == 2) {
					throw new KtException(
							Messages.LCD_COOPERATED_KT_TYPE_UNMATCH.toString());

				} else if (linkageAnser.getResult() == 3) {
					throw new KtException(
							Messages.LCD_COOPERATED_KT_DEACTIVATED.toString());
				}
			}
		}
	},
	LINKAGE_DEACTIVATION_NOTICE(LinkageDeactivationNotice.class) {
		@Override
		public void handle(NxKt kt, Instruction instruction) throws Exception {
			// 連携中のKTから連携解除通知を受信した時
			if (kt.isCooperationMode()) {
				// The initializer is marked deactivated before the exception is thrown, so that
				// state is set even though the throw ends handling.
				kt.getInitializer().deactivated();
				throw new LinkageDeactivationException(
						Messages.COOPERATED_KT_DEACTIVATED.toString());
			}
		}
	},
	ATTENDED_STATE_INFORMATION_DOWN(AttendedStateInfomationDown.class) {
		@Override
		public void handle(NxKt kt, Instruction instruction) throws Exception {
			// KT連携モード時のみ反映
			if (kt.isCooperationMode()) {
				// Enabling recording lets the cooperation-mode branches of CALL_HISTORY and
				// INCOMING_CALL_HISTORY store records from now on.
				kt.setCallHistoryRecordable(true);
			}
		}
	}
	;

	private static final Logger LOGGER = LoggerManager.getLogger("kt.core.nx");
	/**
	 * Read once when the enum initialises and shared by both history handlers as the per-direction
	 * cap.
	 */
	static final int HISTORY_MAX_SIZE =
			Constants.HISTORY_MAX_SIZE.toInt();

	private final Class<? extends Instruction> instructionType;
	private SoftPhoneCommandHandler(
			Class<? extends Instruction> instructionType) {
		this.instructionType = instructionType;
	}

	@Override
	public Class<? extends Instruction> getKey() {
		return instructionType;
	}
}
