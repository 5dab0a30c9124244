/*
 * Message passed to the dispatcher: an ActionType plus a JSON payload of optional key-value data,
 * which starts as an empty object when no payload is given.
 */
package com.ralbero.flux;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class Action {
    private ActionType _actionType = ActionType.UNKNOWN;
    private JSONObject _data = new JSONObject();

    public Action(ActionType actionType) {
        _actionType = actionType;
    }

    /**
     * The given JSONObject is stored as is, so later changes through addData or setData act on the
     * caller's object.
     */
    public Action(ActionType actionType, JSONObject data) {
        _actionType = actionType;
        _data = data;
    }

    public ActionType actionType() {
        return _actionType;
    }

    public void setData(@NonNull JSONObject data) {
        _data = data;
    }

    public JSONObject getData() {
        return _data;
    }

    /**
     * A JSONException from put, for example for a non-finite number, is swallowed and leaves the
     * payload unchanged.
     */
    public void addData(@NonNull String key, @NonNull Object value) {
        try {
            _data.put(key, value);
        } catch (JSONException e) {

        }
    }

    /**
     * Returns null for a missing key, because JSONObject.get throws and the exception is
     * swallowed.
     */
    @Nullable
    public Object getData(@NonNull String key) {
        Object obj = null;
        try {
            obj = _data.get(key);
        } catch (JSONException e) {

        }

        return obj;
    }

    public boolean hasData(@NonNull String key) {
        return _data.has(key);
    }

    public static enum ActionType {
        SYNCHRONIZE_DEVICE,
        UPDATE,
        UNKNOWN
    }
}
