/*
 * Callback contract receiving the raw text of a scanned code.
 */
package cz.valvatec.qr;

public interface QRCodeInterceptor
{

	public abstract void intercept(String code);

}
