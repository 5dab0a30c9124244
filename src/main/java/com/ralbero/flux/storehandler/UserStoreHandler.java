/*
 * Copies user profile fields from an UPDATE action into UserStore and commits it. The Dispatcher
 * calls processAction on the singleton, which mounted itself when it was built. Each field has its
 * own data key and is set only when that key is present, so one action may carry anything from one
 * field to all of them. Most values must be Strings; the verify flags, account status, avatar,
 * theme and account type must be Integers, because each is cast before its setter is called.
 */
package com.ralbero.flux.storehandler;

import com.ralbero.flux.Action;
import com.ralbero.flux.store.UserStore;

public class UserStoreHandler extends StoreHandler {
    private static UserStoreHandler _instance = null;

    private UserStoreHandler() {
        super();
    }

    /**
     * Synchronized lazy creation ensures only one handler is built and mounted on the Dispatcher.
     */
    public synchronized static UserStoreHandler instance() {
        if (UserStoreHandler._instance == null) {
            UserStoreHandler._instance = new UserStoreHandler();
        }
        return UserStoreHandler._instance;
    }

    @Override
    public boolean processAction(Action action, boolean forced) {
        boolean handled = true;
        switch (action.actionType()) {
            // All field updates sit under UPDATE; every other action type leaves the store
            // untouched but still reaches the commit below.
            case UPDATE:
                // A present key holding a value of another type throws ClassCastException here,
                // and the setters after it are not reached, so fields earlier in this sequence may
                // already have been changed.
                if (action.hasData("UserStore_UserID")) {
                    UserStore.instance()
                            .setUserId((String) action.getData("UserStore_UserID"));
                }
                if (action.hasData("UserStore_Email")) {
                    UserStore.instance()
                            .setEmail((String) action.getData("UserStore_Email"));
                }
                if (action.hasData("UserStore_Height")) {
                    UserStore.instance()
                            .setHeight((String) action.getData("UserStore_Height"));
                }
                if (action.hasData("UserStore_Weight")) {
                    UserStore.instance()
                            .setWeight((String) action.getData("UserStore_Weight"));
                }
                if (action.hasData("UserStore_Age")) {
                    UserStore.instance()
                            .setAge((String) action.getData("UserStore_Age"));
                }
                if (action.hasData("UserStore_Language")) {
                    UserStore.instance()
                            .setLanguage((String) action.getData("UserStore_Language"));
                }
                if (action.hasData("UserStore_Alarm")) {
                    UserStore.instance()
                            .setAlarm((String) action.getData("UserStore_Alarm"));
                }
                if (action.hasData("UserStore_Mobile")) {
                    UserStore.instance()
                            .setMobile((String) action.getData("UserStore_Mobile"));
                }
                if (action.hasData("UserStore_Sns_ID")) {
                    UserStore.instance()
                            .setSnsId((String) action.getData("UserStore_Sns_ID"));
                }
                if (action.hasData("UserStore_Reg_Date")) {
                    UserStore.instance()
                            .setRegDate((String) action.getData("UserStore_Reg_Date"));
                }
                if (action.hasData("UserStore_User_Name")) {
                    UserStore.instance()
                            .setUserName((String) action.getData("UserStore_User_Name"));
                }
                if (action.hasData("UserStore_Icon")) {
                    UserStore.instance()
                            .setIcon((String) action.getData("UserStore_Icon"));
                }
                if (action.hasData("UserStore_Session")) {
                    UserStore.instance()
                            .setSession((String) action.getData("UserStore_Session"));
                }
                if (action.hasData("UserStore_Login_Message")) {
                    UserStore.instance()
                            .setLoginMessage((String) action.getData("UserStore_Login_Message"));
                }
                if (action.hasData("UserStore_UUID")) {
                    UserStore.instance()
                            .setUuid((String) action.getData("UserStore_UUID"));
                }
                if (action.hasData("UserStore_Birthdate")) {
                    UserStore.instance()
                            .setBirthdate((String) action.getData("UserStore_Birthdate"));
                }
                if (action.hasData("UserStore_Address")) {
                    UserStore.instance()
                            .setAddress((String) action.getData("UserStore_Address"));
                }
                // The terms flag is carried as a String, not a Boolean, so the sender must put a
                // String under this key.
                if (action.hasData("UserStore_Has_Read_T_and_C")) {
                    UserStore.instance()
                            .setHasReadTandC((String) action.getData("UserStore_Has_Read_T_and_C"));
                }
                // These Integer keys are cast to Integer, so a value sent as a Long or a String
                // throws instead of being converted.
                if (action.hasData("UserStore_Mobile_Verify_Flag")) {
                    UserStore.instance()
                            .setMobileVerifyFlag((Integer) action.getData("UserStore_Mobile_Verify_Flag"));
                }
                if (action.hasData("UserStore_Email_Verify_Flag")) {
                    UserStore.instance()
                            .setEmailVerifyFlag((Integer) action.getData("UserStore_Email_Verify_Flag"));
                }
                if (action.hasData("UserStore_Account_Status")) {
                    UserStore.instance()
                            .setAccountStatus((Integer) action.getData("UserStore_Account_Status"));
                }
                if (action.hasData("UserStore_Avatar")) {
                    UserStore.instance()
                            .setAvatar((Integer) action.getData("UserStore_Avatar"));
                }
                if (action.hasData("UserStore_Theme_ID")) {
                    UserStore.instance()
                            .setThemeId((Integer) action.getData("UserStore_Theme_ID"));
                }
                if (action.hasData("UserStore_Account_Type")) {
                    UserStore.instance()
                            .setAccountType((Integer) action.getData("UserStore_Account_Type"));
                }
                break;
            default:
                // Returning false tells the caller this handler did nothing for the action type.
                handled = false;
                break;
        }
        // Commit runs after every action, handled or not, so the store is committed once per
        // dispatched action rather than once per changed field.
        UserStore.instance().commit();
        return handled;
    }
}
