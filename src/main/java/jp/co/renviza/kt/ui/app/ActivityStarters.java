/*
 * Builds explicit Intents for the screens of this app. Each static method creates an empty Intent
 * and names one Activity class as its target, so Android starts that class directly and ignores
 * intent filters. The package half of each target comes from the Context passed in, and the class
 * half comes from the activity's own Class object. Each call returns a new Intent with no action,
 * data, flags or extras, and the caller adds any of these before passing it to startActivity.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Context;
import android.content.Intent;

/**
 * Holds only static factories and has a private constructor, so it is never instantiated; every
 * method follows the same three steps and differs only in the target class.
 */
public final class ActivityStarters {

    /**
     * Targets AndroidKtActivityImpl. For example, getName() returns
     * "jp.co.renviza.kt.ui.app.AndroidKtActivityImpl", and setClassName pairs that name with the
     * running app's package name to form the component.
     */
    public static Intent base(Context context) {
        Intent intent = new Intent();
        // getPackageName() returns the application package, which can differ from the Java package
        // of the class, so the Java name is kept fully qualified; if the target activity is not
        // declared in the app manifest, startActivity throws ActivityNotFoundException.
        intent.setClassName(context.getPackageName(), AndroidKtActivityImpl.class.getName());
        return intent;
    }

    /**
     * Returns a fresh Intent on each call, so a caller that adds extras or flags does not affect
     * Intents built earlier by this method.
     */
    public static Intent incomingMelody(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), IncomingMelodyActivity.class.getName());
        return intent;
    }

    /**
     * Targets IncomingParticularMelodyActivity; only the component is set, so any selection that
     * screen needs must be supplied by the caller as extras.
     */
    public static Intent incomingParticularMelody(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), IncomingParticularMelodyActivity.class.getName());
        return intent;
    }

    public static Intent incomingUserMelody(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), IncomingUserMelodyActivity.class.getName());
        return intent;
    }

    /**
     * Targets SettingLoggingActivity through the same explicit-component form, which does not
     * depend on any intent filter declared for that activity.
     */
    public static Intent settingLogging(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SettingLoggingActivity.class.getName());
        return intent;
    }

    /**
     * Targets ConfigImportActivity; the method name is kept as it stands, because callers
     * reference it by this exact spelling.
     */
    public static Intent confingImport(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), ConfigImportActivity.class.getName());
        return intent;
    }

    /**
     * Starts the group of Lp-prefixed factories, which all follow the same three steps;
     * LpSystemRootMenuActivity is the target of this one.
     */
    public static Intent lpSystemRoot(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpSystemRootMenuActivity.class.getName());
        return intent;
    }

    public static Intent lpSystemIncomingSound(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpSystemIncomingSoundActivity.class.getName());
        return intent;
    }

    public static Intent lpSystemIncomingSoundType(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpSystemIncomingSoundTypeActivity.class.getName());
        return intent;
    }

    public static Intent lpSystemIncomingSoundTone(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpSystemIncomingSoundToneActivity.class.getName());
        return intent;
    }

    public static Intent lpSystemIncomingSoundMelody(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpSystemIncomingSoundMelodyActivity.class.getName());
        return intent;
    }

    /**
     * Unlike most methods here, this name keeps the Activity suffix of its target class; callers
     * must use the name exactly as written.
     */
    public static Intent lpSystemAnswerphoneKeyRegistryActivity(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpSystemAnswerphoneKeyRegistryActivity.class.getName());
        return intent;
    }

    public static Intent lpSystemAnswerphoneKeyRegistrySelectActivity(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpSystemAnswerphoneKeyRegistrySelectActivity.class.getName());
        return intent;
    }

    public static Intent lpSystemVersionConfirm(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpSystemVersionConfirmActivity.class.getName());
        return intent;
    }

    public static Intent lpSystemIncomingCallRefusal(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpSystemIncomingCallRefusalActivity.class.getName());
        return intent;
    }

    public static Intent lpSystemAbsenceCallTransfer(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpSystemAbsenceCallTransferActivity.class.getName());
        return intent;
    }

    /**
     * The name drops the System part found in the target class name LpSystemTokiRegisterActivity;
     * the component is still set from the full class name.
     */
    public static Intent lpTokiRegister(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpSystemTokiRegisterActivity.class.getName());
        return intent;
    }

    public static Intent lpTokiSelectNumber(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpSystemTokiSelectNumberActivity.class.getName());
        return intent;
    }

    /**
     * Targets LpSystem2RegActivity, and the factory below targets its setting screen,
     * LpSystem2RegSettingActivity.
     */
    public static Intent lp2Reg(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpSystem2RegActivity.class.getName());
        return intent;
    }

    public static Intent lp2RegSetting(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpSystem2RegSettingActivity.class.getName());
        return intent;
    }

    /**
     * Starts the guidance factories, which target five different guidance Activity classes; each
     * one sets only the component, so a caller that needs a particular mode or box must add it as
     * an extra.
     */
    public static Intent lpGuidance(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpSystemGuidanceActivity.class.getName());
        return intent;
    }

    public static Intent lpGuidanceModeSelect(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpSystemGuidanceModeSelectActivity.class.getName());
        return intent;
    }

    public static Intent lpGuidanceOfBox(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpSystemGuidanceOfBoxActivity.class.getName());
        return intent;
    }

    public static Intent lpGuidanceRecordOfBox(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpSystemGuidanceRecordOfBoxActivity.class.getName());
        return intent;
    }

    public static Intent lpGuidanceSelect(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpSystemGuidanceSelectActivity.class.getName());
        return intent;
    }

    /**
     * The ringback and connected-function targets are Lp-prefixed classes whose names lack the
     * System part; the names are passed to setClassName exactly as the classes declare them.
     */
    public static Intent lpRingbackFunction(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpRingbackFunctionActivity.class.getName());
        return intent;
    }

    public static Intent lpConnectedFunction(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LpConnectedFunctionActivity.class.getName());
        return intent;
    }

    /**
     * Starts the Sm-prefixed factories; their target class names carry no Activity suffix, but
     * setClassName only needs the fully qualified name, so the missing suffix does not matter.
     */
    public static Intent smSystemMenu(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SmSystemMenu.class.getName());
        return intent;
    }

    public static Intent smIncomingMelodySetting(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SmIncomingMelodySetting.class.getName());
        return intent;
    }

    public static Intent smIncomingCallRefusalSetting(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SmIncomingCallRefusalSetting.class.getName());
        return intent;
    }

    public static Intent smAnswerphoneSetting(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SmAnswerphoneSetting.class.getName());
        return intent;
    }

    public static Intent smTransferListSetting(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SmTransferListSetting.class.getName());
        return intent;
    }

    public static Intent smServicesOutsideSetting(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SmServicesOutsideSetting.class.getName());
        return intent;
    }

    public static Intent smAbsenceCallTransferSetting(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SmAbsenceCallTransferSetting.class.getName());
        return intent;
    }

    public static Intent smVersionConfirm(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SmVersionConfirm.class.getName());
        return intent;
    }

    /**
     * The detail screens get the same bare Intent as the list screens; any entry to show must be
     * passed as an extra by the caller.
     */
    public static Intent smAbsenceCallTransferDetail(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SmAbsenceCallTransferDetail.class.getName());
        return intent;
    }

    public static Intent smOutsideSettingDetail(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SmOutsideSettingDetail.class.getName());
        return intent;
    }

    /**
     * The type, tone pattern and melody selection screens below each target their own class;
     * callers that expect a choice back would launch these Intents for a result.
     */
    public static Intent smIncomingMelodyTypeSelect(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SmIncomingMelodyTypeSelect.class.getName());
        return intent;
    }

    public static Intent smIncomingTonePatternSelect(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SmIncomingTonePatternSelect.class.getName());
        return intent;
    }

    public static Intent smIncomingMelodySelect(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SmIncomingMelodySelect.class.getName());
        return intent;
    }

    public static Intent smConnectedFunction(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SmConnectedFunction.class.getName());
        return intent;
    }

    public static Intent smIndividualAnswerPhoneSetting(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SmIndividualAnswerPhoneSetting.class.getName());
        return intent;
    }

    /**
     * Targets SmBroadcastAnswerPhoneSetting and is the last factory; it pairs with
     * smIndividualAnswerPhoneSetting above, which targets a separate class.
     */
    public static Intent smBroadcastAnswerPhoneSetting(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), SmBroadcastAnswerPhoneSetting.class.getName());
        return intent;
    }

    /**
     * Keeping the constructor private blocks instantiation, because every member of the class is a
     * static factory.
     */
    private ActivityStarters() {
    }
}
