/*
 * Holds the current user's profile in one lazily created instance of plain fields, each with a
 * getter and a setter. The constructor runs reset(), so a new instance starts with every String
 * null and every int 0, and later reset() calls return it to that state. Setters only assign;
 * nothing here validates values or notifies subscribers, so callers call Store.commit themselves
 * when listeners should hear of a change. isGuest is the only method that looks beyond the fields,
 * comparing the email with the last guest email kept by PrefsHandler. Copies and comparisons go
 * through the shallow clone and DeepEquals.
 */
package com.ralbero.flux.store;

import com.cedarsoftware.util.DeepEquals;
import com.ralbero.PrefsHandler;

/**
 * User Store for referencing Current User Information
 */
public class UserStore extends Store {

    // Properties
    public static final String STORE_DATA_USER_ID = "UserStore_UserID";
    /**
     * String constants that pair one to one with the fields below; nothing in this class reads
     * them.
     */
    public static final String STORE_DATA_USER_NAME = "UserStore_User_Name";
    public static final String STORE_DATA_EMAIL = "UserStore_Email";
    public static final String STORE_DATA_MOBILE = "UserStore_Mobile";
    public static final String STORE_DATA_GENDER = "UserStore_Gender";
    public static final String STORE_DATA_AGE = "UserStore_Age";
    public static final String STORE_DATA_ICON = "UserStore_Icon";
    public static final String STORE_DATA_UUID = "UserStore_UUID";
    public static final String STORE_DATA_BIRTHDATE = "UserStore_Birthdate";
    public static final String STORE_DATA_USE_WRISTBAND = "UserStore_Use_Wristband";
    public static final String STORE_DATA_HEIGHT = "UserStore_Height";
    public static final String STORE_DATA_HEIGHT_UNIT = "UserStore_Height_Unit";
    public static final String STORE_DATA_WEIGHT = "UserStore_Weight";
    public static final String STORE_DATA_WEIGHT_UNIT = "UserStore_Weight_Unit";
    public static final String STORE_DATA_LANGUAGE = "UserStore_Language";
    public static final String STORE_DATA_ALARM = "UserStore_Alarm";
    public static final String STORE_DATA_SNS_ID = "UserStore_Sns_ID";
    public static final String STORE_DATA_SESSION = "UserStore_Session";
    public static final String STORE_DATA_REG_DATE = "UserStore_Reg_Date";
    public static final String STORE_DATA_LOGIN_MESSAGE = "UserStore_Login_Message";
    public static final String STORE_DATA_ADDRESS = "UserStore_Address";
    public static final String STORE_DATA_HAS_READ_T_AND_C = "UserStore_Has_Read_T_and_C";
    public static final String STORE_DATA_MOBILE_VERIFY_FLAG = "UserStore_Mobile_Verify_Flag";
    public static final String STORE_DATA_EMAIL_VERIFY_FLAG = "UserStore_Email_Verify_Flag";
    public static final String STORE_DATA_AVATAR = "UserStore_Avatar";
    public static final String STORE_DATA_THEME_ID = "UserStore_Theme_ID";
    public static final String STORE_DATA_ACCOUNT_STATUS = "UserStore_Account_Status";
    public static final String STORE_DATA_ACCOUNT_TYPE = "UserStore_Account_Type";

    /**
     * Shared instance, created on the first instance() call.
     */
    private static UserStore _instance = null;

    private String _userId;
    private String _userName;
    private String _email;
    private String _mobile;
    private String _gender;
    /**
     * Age, height and weight are kept as strings exactly as set; this class never parses or
     * converts them.
     */
    private String _age;
    private String _icon;
    private String _uuid;
    private String _birthdate;
    /**
     * Int fields default to 0 after reset(); this class gives the numbers no meaning beyond
     * storing them.
     */
    private int _useWristband;
    private String _height;
    /**
     * Each unit is a separate int beside its string value, so a caller setting a height or weight
     * usually sets its unit as well.
     */
    private int _heightUnit;
    private String _weight;
    private int _weightUnit;
    private String _language;
    private String _alarm;
    private String _snsId;
    private String _session;
    private String _regDate;
    private String _loginMessage;
    private String _address;
    /**
     * Stored as a String, not a boolean, so callers decide how it is compared.
     */
    private String _hasReadTandC;
    private int _mobileVerifyFlag;
    private int _emailVerifyFlag;
    private int _avatar;
    private int _themeId;
    private int _accountStatus;
    private int _accountType;

    // Constructor
    private UserStore() {
        // Running reset() here gives the singleton the same cleared state a later reset()
        // produces.
        reset();
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized UserStore instance() {
        if(_instance == null)
            _instance = new UserStore();

        return _instance;
    }

    // Getters & Setters
    public String getUserId() {
        return _userId;
    }

    /**
     * Like every setter here, stores the argument as given, null included, and does not call
     * commit.
     */
    public void setUserId(String _userId) {
        this._userId = _userId;
    }

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String _userName) {
        this._userName = _userName;
    }

    public String getEmail() {
        return _email;
    }

    public void setEmail(String _email) {
        this._email = _email;
    }

    public String getMobile() {
        return _mobile;
    }

    public void setMobile(String _mobile) {
        this._mobile = _mobile;
    }

    public String getGender() {
        return _gender;
    }

    public void setGender(String _gender) {
        this._gender = _gender;
    }

    public String getAge() {
        return _age;
    }

    public void setAge(String _age) {
        this._age = _age;
    }

    public String getIcon() {
        return _icon;
    }

    public void setIcon(String _icon) {
        this._icon = _icon;
    }

    public String getUuid() {
        return _uuid;
    }

    public void setUuid(String _uuid) {
        this._uuid = _uuid;
    }

    public String getBirthdate() {
        return _birthdate;
    }

    public void setBirthdate(String _birthdate) {
        this._birthdate = _birthdate;
    }

    public int getUseWristband() {
        return _useWristband;
    }

    public void setUseWristband(int _useWristband) {
        this._useWristband = _useWristband;
    }

    public String getHeight() {
        return _height;
    }

    public void setHeight(String _height) {
        this._height = _height;
    }

    public int getHeightUnit() {
        return _heightUnit;
    }

    public void setHeightUnit(int _heightUnit) {
        this._heightUnit = _heightUnit;
    }

    public String getWeight() {
        return _weight;
    }

    public void setWeight(String _weight) {
        this._weight = _weight;
    }

    public int getWeightUnit() {
        return _weightUnit;
    }

    public void setWeightUnit(int _weightUnit) {
        this._weightUnit = _weightUnit;
    }

    public String getLanguage() {
        return _language;
    }

    public void setLanguage(String _language) {
        this._language = _language;
    }

    public String getAlarm() {
        return _alarm;
    }

    public void setAlarm(String _alarm) {
        this._alarm = _alarm;
    }

    public String getSnsId() {
        return _snsId;
    }

    public void setSnsId(String _snsId) {
        this._snsId = _snsId;
    }

    public String getSession() {
        return _session;
    }

    public void setSession(String _session) {
        this._session = _session;
    }

    public String getRegDate() {
        return _regDate;
    }

    public void setRegDate(String _regDate) {
        this._regDate = _regDate;
    }

    public String getLoginMessage() {
        return _loginMessage;
    }

    public void setLoginMessage(String _loginMessage) {
        this._loginMessage = _loginMessage;
    }

    public String getAddress() {
        return _address;
    }

    public void setAddress(String _address) {
        this._address = _address;
    }

    public String getHasReadTandC() {
        return _hasReadTandC;
    }

    public void setHasReadTandC(String _hasReadTandC) {
        this._hasReadTandC = _hasReadTandC;
    }

    public int getMobileVerifyFlag() {
        return _mobileVerifyFlag;
    }

    public void setMobileVerifyFlag(int _mobileVerifyFlag) {
        this._mobileVerifyFlag = _mobileVerifyFlag;
    }

    public int getEmailVerifyFlag() {
        return _emailVerifyFlag;
    }

    public void setEmailVerifyFlag(int _emailVerifyFlag) {
        this._emailVerifyFlag = _emailVerifyFlag;
    }

    public int getAvatar() {
        return _avatar;
    }

    public void setAvatar(int _avatar) {
        this._avatar = _avatar;
    }

    public int getThemeId() {
        return _themeId;
    }

    public void setThemeId(int _themeId) {
        this._themeId = _themeId;
    }

    public int getAccountStatus() {
        return _accountStatus;
    }

    public void setAccountStatus(int _accountStatus) {
        this._accountStatus = _accountStatus;
    }

    public int getAccountType() {
        return _accountType;
    }

    public void setAccountType(int _accountType) {
        this._accountType = _accountType;
    }

    public boolean isGuest() {
        // The null check runs first so compareTo is never called on a null email; the isEmpty
        // check means an empty email is never a guest, even if the stored guest email is also
        // empty.
        return _email != null && _email.compareTo(PrefsHandler.instance().getLastGuestEmail()) == 0 && !_email.isEmpty();
    }

    // override methods
    @Override
    public void reset() {
        // Clears every field, returning the store to the state a new instance starts in;
        // subscribers are not notified here.
        _userId = null;
        _userName = null;
        _email = null;
        _mobile = null;
        _gender = null;
        _age = null;
        _icon = null;
        _uuid = null;
        _birthdate = null;
        // Ints go back to 0, the same value Java gives an unset int field.
        _useWristband = 0;
        _height = null;
        _heightUnit = 0;
        _weight = null;
        _weightUnit = 0;
        _language = null;
        _alarm = null;
        _snsId = null;
        _session = null;
        _regDate = null;
        _loginMessage = null;
        _address = null;
        _hasReadTandC = null;
        _mobileVerifyFlag = 0;
        _emailVerifyFlag = 0;
        _avatar = 0;
        _themeId = 0;
        _accountStatus = 0;
        _accountType = 0;
    }

    /**
     * Uses the simple class name, "UserStore", so it stays in step if the class is renamed.
     */
    @Override
    public String getStoreName() {
        return UserStore.class.getSimpleName();
    }

    /**
     * Shallow copy through Store.clone; Strings are immutable, so the copy can be changed without
     * affecting the original's values.
     */
    @Override
    public UserStore clone () {
        return (UserStore)super.clone();
    }

    /**
     * Overload taking a UserStore; DeepEquals compares field values instead of identity, so two
     * stores with equal profiles compare equal.
     */
    public boolean equals(UserStore store) {
        return DeepEquals.deepEquals(this, store);
    }

    /**
     * Returns false whenever store1 is null, even if store2 is null too; otherwise it uses the
     * overload above.
     */
    public static boolean equals(UserStore store1, UserStore store2) {
        return store1 != null ? store1.equals(store2) : false;
    }
}
