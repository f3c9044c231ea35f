/*
 * Declares no members; anything added here reaches AppConstants, which extends it.
 */
package com.jalrotec.tac.constants;

public interface CachingConstants {
}
