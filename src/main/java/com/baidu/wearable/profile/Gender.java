/*
 * ProfilePreference stores these by name(), so renaming a constant makes saved profiles
 * unreadable.
 */
package com.baidu.wearable.profile;

/** The user's gender; the names are the fit service's words. */
public enum Gender {
    male, female, NA
}
