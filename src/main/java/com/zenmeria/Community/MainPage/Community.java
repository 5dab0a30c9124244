/*
 * Holds a community's install state and its kind, each as a value of the nested enums.
 */
package com.zenmeria.Community.MainPage;

public class Community {
    private InstallType installType;
    private Type type;
    public enum Type{
        Individual,
        RequireIndividual,
        Group,
        RequireGroup,
    }
    public enum InstallType{
        Installed,
        NotInstalled,
    }

}
