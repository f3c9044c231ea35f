/*
 * Holds a property's numeric type and name as package-visible fields.
 */
package com.jalrotec.tac.notification;

public class NotificationProperty {
    int propertyType;
    String propertyName;
}
