package com.zenmeria.Community.GsonModel;

/**
 * One reward entry of AppProperty; the app reads none of its fields.
 */
public class Rward {

}
