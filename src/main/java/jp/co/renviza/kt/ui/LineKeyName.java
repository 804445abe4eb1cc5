/*
 * Maps each line key kind code to the Android string resource shown for that key. getKey exposes
 * the code through Mappable, and toResourceId returns the resource. Codes fall in separate ranges:
 * 0 to 30, 100 to 157 with gaps, and 200 to 220 for the keys shown in system mode. No two
 * constants share a code.
 */
package jp.co.renviza.kt.ui;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.util.Mappable;

public enum LineKeyName implements Mappable<Integer> {
    /**
     * Code 0 carries the unspecified display text.
     */
    UNSPECIFIED(0, R.string.lk_kind_display_unspecified),

    IK(1, R.string.lk_kind_display_ik),

    SKSKG(2, R.string.lk_kind_display_sk_skg),

    EKNG(3, R.string.lk_kind_display_ek_nk),

    EKG(4, R.string.lk_kind_display_ekg),

    PHPHG(5, R.string.lk_kind_display_ph_phg),

    DKWON(6, R.string.lk_kind_display_dk_w_on),

    DKWOON(7, R.string.lk_kind_display_dk_wo_on),

    DKG(8, R.string.lk_kind_display_dkg),

    /** メール[手動録音] */
    VMMR(9, R.string.lk_kind_display_vm_manual_record),

    /** メール[呼出中止] */
    VMCC(10, R.string.lk_kind_display_vm_calling_cancel),

    /** メール[中断] */
    VMP(11, R.string.lk_kind_display_vm_pause),

    /** メール[終了] */
    VME(12, R.string.lk_kind_display_vm_end),

    /** メール[録音中止] */
    VMRC(13, R.string.lk_kind_display_vm_record_cancel),

    /** メール[コメント] */
    VMC(14, R.string.lk_kind_display_vm_comment),

    /** メール[呼録音設定] */
    VMCRM(15, R.string.lk_kind_display_vm_call_record_mode),

    /** 一斉転送 */
    BCTR(16, R.string.lk_kind_display_broadcast_transfer),

    /** 個別転送 */
    IDTR(17, R.string.lk_kind_display_individual_transfer),

    /** 予告 */
    WAIT(18, R.string.lk_kind_display_wait),

    SMC(19, R.string.lk_kind_display_system_mode_change),

    INS3C(20, R.string.lk_kind_display_ins_3call),

    INSTT(21, R.string.lk_kind_display_ins_talking_transfer),

    INSITM(22, R.string.lk_kind_display_ins_incoming_transfer_mode),

    INSIT(23, R.string.lk_kind_display_ins_incoming_transfer),

    INSOO(24, R.string.lk_kind_display_ins_outgoing_only),

    INSIOTS(25, R.string.lk_kind_display_ins_incoming_on_talking_stop),

    /** 一斉不在 */
    BCAB(26, R.string.lk_kind_display_broadcast_absence),

    /** 個別不在 */
    IDAB(27, R.string.lk_kind_display_individual_absence),

    VOLUP(28, R.string.lk_kind_display_volume_up),

    SAC(29, R.string.lk_kind_display_simple_absence_call),

    SACP(30, R.string.lk_kind_display_simple_absence_call_play),

    /**
     * The second range starts at 100; codes 31 to 99 have no constant.
     */
    RESEND(100, R.string.lk_kind_display_resend),

    HOOK(101, R.string.lk_kind_display_hook),

    SETTING(102, R.string.lk_kind_display_setting),

    FUNC(103, R.string.lk_kind_display_function),

    SHORT(104, R.string.lk_kind_display_shortening),

    CLR(105, R.string.lk_kind_display_clear),

    /**
     * Codes 106 to 126, 128, 138 and 142 to 144 have no constant.
     */
    OTCH(127, R.string.lk_kind_display_one_touch),

    REC(129, R.string.lk_kind_display_record),

    CANCEL(130, R.string.lk_kind_display_cancel),

    CMMT(131, R.string.lk_kind_display_comment),

    ABSNC(132, R.string.lk_kind_display_absence),

    MAIL(133, R.string.lk_kind_display_mail_send),

    TIME(134, R.string.lk_kind_display_time_setting),

    RCMOD(135, R.string.lk_kind_display_record_mode),

    HDSET(136, R.string.lk_kind_display_headset),

    BOX(137, R.string.lk_kind_display_box),

    CTIS(139, R.string.lk_kind_display_cti_start),

    CTIO(140, R.string.lk_kind_display_cti_open),

    CTIIC(141, R.string.lk_kind_display_cti_input_control),

    LOGON(145, R.string.lk_kind_display_logon),

    GOOUT(146, R.string.lk_kind_display_go_out),

    READY(147, R.string.lk_kind_display_ready),

    DLYANC(148, R.string.lk_kind_display_delay_announce),

    MON(149, R.string.lk_kind_display_monitor),

    INTRC(150, R.string.lk_kind_display_interrupt_call),

    SCC(151, R.string.lk_kind_display_send_call_cut),

    BREC(152, R.string.lk_kind_display_back_record),

    SRVLOCK(153, R.string.lk_kind_display_service_lock),

    HQSD(154, R.string.lk_kind_display_high_quality_sound),

    SEC(155, R.string.lk_kind_display_security),

    /**
     * Shares the display resource of WAIT (code 18), so the two kinds show the same text while
     * keeping distinct codes.
     */
    WAIT2(156, R.string.lk_kind_display_wait),

    ROOM(157, R.string.lk_kind_display_room_key),

    //
    // ここからシステムモード時のキー表示
    //

    /** メール[手動録音] */
    SM_VM_MANUAL_RECORD(200, R.string.lk_kind_display_sm_vm_manual_record),

    /** メール[呼出中止] */
    SM_VM_CALL_CANCEL(201, R.string.lk_kind_display_sm_vm_call_cancel),

    /** メール[中断] */
    SM_VM_PAUSE(202, R.string.lk_kind_display_sm_vm_pause),

    /** メール[終了] */
    SM_VM_FINISH(203, R.string.lk_kind_display_sm_vm_finish),

    /** メール[録音中止] */
    SM_VM_RECORD_CANCEL(204, R.string.lk_kind_display_sm_vm_record_cancel),

    /** メール[コメント] */
    SM_VM_COMMENT(205, R.string.lk_kind_display_sm_vm_comment),

    /** メール[呼録音設定] */
    SM_VM_CALL_RECORD_MODE(206, R.string.lk_kind_display_sm_vm_call_record_mode),

    /** 一斉不在 */
    SM_BROADCAST_ABSENCE(216, R.string.lk_kind_display_sm_broadcast_absence),

    /** 個別不在 */
    SM_INDIVIDUAL_ABSENCE(217, R.string.lk_kind_display_sm_individual_absence),

    /** まちぴっぴー登録 */

    SM_SIMPLE_ABSENCE_CALL(219, R.string.lk_kind_display_sm_simple_absence_call),
    /** まちぴっぴー応答 */
    SM_SIMPLE_ABSENCE_CALL_PLAY(220, R.string.lk_kind_display_sm_simple_absence_call_play),;

    /**
     * Kind code returned by getKey, fixed for each constant.
     */
    private final int keyKind;

    /**
     * Android string resource id of the display text. Resolve it with Context.getString or
     * Resources.getString to get the label.
     */
    private final int resourceId;

    private LineKeyName(int keyKind, int resourceId) {
        this.keyKind = keyKind;
        this.resourceId = resourceId;
    }

    /**
     * Boxes the code into an Integer as Mappable requires; for example RESEND gives 100.
     */
    @Override
    public Integer getKey() {
        return keyKind;
    }

    /**
     * Returns the id, not the text. The SM_ constants point at their own sm_ resources, separate
     * from similar normal-mode ones; for example VMMR and SM_VM_MANUAL_RECORD map to different
     * resources.
     */
    public int toResourceId() {
        return resourceId;
    }
}
