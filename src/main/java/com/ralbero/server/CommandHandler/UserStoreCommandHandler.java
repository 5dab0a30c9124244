/*
 * Shows the current UserStore values on a debug page and lets the page force a refresh. The
 * constructor subscribes the handler to UserStore. processUpdate ignores the request URI and
 * dispatches an UPDATE action flagged force_update through the Dispatcher. stateToHtml reads each
 * field from UserStore.instance() at render time and writes it into a named input's value, so the
 * page shows the store as it is when the page is built.
 */
package com.ralbero.server.CommandHandler;

import android.content.Context;
import android.net.Uri;

import com.ralbero.flux.Action;
import com.ralbero.flux.Dispatcher;
import com.ralbero.flux.store.UserStore;

public class UserStoreCommandHandler extends CommandHandler {

    @Override
    protected String getStoreName() {
        return "UserStore";
    }

    public UserStoreCommandHandler(Context context, String path) {
        super(context, path);
        // Registers the handler with UserStore at construction, so each instance created adds its
        // own subscription.
        UserStore.instance().subscribe(this);
    }

    @Override
    protected void processUpdate(Uri uri) {
        // The submitted form values are not read; the action carries only force_update set to
        // true.
        Action action = new Action(Action.ActionType.UPDATE);
        action.addData("force_update", true);
        Dispatcher.instance().dispatch(action);
    }

    @Override
    protected String stateToHtml() {
        // Each value is concatenated as is into a single-quoted value attribute, so a null object
        // returned by a getter appears as the text "null".
        String content = "";

        content += "Email: <input type='text' name='email' value='" + UserStore.instance().getEmail() + "'/><br/>";

        content += "Height: <input type='text' name='height' value='" + UserStore.instance().getHeight() + "'/><br/>";

        content += "User ID: <input type='text' name='userid' value='" + UserStore.instance().getUserId() + "'/><br/>";

        content += "Weight: <input type='text' name='weight' value='" + UserStore.instance().getWeight() + "'/><br/>";

        content += "Age: <input type='text' name='age' value='" + UserStore.instance().getAge() + "'/><br/>";

        content += "Language: <input type='text' name='language' value='" + UserStore.instance().getLanguage() + "'/><br/>";

        content += "Alarm: <input type='text' name='alarm' value='" + UserStore.instance().getAlarm() + "'/><br/>";

        content += "Gender: <input type='text' name='gender' value='" + UserStore.instance().getGender() + "'/><br/>";

        content += "Mobile: <input type='text' name='mobile' value='" + UserStore.instance().getMobile() + "'/><br/>";

        content += "SNS ID: <input type='text' name='snsid' value='" + UserStore.instance().getSnsId() + "'/><br/>";

        content += "Reg Date: <input type='text' name='regdate' value='" + UserStore.instance().getRegDate() + "'/><br/>";

        content += "UserStore Name: <input type='text' name='username' value='" + UserStore.instance().getUserName() + "'/><br/>";

        content += "Icon: <input type='text' name='icon' value='" + UserStore.instance().getIcon() + "'/><br/>";

        content += "Session: <input type='text' name='session' value='" + UserStore.instance().getSession() + "'/><br/>";

        content += "Login Message: <input type='text' name='loginmessage' value='" + UserStore.instance().getLoginMessage() + "'/><br/>";

        content += "UUID: <input type='text' name='uuid' value='" + UserStore.instance().getUuid() + "'/><br/>";

        content += "Birth date: <input type='text' name='birthdate' value='" + UserStore.instance().getBirthdate() + "'/><br/>";

        content += "Address: <input type='text' name='address' value='" + UserStore.instance().getAddress() + "'/><br/>";

        content += "Has read T&C: <input type='text' name='hasreadtnc' value='" + UserStore.instance().getHasReadTandC() + "'/><br/>";

        // The verify flags, account status, avatar, theme ID and account type use number inputs,
        // so the browser only accepts numeric edits there.
        content += "Mobile Verify Flag: <input type='number' name='mobileverifyflag' value='" + UserStore.instance().getMobileVerifyFlag() + "'/><br/>";

        content += "Email Verify Flag: <input type='number' name='emailverifyflag' value='" + UserStore.instance().getEmailVerifyFlag() + "'/><br/>";

        content += "Account Status: <input type='number' name='accountstatus' value='" + UserStore.instance().getAccountStatus() + "'/><br/>";

        content += "Avatar: <input type='number' name='avatar' value='" + UserStore.instance().getAvatar() + "'/><br/>";

        content += "Theme ID: <input type='number' name='themeid' value='" + UserStore.instance().getThemeId() + "'/><br/>";

        content += "Account Type: <input type='number' name='accounttype' value='" + UserStore.instance().getAccountType() + "'/><br/>";

        // Guest status is printed as plain text rather than an input, so it has no field on the
        // form and is never submitted.
        content += "Is Guest: " + UserStore.instance().isGuest() + "<br/>";

        return content;
    }
}
