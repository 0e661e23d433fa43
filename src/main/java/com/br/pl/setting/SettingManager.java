/*
 * Declares an empty public class with no members of its own.
 */
package com.br.pl.setting;

public class SettingManager {
}
