/*
 * Declares no methods, so implementing it only marks a type.
 */
package com.jalrotec.tac.api.interfaces;

public interface UiSettingsInterface {
}
