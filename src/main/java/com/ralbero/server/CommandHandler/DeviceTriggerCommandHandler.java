/*
 * Lets a browser page trigger calls on the WalkingSdkManager singleton. stateToHtml builds a
 * select listing every FunctionCall code, then one hidden block per parameter, and an inline
 * script that shows only the blocks tagged with the selected code. processUpdate reads the
 * submitted query parameters from a Uri, parses all of them first, maps function_call to a
 * FunctionCall through fromInt, and makes the one matching SDK call. The requirement lists filled
 * in the constructor link codes to parameter blocks and only affect what the page shows. The input
 * names written in stateToHtml must stay equal to the query keys that processUpdate reads.
 */
package com.ralbero.server.CommandHandler;

import android.content.Context;
import android.net.Uri;
import android.text.format.Time;

import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.ReportType;
import com.zenmeria.walking.sdk.SyncDataType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.wristband.MitacCPCEKG;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This is a command for triggering the functions in WalkingSdkInterface
 */
public class DeviceTriggerCommandHandler extends CommandHandler {
    /**
     * Each constant carries an int code that is used as the option value in the page and parsed
     * back from the function_call parameter. The codes equal declaration position minus one, with
     * None at -1. Declarations can be reordered safely as long as every code stays unique and
     * unchanged.
     */
    public enum FunctionCall{
        None(-1),
        requestAllDeviceStepReport(0),
        requestAllDeviceSleepReport(1),
        requestDeviceStepReport(2),
        requestDeviceSleepReport(3),
        requestLatestSteps(4),
        requestLatestStepsWithUUID(5),
        requestLatestSleeps(6),
        requestLatestSleepsWithUUID(7),
        startRealTimeSteps(8),
        stopRealTimeSteps(9),
        syncData(10),
        syncDataWithSyncDataType(11),
        getScanWristbandDevice(12),
        getConnectedWristbandDevice(13),
        requestActiveDeviceConnection(14),
        requestLastActiveWristbandDevice(15),
        requestDeviceConnectionHistory(16),
        getDeviceList(17),
        getDeviceListWithDate(18),
        requestWristbandBatteryLevel(19),
        getDB(20),
        requestFirmwareVersion(21),
        requestFirmwareRAMSize(22),
        requestUserProfile(23),
        updateUserProfileWithProfile(24),
        requestTargetSettings(25),
        setTargetSettings(26),
        getDeviceIdentifierInString(27),
        requestSerialNumber(28),
        requestUID(29),
        setUID(30),
        updateDeviceName(31),
        requestCurrentDate(32),
        setTime(33),
        requestRSSI(34),
        startSleepMonitor(35),
        requestSleepStatus(36),
        stopSleepMonitor(37),
        requestAlarmProfiles(38),
        updateAlarmProfiles(39),
        resetDB(40),
        getSDKVersion(41),
        getDBVersion(42),
        replaceDB(43),
        exportDB(44),
        setATEMode(45),
        startMitacTrainingEKG(46),
        startMitacMeasureEkg(47),
        restartEKGAlgorithm(48),
        getSDKLogFileDirectory(49),
        otaUpgrade(50),
        insertMitacHRV(51),
        findAllMitacHRV(52),
        findAllMitacHRVWithUUID(53),
        findPreMitacHRV(54),
        findPreMitacHRVWithUUID(55),
        getLastMitacHRV(56),
        getLastMitacHRVWithUUID(57),
        insertMitacCPC(58),
        findAllMitacCPC(59),
        findAllMitacCPCWithUUID(60),
        deleteMitacHRV(61),
        deleteMitacCPC(62),
        getHeartRateAvg(63),
        getHeartRateAvgWithUUID(64),
        getAnsAgeAvg(65),
        getAnsAgeAvgWithUUID(66),
        getMeasureDataCount(67);

        /**
         * Code sent as the HTML option value and matched by fromInt. It is not the ordinal, so the
         * wire format does not depend on declaration order.
         */
        private int _value;
        private FunctionCall(int value){
            _value = value;
        }

        public int value(){
            return _value;
        }

        /**
         * Scans the constants in declaration order and returns the first one whose code equals the
         * argument. If two constants shared a code, only the earlier one could ever be reached.
         * For example, 33 gives setTime, and 99 matches nothing.
         */
        public static FunctionCall fromInt(int value){
            for(int i = 0 ; i < FunctionCall.values().length ; i++){
                if(FunctionCall.values()[i].value() == value){
                    return FunctionCall.values()[i];
                }
            }
            // Any code that matches no constant, including -1, becomes None, and processUpdate
            // then makes no SDK call for it.
            return None;
        }
    }

    /**
     * Each of these lists names the FunctionCall values whose page shows one parameter input.
     * stateToHtml turns every entry into an fc_<code> class on that input's block. A constant can
     * appear in several lists, and every block that lists it is shown together.
     */
    private ArrayList<FunctionCall> _requireReportType = new ArrayList<FunctionCall>();
    private ArrayList<FunctionCall> _requireUUID = new ArrayList<FunctionCall>();
    private ArrayList<FunctionCall> _requireDeviceType = new ArrayList<FunctionCall>();
    private ArrayList<FunctionCall> _requireSyncDataType = new ArrayList<FunctionCall>();
    private ArrayList<FunctionCall> _requireDate = new ArrayList<FunctionCall>();
    private ArrayList<FunctionCall> _requireProfile = new ArrayList<FunctionCall>();
    private ArrayList<FunctionCall> _requireStep = new ArrayList<FunctionCall>();
    private ArrayList<FunctionCall> _requireUID = new ArrayList<FunctionCall>();
    private ArrayList<FunctionCall> _requireName = new ArrayList<FunctionCall>();
    private ArrayList<FunctionCall> _requireTime = new ArrayList<FunctionCall>();
    private ArrayList<FunctionCall> _requireSecondTimeOffset = new ArrayList<FunctionCall>();
    /**
     * setTime is the only entry in this list, in the time list and in the offset list. Selecting
     * code 33 therefore reveals the time, offset and isReset blocks at once.
     */
    private ArrayList<FunctionCall> _requireisReset = new ArrayList<FunctionCall>();
    private ArrayList<FunctionCall> _requireAlarmList = new ArrayList<FunctionCall>();
    private ArrayList<FunctionCall> _requireFile = new ArrayList<FunctionCall>();
    private ArrayList<FunctionCall> _requireAge = new ArrayList<FunctionCall>();
    private ArrayList<FunctionCall> _requireTrainingType = new ArrayList<FunctionCall>();
    private ArrayList<FunctionCall> _requireFileName = new ArrayList<FunctionCall>();
    private ArrayList<FunctionCall> _requireID = new ArrayList<FunctionCall>();
    private ArrayList<FunctionCall> _requireMitacHRVEKG = new ArrayList<FunctionCall>();
    private ArrayList<FunctionCall> _requireMitacCPC = new ArrayList<FunctionCall>();

    /**
     * Fills the requirement lists once per instance, after the base constructor has run.
     * stateToHtml reads them on every render. Adding a FunctionCall to a list here is enough to
     * make that parameter block appear when it is selected.
     */
    public DeviceTriggerCommandHandler(Context context, String path){
        super(context, path);
        _requireReportType.add(FunctionCall.requestAllDeviceStepReport);
        _requireReportType.add(FunctionCall.requestAllDeviceSleepReport);
        _requireReportType.add(FunctionCall.requestDeviceStepReport);
        _requireReportType.add(FunctionCall.requestDeviceSleepReport);

        // These calls pass the uuid parameter to the SDK, so the UUID text box must be visible for
        // each of them.
        _requireUUID.add(FunctionCall.requestDeviceStepReport);
        _requireUUID.add(FunctionCall.requestDeviceSleepReport);
        _requireUUID.add(FunctionCall.requestLatestStepsWithUUID);
        _requireUUID.add(FunctionCall.requestLatestSleepsWithUUID);
        _requireUUID.add(FunctionCall.findAllMitacHRVWithUUID);
        _requireUUID.add(FunctionCall.findPreMitacHRVWithUUID);
        _requireUUID.add(FunctionCall.getLastMitacHRVWithUUID);
        _requireUUID.add(FunctionCall.findAllMitacCPCWithUUID);
        _requireUUID.add(FunctionCall.getHeartRateAvgWithUUID);
        _requireUUID.add(FunctionCall.getAnsAgeAvgWithUUID);
        // getMeasureDataCount has no WithUUID twin, yet it is listed here because its switch
        // branch passes uuid.
        _requireUUID.add(FunctionCall.getMeasureDataCount);

        _requireDeviceType.add(FunctionCall.startRealTimeSteps);
        _requireDeviceType.add(FunctionCall.stopRealTimeSteps);

        _requireSyncDataType.add(FunctionCall.syncDataWithSyncDataType);

        _requireDate.add(FunctionCall.getDeviceListWithDate);

        _requireProfile.add(FunctionCall.updateUserProfileWithProfile);

        _requireStep.add(FunctionCall.setTargetSettings);

        _requireUID.add(FunctionCall.setUID);

        _requireName.add(FunctionCall.updateDeviceName);

        _requireTime.add(FunctionCall.setTime);

        _requireSecondTimeOffset.add(FunctionCall.setTime);

        _requireisReset.add(FunctionCall.setTime);

        _requireAlarmList.add(FunctionCall.updateAlarmProfiles);

        // replaceDB and exportDB show the file picker. The same blocks are driven by their fc_43
        // and fc_44 classes.
        _requireFile.add(FunctionCall.replaceDB);
        _requireFile.add(FunctionCall.exportDB);

        _requireAge.add(FunctionCall.startMitacTrainingEKG);
        _requireAge.add(FunctionCall.startMitacMeasureEkg);

        _requireTrainingType.add(FunctionCall.startMitacTrainingEKG);

        _requireFileName.add(FunctionCall.otaUpgrade);

        // These four calls take an int id. Both the UUID and ID blocks show for
        // findPreMitacHRVWithUUID, because it is listed here and in _requireUUID.
        _requireID.add(FunctionCall.findPreMitacHRV);
        _requireID.add(FunctionCall.findPreMitacHRVWithUUID);
        _requireID.add(FunctionCall.deleteMitacHRV);
        _requireID.add(FunctionCall.deleteMitacCPC);

        _requireMitacHRVEKG.add(FunctionCall.insertMitacHRV);

        _requireMitacCPC.add(FunctionCall.insertMitacCPC);
    }

    /**
     * Returns this fixed descriptive text to the base class in place of a store name.
     */
    @Override
    protected String getStoreName() {
        return "This is the entry point to trigger the function of WalkingSdkInterface";
    }

    /**
     * Parses every parameter before looking at function_call, so values for calls that do not need
     * them are still computed. The switch then picks one SDK call. Numeric fields go through
     * parseParameterToInt with a default. The time and date fields keep a fallback when parsing
     * fails.
     */
    @Override
    protected void processUpdate(Uri data) {
        // Report, device and sync types come from select boxes. A block hidden with CSS
        // display:none still submits its inputs with the form, so these values arrive whichever
        // call is chosen.
        ReportType reportType = ReportType.fromInt(Integer.parseInt(data.getQueryParameter("report_type")));
        String uuid = data.getQueryParameter("uuid");
        DeviceType deviceType = DeviceType.fromInt(Integer.parseInt(data.getQueryParameter("device_type")));
        SyncDataType syncDataType = SyncDataType.fromInt(Integer.parseInt(data.getQueryParameter("sync_data_type")));
        // A missing or non-numeric steps, uid or id value falls back to 0. For example, an empty
        // steps box makes setTargetSettings receive 0.
        int step = parseParameterToInt(data, "steps", 0);
        int uid = parseParameterToInt(data, "uid", 0);
        int id = parseParameterToInt(data, "id", 0);
        String name = data.getQueryParameter("name");
        // Built before parsing so that it exists even when the time string is absent. Only the
        // timeParsed flag decides whether it is used.
        Time time = new Time();
        boolean timeParsed = false;
        try{
            // "time" comes from a datetime-local input: yyyy-MM-ddTHH:mm; Time months are 0-based
            String timeString = data.getQueryParameter("time");
            // The arguments go in the order second, minute, hour, monthDay, month, year. Seconds
            // are fixed at 0. Characters 14-16 give minutes, 11-13 hours, 8-10 day, 5-7 month (so
            // "03" becomes 2) and 0-4 year. A value with trailing seconds still parses, because
            // only these offsets are read.
            time.set(0, Integer.parseInt(timeString.substring(14,16)),
                    Integer.parseInt(timeString.substring(11,13)),
                    Integer.parseInt(timeString.substring(8,10)),
                    Integer.parseInt(timeString.substring(5,7)) - 1,
                    Integer.parseInt(timeString.substring(0,4))
                    );
            // Reached only if every substring and parse succeeded. A missing parameter or a string
            // shorter than 16 characters throws first and leaves the flag false.
            timeParsed = true;
        } catch (Exception e){
        }
        // An empty offset box yields 0.
        int offset = parseParameterToInt(data, "second_time_offset", 0);
        // The checkbox submits "1" only when ticked. When it is unticked the key is absent, the
        // default 0 applies, and isReset is false.
        boolean isReset = parseParameterToInt(data, "is_reset", 0) == 1;
        // Age defaults to 1 rather than 0, which matches the page's min='1' on the age input.
        int age = parseParameterToInt(data, "age", 1);
        MitacCPCEKG.TrainingType trainingType = MitacCPCEKG.TrainingType.fromInt(Integer.parseInt(data.getQueryParameter("training_type")));
        // The pattern matches the yyyy-MM-dd value that an HTML date input submits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        // If parsing throws ParseException, date keeps the current moment captured on the previous
        // line, and getDeviceListWithDate then uses it.
        try {
            date = sdf.parse(data.getQueryParameter("date"));
        } catch (ParseException e) {

        }

        // function_call always comes from the select's option values, and fromInt converts it back
        // to a constant. Each case forwards only the parameters that call needs.
        switch(FunctionCall.fromInt(Integer.parseInt(data.getQueryParameter("function_call")))){
            case requestAllDeviceStepReport:
                WalkingSdkManager.instance().requestAllDeviceStepReport(reportType);
                break;
            case requestAllDeviceSleepReport:
                WalkingSdkManager.instance().requestAllDeviceSleepReport(reportType);
                break;
            case requestDeviceStepReport:
                WalkingSdkManager.instance().requestDeviceStepReport(reportType, uuid);
                break;
            case requestDeviceSleepReport:
                WalkingSdkManager.instance().requestDeviceSleepReport(reportType, uuid);
                break;
            case requestLatestSteps:
                WalkingSdkManager.instance().requestLatestSteps();
                break;
            case requestLatestStepsWithUUID:
                WalkingSdkManager.instance().requestLatestSteps(uuid);
                break;
            case requestLatestSleeps:
                WalkingSdkManager.instance().requestLatestSleeps();
                break;
            case requestLatestSleepsWithUUID:
                WalkingSdkManager.instance().requestLatestSleeps(uuid);
                break;
            case startRealTimeSteps:
                WalkingSdkManager.instance().startRealTimeSteps(deviceType);
                break;
            case stopRealTimeSteps:
                WalkingSdkManager.instance().stopRealTimeSteps(deviceType);
                break;
            case syncData:
                WalkingSdkManager.instance().syncData(null);
                break;
            case syncDataWithSyncDataType:
                WalkingSdkManager.instance().syncData(syncDataType, null);
                break;
            case getScanWristbandDevice:
                WalkingSdkManager.instance().getScanWristbandDevice();
                break;
            case getConnectedWristbandDevice:
                WalkingSdkManager.instance().getConnectedWristbandDevice();
                break;
            case requestActiveDeviceConnection:
                WalkingSdkManager.instance().requestActiveDeviceConnection();
                break;
            case requestLastActiveWristbandDevice:
                WalkingSdkManager.instance().requestLastActiveWristbandDevice();
                break;
            case requestDeviceConnectionHistory:
                WalkingSdkManager.instance().requestDeviceConnectionHistory();
                break;
            case getDeviceList:
                WalkingSdkManager.instance().getDeviceList();
                break;
            case getDeviceListWithDate:
                // Uses the parsed date, or the moment of this request if the date did not parse.
                WalkingSdkManager.instance().getDeviceList(date);
                break;
            case requestWristbandBatteryLevel:
                WalkingSdkManager.instance().requestWristbandBatteryLevel(null);
                break;
            case getDB:
                WalkingSdkManager.instance().getDB();
                break;
            case requestFirmwareVersion:
                WalkingSdkManager.instance().requestFirmwareVersion(null);
                break;
            case requestFirmwareRAMSize:
                WalkingSdkManager.instance().requestFirmwareRAMSize(null);
                break;
            case requestUserProfile:
                WalkingSdkManager.instance().requestUserProfile(null);
                break;
            case updateUserProfileWithProfile:
                WalkingSdkManager.instance().updateUserProfile(null);
                break;
            case requestTargetSettings:
                WalkingSdkManager.instance().requestTargetSettings(null);
                break;
            case setTargetSettings:
                // step is 0 here whenever the steps field was left empty or was not an integer.
                WalkingSdkManager.instance().setTargetSettings(step);
                break;
            case getDeviceIdentifierInString:
                WalkingSdkManager.instance().getDeviceIdentifierInString(null);
                break;
            case requestSerialNumber:
                WalkingSdkManager.instance().requestSerialNumber(null);
                break;
            case requestUID:
                WalkingSdkManager.instance().requestUID(null);
                break;
            case setUID:
                WalkingSdkManager.instance().setUID(uid);
                break;
            case updateDeviceName:
                WalkingSdkManager.instance().updateDeviceName(name);
                break;
            case requestCurrentDate:
                WalkingSdkManager.instance().requestCurrentDate(null);
                break;
            case setTime:
                // Skips the SDK call entirely when the time string could not be parsed. This
                // avoids sending the Time object with its unset fields.
                if (timeParsed) {
                    WalkingSdkManager.instance().setTime(time, offset, isReset);
                }
                break;
            case requestRSSI:
                WalkingSdkManager.instance().requestRSSI(null);
                break;
            case startSleepMonitor:
                WalkingSdkManager.instance().startSleepMonitor();
                break;
            case requestSleepStatus:
                WalkingSdkManager.instance().requestSleepStatus(null);
                break;
            case stopSleepMonitor:
                WalkingSdkManager.instance().stopSleepMonitor();
                break;
            case requestAlarmProfiles:
                WalkingSdkManager.instance().requestAlarmProfiles(null);
                break;
            case updateAlarmProfiles:
                WalkingSdkManager.instance().updateAlarmProfiles(null);
                break;
            case resetDB:
                WalkingSdkManager.instance().resetDB();
                break;
            case getSDKVersion:
                WalkingSdkManager.instance().getSDKVersion();
                break;
            case getDBVersion:
                WalkingSdkManager.instance().getDBVersion();
                break;
            case setATEMode:
                WalkingSdkManager.instance().setATEMode();
                break;
            case startMitacTrainingEKG:
                // Both EKG starts use age, which falls back to 1. Only the training variant also
                // passes the training type read from training_type.
                WalkingSdkManager.instance().startMitacTrainingEKG(age, trainingType, null, null);
                break;
            case startMitacMeasureEkg:
                WalkingSdkManager.instance().startMitacMeasureEkg(age, null, null);
                break;
            case restartEKGAlgorithm:
                WalkingSdkManager.instance().restartEKGAlgorithm();
                break;
            case getSDKLogFileDirectory:
                WalkingSdkManager.instance().getSDKLogFileDirectory();
                break;
            case findAllMitacHRV:
                WalkingSdkManager.instance().findAllMitacHRV();
                break;
            case findAllMitacHRVWithUUID:
                WalkingSdkManager.instance().findAllMitacHRV(uuid);
                break;
            case findPreMitacHRV:
                // The ID block is a text box, but id reaches the SDK as an int. Non-numeric text
                // becomes 0.
                WalkingSdkManager.instance().findPreMitacHRV(id);
                break;
            case findPreMitacHRVWithUUID:
                // The same uuid and id values parsed at the top are reused here. The UUID block is
                // shown for this code as well as the ID block.
                WalkingSdkManager.instance().findPreMitacHRV(uuid, id);
                break;
            case getLastMitacHRV:
                WalkingSdkManager.instance().getLastMitacHRV();
                break;
            case getLastMitacHRVWithUUID:
                WalkingSdkManager.instance().getLastMitacHRV(uuid);
                break;
            case findAllMitacCPC:
                WalkingSdkManager.instance().findAllMitacCPC();
                break;
            case findAllMitacCPCWithUUID:
                WalkingSdkManager.instance().findAllMitacCPC(uuid);
                break;
            case deleteMitacHRV:
                WalkingSdkManager.instance().deleteMitacHRV(id);
                break;
            case deleteMitacCPC:
                WalkingSdkManager.instance().deleteMitacCPC(id);
                break;
            case getHeartRateAvg:
                WalkingSdkManager.instance().getHeartRateAvg();
                break;
            case getHeartRateAvgWithUUID:
                WalkingSdkManager.instance().getHeartRateAvg(uuid);
                break;
            case getAnsAgeAvg:
                WalkingSdkManager.instance().getAnsAgeAvg();
                break;
            case getAnsAgeAvgWithUUID:
                WalkingSdkManager.instance().getAnsAgeAvg(uuid);
                break;
            case getMeasureDataCount:
                WalkingSdkManager.instance().getMeasureDataCount(uuid);
                break;
            // None, and any constant without its own case, ends here and makes no SDK call.
            default:
                break;
        }
        // Clears the inherited dispatch flag after whichever branch ran, including the branches
        // that make no call.
        _isDispatching = false;
    }

    /**
     * Returns the parsed value of the named query parameter, or defaultValue when parsing throws.
     * That covers an absent key, because Integer.parseInt(null) throws NumberFormatException, and
     * also empty or non-numeric text. For example, "42" gives 42 and "abc" gives the default.
     */
    private int parseParameterToInt(Uri data, String paraName, int defaultValue){
        try{
            // The parameter variable is reused as the result, so a failed parse leaves the
            // caller's default untouched.
            defaultValue = Integer.parseInt(data.getQueryParameter(paraName));
        }catch (Exception e){

        }
        return defaultValue;
    }

    /**
     * Builds the page fragment in order: the script, the function select, then one block per
     * parameter. Every block starts with display:none and the class "param" plus fc_<code> for
     * each code in its requirement list. Visibility is then driven entirely on the client by those
     * classes.
     */
    @Override
    protected String stateToHtml() {
        String htmlText = "";
        // onFunctionChanged first hides every element with class param, then shows those carrying
        // the selected code's class. Hiding first clears blocks left visible by the previous
        // choice.
        htmlText += "<script>";
        htmlText += "function onFunctionChanged(){";
        htmlText += "    var params = document.getElementsByClassName('param');";
        htmlText += "    for(var i = 0 ; i < params.length ; i++){";
        htmlText += "        params[i].style.display = 'none';";
        htmlText += "    }";
        // getElementsByClassName matches one class among the space-separated ones. Choosing
        // requestDeviceStepReport (value 2) shows the report-type block (fc_0 fc_1 fc_2 fc_3) and
        // the UUID block, since both contain fc_2.
        htmlText += "    var requiredParams = document.getElementsByClassName( 'fc_'+document.getElementById('function-call').value );";
        htmlText += "    for(var i = 0 ; i < requiredParams.length ; i++){";
        htmlText += "        requiredParams[i].style.display = 'block';";
        htmlText += "    }";
        htmlText += "}";
        htmlText += "</script>";
        // The handler runs only on change. The first option, None (-1), appears in no list, so the
        // initial page shows no parameter block.
        htmlText += "<select id='function-call' name='function_call' onchange='onFunctionChanged()'>\n";
        for (int i = 0 ; i < FunctionCall.values().length ; i++){
            // Option values are the enum codes from value(), not ordinals. This keeps them
            // consistent with FunctionCall.fromInt in processUpdate.
            htmlText += "<option value='"+FunctionCall.values()[i].value()+"'>" + FunctionCall.values()[i].toString()+"</option>\n";
        }
        htmlText += "</select><br/>";

        // The class attribute is left open so that the loop can append one fc_<code> token per
        // required call. Each token ends with a space, and the next line closes the quote.
        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireReportType.size() ; i++){
            htmlText += "fc_" + _requireReportType.get(i).value() + " ";
        }
        // Report types are listed by getValue(), which ReportType.fromInt in processUpdate
        // converts back.
        htmlText += "'>";
        htmlText += "Report Type: <select name='report_type'>\n";
        for (int i = 0 ; i < ReportType.values().length ; i++){
            htmlText += "<option value='"+ReportType.values()[i].getValue()+"'>" + ReportType.values()[i].toString()+"</option>\n";
        }
        htmlText += "</select><br/>";
        htmlText += "</div>";

        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireUUID.size() ; i++){
            htmlText += "fc_" + _requireUUID.get(i).value() + " ";
        }
        htmlText += "'>";
        htmlText += "UUID: <input name='uuid' type='text'><br/>";
        htmlText += "</div>";

        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireDeviceType.size() ; i++){
            htmlText += "fc_" + _requireDeviceType.get(i).value() + " ";
        }
        htmlText += "'>";
        htmlText += "Device Type: <select name='device_type'>\n";
        for (int i = 0 ; i < DeviceType.values().length ; i++){
            htmlText += "<option value='"+DeviceType.values()[i].getValue()+"'>" + DeviceType.values()[i].toString()+"</option>\n";
        }
        htmlText += "</select><br/>";
        htmlText += "</div>";

        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireSyncDataType.size() ; i++){
            htmlText += "fc_" + _requireSyncDataType.get(i).value() + " ";
        }
        htmlText += "'>";
        htmlText += "Sync Data Type: <select name='sync_data_type'>\n";
        for (int i = 0 ; i < SyncDataType.values().length ; i++){
            htmlText += "<option value='"+SyncDataType.values()[i].value()+"'>" + SyncDataType.values()[i].toString()+"</option>\n";
        }
        htmlText += "</select><br/>";
        htmlText += "</div>";

        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireDate.size() ; i++){
            htmlText += "fc_" + _requireDate.get(i).value() + " ";
        }
        htmlText += "'>";
        htmlText += "Date: <input type='date' name='date'><br/>";
        htmlText += "</div>";

        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireProfile.size() ; i++){
            htmlText += "fc_" + _requireProfile.get(i).value() + " ";
        }
        htmlText += "'>";
        htmlText += "Profile: In progress....";
        htmlText += "</div>";

        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireStep.size() ; i++){
            htmlText += "fc_" + _requireStep.get(i).value() + " ";
        }
        htmlText += "'>";
        // min='1' only constrains the browser input. An empty box still reaches processUpdate,
        // where it becomes 0.
        htmlText += "Steps: <input type='number' name='steps' step='1' min='1'/>";
        htmlText += "</div>";

        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireUID.size() ; i++){
            htmlText += "fc_" + _requireUID.get(i).value() + " ";
        }
        htmlText += "'>";
        htmlText += "UID: <input type='number' name='uid' min='0'/>";
        htmlText += "</div>";

        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireName.size() ; i++){
            htmlText += "fc_" + _requireName.get(i).value() + " ";
        }
        htmlText += "'>";
        htmlText += "Name: <input type='text' name='name'/>";
        htmlText += "</div>";

        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireTime.size() ; i++){
            htmlText += "fc_" + _requireTime.get(i).value() + " ";
        }
        htmlText += "'>";
        // datetime-local submits yyyy-MM-ddTHH:mm, which is the layout that the substring offsets
        // in processUpdate rely on.
        htmlText += "Time: <input type='datetime-local' name='time'/>";
        htmlText += "</div>";

        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireSecondTimeOffset.size() ; i++){
            htmlText += "fc_" + _requireSecondTimeOffset.get(i).value() + " ";
        }
        htmlText += "'>";
        htmlText += "Second Time Offset: <input type='number' name='second_time_offset' step='1'/>";
        htmlText += "</div>";

        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireisReset.size() ; i++){
            htmlText += "fc_" + _requireisReset.get(i).value() + " ";
        }
        htmlText += "'>";
        // value='1' is the exact number that processUpdate compares against to set isReset.
        htmlText += "isReset: <input type='checkbox' value='1' name='is_reset'/>";
        htmlText += "</div>";

        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireAlarmList.size() ; i++){
            htmlText += "fc_" + _requireAlarmList.get(i).value() + " ";
        }
        htmlText += "'>";
        htmlText += "Alarm List: In progress...";
        htmlText += "</div>";

        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireFile.size() ; i++){
            htmlText += "fc_" + _requireFile.get(i).value() + " ";
        }
        htmlText += "'>";
        // The class on this block comes from _requireFile, so it shows only for replaceDB and
        // exportDB.
        htmlText += "File: <input type='file' name='file'/>";
        htmlText += "</div>";

        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireAge.size() ; i++){
            htmlText += "fc_" + _requireAge.get(i).value() + " ";
        }
        htmlText += "'>";
        htmlText += "Age: <input type='number' step='1' min='1' name='age'/>";
        htmlText += "</div>";

        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireTrainingType.size() ; i++){
            htmlText += "fc_" + _requireTrainingType.get(i).value() + " ";
        }
        htmlText += "'>";
        htmlText += "Training Type: <select name='training_type'/>";
        // Options are listed by getValue(). processUpdate turns the chosen value back with
        // TrainingType.fromInt.
        for(int i = 0 ; i < com.zenmeria.walking.sdk.data.MitacCPCEKG.TrainingType.values().length ; i++){
            htmlText += "<option value='"+com.zenmeria.walking.sdk.data.MitacCPCEKG.TrainingType.values()[i].getValue()+"'>" + com.zenmeria.walking.sdk.data.MitacCPCEKG.TrainingType.values()[i].toString() + "</option>";
        }
        htmlText += "</select>";
        htmlText += "</div>";

        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireFileName.size() ; i++){
            htmlText += "fc_" + _requireFileName.get(i).value() + " ";
        }
        htmlText += "'>";
        htmlText += "File Name: <input type='text' name='file_name'/>";
        htmlText += "</div>";


        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireID.size() ; i++){
            htmlText += "fc_" + _requireID.get(i).value() + " ";
        }
        htmlText += "'>";
        // A text input whose value processUpdate parses as an int, defaulting to 0.
        htmlText += "ID: <input type='text' name='id'/>";
        htmlText += "</div>";

        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireMitacHRVEKG.size() ; i++){
            htmlText += "fc_" + _requireMitacHRVEKG.get(i).value() + " ";
        }
        htmlText += "'>";
        htmlText += "HRV EKG: In progress...";
        htmlText += "</div>";

        htmlText += "<div style='display:none;' class='param ";
        for(int i = 0 ; i < _requireMitacCPC.size() ; i++){
            htmlText += "fc_" + _requireMitacCPC.get(i).value() + " ";
        }
        htmlText += "'>";
        htmlText += "CPC: In progress...";
        htmlText += "</div>";

        // Returns only markup and script, with no enclosing form element, and rebuilds it on every
        // call from the constructor-built lists.
        return htmlText;
    }


}
