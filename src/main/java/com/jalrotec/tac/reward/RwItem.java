/*
 * Mutable holder for one reward row, filled from server JSON.
 */
package com.jalrotec.tac.reward;

public class RwItem {
    public String strID;
    public String strItemName;
    public String strDescription;
    public String strCost;
    public String strLogoUrl;
    public String strDate;
}
