/*
 * Holds one public, mutable sku string that stays null until assigned.
 */
package app.billing;

public class SkuHolder {

	public String sku;
}
